/*
 * Reads battery capacity from BatteryManager and network state from the capabilities of
 * ConnectivityManager's active network. Nothing is cached, so each call reflects the moment it
 * runs.
 */
package device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager

/** Battery and network state of the phone, as the status rows, GPS points and screens report it. */
object DeviceStateHelper {

    /** True on a network the system has validated as reaching the internet. */
    @JvmStatic
    fun isOnline(ctx: Context): Boolean {
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return false
        // With no active network the capabilities come back null, so the phone counts as offline.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /** Battery charge in percent, or null when the phone does not report one in 0..100. */
    @JvmStatic
    fun batteryLevel(ctx: Context): Int? =
        (ctx.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager)
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            ?.takeIf { it in 0..100 }

    /** "offline", "no_internet" (not validated), "wifi", "cellular", "other", or "unknown". */
    @JvmStatic
    fun networkState(ctx: Context): String? {
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return "unknown"
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        return when {
            caps == null -> "offline"
            // Validation is checked before transport, so a Wi-Fi network that has not passed
            // validation reports "no_internet", not "wifi".
            !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> "no_internet"
            // Wi-Fi is tested first, so a network with both Wi-Fi and cellular transports reports
            // "wifi".
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "other"
        }
    }
}
