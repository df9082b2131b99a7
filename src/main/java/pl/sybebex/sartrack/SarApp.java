/*
 * Sets up process-wide state when the Android application starts: one session container, the
 * shared Room database, and a registry that holds both along with the application and a Gson
 * instance. Each of these is exposed through a getter that throws until onCreate has run. Startup
 * may also launch a one-off background cleanup guarded by a preferences flag. It points the
 * osmdroid map library at app-private storage for its files and tile cache, registers two
 * notification channels and removes the alerts channel.
 */
package pl.sybebex.sartrack;

import app.registry.AppContainer;
import app.registry.ComponentRegistry;

import kotlin.jvm.internal.Intrinsics;

import cleanup.SosCleanupCoroutineKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;

import com.google.gson.Gson;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import java.io.File;

import pl.sybebex.sartrack.data.local.AppDatabase;

public final class SarApp extends Application {
    public AppDatabase database;
    public ComponentRegistry repo;
    public AppContainer session;

    /**
     * Returns the database assigned in onCreate. Called earlier, it throws Kotlin's
     * UninitializedPropertyAccessException naming the field instead of returning null; getRepo and
     * getSession follow the same rule.
     */
    public final AppDatabase getDatabase() {
        AppDatabase appDatabase = this.database;
        if (appDatabase != null) {
            return appDatabase;
        }
        Intrinsics.throwUninitializedPropertyAccessException("database");
        return null;
    }

    public final ComponentRegistry getRepo() {
        ComponentRegistry componentRegistry = this.repo;
        if (componentRegistry != null) {
            return componentRegistry;
        }
        Intrinsics.throwUninitializedPropertyAccessException("repo");
        return null;
    }

    public final AppContainer getSession() {
        AppContainer appContainer = this.session;
        if (appContainer != null) {
            return appContainer;
        }
        Intrinsics.throwUninitializedPropertyAccessException("session");
        return null;
    }

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        // Session and database are assigned before the registry is built.
        this.session = new AppContainer(this);
        this.database = AppDatabase.Companion.get(this);
        // The registry receives the very instances stored on this object, so code that reaches the
        // database through the registry and code that calls getDatabase share one database object.
        ComponentRegistry componentRegistry = new ComponentRegistry();
        componentRegistry.app = this;
        componentRegistry.session = session;
        componentRegistry.database = database;
        componentRegistry.gson = new Gson();
        this.repo = componentRegistry;
        SharedPreferences migrations = getSharedPreferences("app_migrations", MODE_PRIVATE);
        // A missing flag reads as false, so the cleanup is launched whenever the flag has never
        // been written. It runs on the IO dispatcher in its own scope and is not awaited, so
        // onCreate carries on while it runs; it gets the preferences handle and this application.
        if (!migrations.getBoolean("sos_cleanup_114", false)) {
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> SosCleanupCoroutineKt.cleanUpSentSos(scope, migrations, this, cont));
        }
        IConfigurationProvider config = Configuration.getInstance();
        // osmdroid sends this value as the user agent on its tile download requests.
        config.setUserAgentValue("pl.sybebex.sartrack/1.2.2");
        File filesDir = getFilesDir();
        // Map data lives under internal files storage, while downloaded tiles go under the cache
        // directory, which the system may clear when space is low.
        config.setOsmdroidBasePath(new File(filesDir, "osmdroid"));
        File cacheDir = getCacheDir();
        config.setOsmdroidTileCache(new File(cacheDir, "tiles"));
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Low importance keeps the tracking notification from making a sound.
        nm.createNotificationChannel(new NotificationChannel("tracking", getString(R.string.channel_tracking), NotificationManager.IMPORTANCE_LOW));
        NotificationChannel eventsChannel = new NotificationChannel("events", getString(R.string.channel_events), NotificationManager.IMPORTANCE_HIGH);
        // Sound and vibration are switched off before the channel is registered, because the app
        // can no longer change those settings once a channel exists. High importance still lets
        // these notifications appear prominently.
        eventsChannel.setSound(null, null);
        eventsChannel.enableVibration(false);
        nm.createNotificationChannel(eventsChannel);
        // A failed delete of the old channel is caught and discarded, so startup continues.
        try {
            nm.deleteNotificationChannel("alerts");
        } catch (Throwable ignored) {
        }
    }
}
