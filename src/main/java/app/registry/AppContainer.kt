/*
 * Wraps the private "session" SharedPreferences file, and every setter writes with apply(). The
 * value is visible to later reads in this process at once, while the disk write runs in the
 * background. The device context is kept as Gson JSON and parsed again on each read. clearSession
 * drops the session keys but keeps server_url, device_id and the SOS and check-in keys.
 */
package app.registry

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.util.UUID
import pl.sybebex.sartrack.data.remote.DeviceContext

/** The session store: server address, token and device context (kept as Gson JSON) in SharedPreferences. */
class AppContainer(context: Context) {
    private val store: SharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun prefs(): SharedPreferences = store

    fun token(): String? = store.getString("token", null)

    /**
     * A null token goes through putString(null), which SharedPreferences treats as removing the
     * key.
     */
    fun saveToken(token: String?) = store.edit().putString("token", token).apply()

    /**
     * A missing address reads as an empty string, never null.
     */
    fun serverUrl(): String = store.getString("server_url", null).orEmpty()

    fun saveServerUrl(url: String) = store.edit().putString("server_url", url).apply()

    /**
     * Each call parses the stored JSON afresh, so callers get a new DeviceContext every time.
     */
    fun deviceContext(): DeviceContext? =
        store.getString("device_context", null)?.let { gson.fromJson(it, DeviceContext::class.java) }

    // null clears the context (a revoked session).
    fun saveContext(deviceContext: DeviceContext?) =
        store.edit().putString("device_context", deviceContext?.let { gson.toJson(it) }).apply()

    // A spontaneous action started offline has a context but no token yet, and counts as joined.
    fun isJoined(): Boolean = deviceContext() != null

    fun clearSession() =
        store.edit().remove("token").remove("token_exp").remove("device_context")
            .remove("sp_code").remove("sp_started").apply()

    // Made once and kept, so the server sees the same device on every join.
    fun deviceId(): String =
        store.getString("device_id", null) ?: UUID.randomUUID().toString().also { store.edit().putString("device_id", it).apply() }

    fun setSosNav(json: String?) = store.edit().putString("sos_nav", json).apply()

    fun setCheckinPrompt(ts: Long) = store.edit().putLong("checkin_prompt", ts).apply()

    fun setCheckinLast(ts: Long) = store.edit().putLong("checkin_last", ts).apply()
}
