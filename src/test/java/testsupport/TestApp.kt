/*
 * What the app's Robolectric tests share: a fresh start for each test, the network as Android reports it, the
 * join through the app's own code, and waiting for work on other threads.
 */
package testsupport

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.Gson
import app.remote.JoinServerCoroutine
import app.remote.OperationTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.remote.ApiClient
import pl.sybebex.sartrack.data.remote.DeviceContext
import pl.sybebex.sartrack.data.remote.SarApi
import pl.sybebex.sartrack.data.remote.JoinRequest
import pl.sybebex.sartrack.location.TrackingService
import retrofit2.Response
import sound.SoundPlayer
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.WildcardType

/** This test's app: Robolectric makes a new one for each test. */
val app: SarApp get() = RuntimeEnvironment.getApplication() as SarApp

/**
 * Makes a private static field accessible; get(null) and set(null, …) then work on its static
 * value.
 */
private fun staticField(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }

/** The activities the running test opened and has not destroyed (Robolectric destroys none by itself). */
private object Opened : ArrayList<Activity>(), Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, state: Bundle?) { add(activity) }
    override fun onActivityDestroyed(activity: Activity) { remove(activity) }
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
}

/**
 * Closes the activities the test left open as Android closes them (pause, stop, destroy, window removed), so their
 * coroutines end. Left open, they go on answering writes into the one database in later tests, and a redraw that
 * lands while Robolectric sets up the next test fails that test.
 */
private fun closeActivities() {
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    // Loops over a copy, since callActivityOnDestroy leads to onActivityDestroyed, which removes
    // the activity from Opened.
    for (activity in Opened.toList()) {
        // Every activity must be a LifecycleOwner, or this cast throws. The state read here
        // decides the steps: a resumed activity is paused, then stopped; a started one is only
        // stopped; a created one is only destroyed.
        val state = (activity as LifecycleOwner).lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(activity)
        if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(activity)
        instrumentation.callActivityOnDestroy(activity)
        // Only a decor view that is still attached is removed; removeViewImmediate detaches it at
        // once rather than on a later pass of the looper.
        if (activity.window.decorView.isAttachedToWindow) activity.windowManager.removeViewImmediate(activity.window.decorView)
    }
    Opened.clear()
}

/**
 * Robolectric gives each test a new SarApp, but statics live on in its sandbox from one test to the next: puts them
 * back as a new process has them, and starts WorkManager (on a phone the library manifests do; here they are not
 * merged).
 */
private fun resetApp(work: Configuration?) {
    // Opened is one object, so registering it on each new app collects into the same list that
    // closeActivities empties.
    app.registerActivityLifecycleCallbacks(Opened)
    // A Configuration handed to FreshApp replaces the test helper's default one.
    if (work == null) WorkManagerTestInitHelper.initializeTestWorkManager(app) else WorkManagerTestInitHelper.initializeTestWorkManager(app, work)
    // ApiClient keeps one Retrofit per server address with the first token provider it got: an earlier test's app.
    staticField(ApiClient::class.java, "cached").set(null, null)
    // FileProvider keeps its roots per authority, under an earlier test's files dir.
    (staticField(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).let { synchronized(it) { it.clear() } }
    // AppDatabase is one per process, with the rows of earlier tests.
    runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
    // Singletons whose fields outlive the app object are set back to their starting values, so no
    // repeating sound, last-played entry or tracking state reaches the next test; SoundRulesTest,
    // for one, reads lastPlayedAt.
    OperationTracker.lastKey = null
    SoundPlayer.lastPlayedAt.clear()
    SoundPlayer.repeatingSound = null
    SoundPlayer.repeatUntil = 0L
    TrackingService._isRunning.value = false
    TrackingService._lastLocation.value = null
    TrackingService._lastUpdateTime.value = 0L
    TrackingService._isOutOfSector.value = false
    TrackingService._signalStatus.value = null
}

/** A fresh app for each test (`@get:Rule val fresh = FreshApp()`): reset before the test and its @Before, its activities closed after it. */
class FreshApp(private val work: Configuration? = null) : ExternalResource() {
    override fun before() = resetApp(work)
    /**
     * ExternalResource runs after even when the test fails, so the activities are closed either
     * way.
     */
    override fun after() = closeActivities()
}

/**
 * The app is online only on a VALIDATED network (DeviceStateHelper.isOnline); with [mapTiles] false osmdroid sees no
 * connection, so a map fetches no tiles.
 */
fun SarApp.network(validated: Boolean, mapTiles: Boolean = true) {
    val cm = getSystemService(ConnectivityManager::class.java)
    // With mapTiles false, the active NetworkInfo is disconnected while the capabilities below are
    // still set, so the app's own online check can still pass.
    if (!mapTiles) shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
    // A new capabilities object on each call, so a VALIDATED capability from an earlier call is
    // gone when validated is false.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
        .also { if (validated) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
}

/** Joins the stand-in's team K9-1 through the app's own join code: with the form's PIN, or with the QR token ([qr]). */
fun SarApp.joinStub(qr: Boolean = false, url: String = StubServer.url()): DeviceContext = runBlocking {
    // Blocks until the join is answered and returns the DeviceContext from that answer. The server
    // refuses a join without device_id, and it uses that id to group a device's sessions in
    // history.
    val device = session.deviceId()
    JoinServerCoroutine(url, repo,
        if (qr) JoinRequest(qrToken = StubServer.qrToken(), deviceId = device, deviceModel = "Robolectric", appVersion = "1.2.2")
        else JoinRequest(StubServer.operationNumber(), StubServer.teamCode(), StubServer.pin(), deviceId = device, deviceModel = "Robolectric", appVersion = "1.2.2")).run()
}

/**
 * The joined server answers the SarApi call [method] with the envelope [json], as a server other than the stand-in may;
 * every other call still reaches the stand-in. Set as ApiClient's proxy for the joined address.
 */
fun SarApp.answer(method: String, json: String) {
    val real = repo.createSarApi()
    // Matching is by name only, so every overload with that name gets the answer. Other calls go
    // to real with the same arguments, and args is null when a method takes none.
    val api = Proxy.newProxyInstance(SarApi::class.java.classLoader, arrayOf(SarApi::class.java)) { _, m, args ->
        if (m.name != method) return@newProxyInstance m.invoke(real, *args.orEmpty())
        // A suspend call's result type is the bound of its last parameter, Continuation<? super Response<T>>.
        val result = ((m.genericParameterTypes.last() as ParameterizedType).actualTypeArguments[0] as WildcardType).lowerBounds[0]
        // For a last parameter Continuation<? super Response<X>>, the bound is Response<X> and
        // Gson parses json as X. Returning a value rather than the suspend marker makes the
        // suspend call finish at once with this 200 response.
        Response.success(Gson().fromJson<Any>(json, (result as ParameterizedType).actualTypeArguments[0]))
    }
    // The pair holds the joined server address and the proxy; resetApp sets the field back to null
    // for the next test.
    staticField(ApiClient::class.java, "cached").set(null, Pair(session.serverUrl(), api))
}

/** Room, the stand-in and the app's loops run on other threads: idles the main looper until [cond] holds (6 s at most). */
fun until(what: String = "condition", cond: () -> Boolean) {
    // idle runs only tasks that are already due and does not move the looper's clock, so delayed
    // posts run only if cond moves it, as the map test does. 600 rounds of at least 10 ms give the
    // 6 s.
    repeat(600) { shadowOf(Looper.getMainLooper()).idle(); if (cond()) return; Thread.sleep(10) }
    fail("timed out waiting for $what")
}

/** The one number a `SELECT count(*)` gives in the app's database. */
fun count(sql: String) = app.database.openHelper.readableDatabase.query(sql).use { it.moveToFirst(); it.getInt(0) }
