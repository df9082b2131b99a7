/*
 * Declares the Room database with four DAO accessors and hands out one shared instance per process
 * through Companion.get. The first caller builds sartrack.db with the registered migration, and
 * every later caller gets the cached object.
 */
package pl.sybebex.sartrack.data.local;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * Volatile, so a thread that skips the lock in get still sees a fully built instance written
     * by another thread.
     */
    private static volatile AppDatabase instance;
    public static final Companion Companion = new Companion(null);

    public abstract ArchiveDao archive();

    public abstract GpsDao gps();

    public abstract MessageDao messages();

    public abstract OutboxDao outbox();

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final AppDatabase get(Context ctx) {
            AppDatabase appDatabase = AppDatabase.instance;
            if (appDatabase == null) {
                synchronized (this) {
                    appDatabase = AppDatabase.instance;
                    // Second check inside the lock: two threads that both saw null outside it
                    // would otherwise each build a database.
                    if (appDatabase == null) {
                        // The application context is used so the cached singleton does not keep an
                        // Activity or Service alive.
                        Context applicationContext = ctx.getApplicationContext();
                        RoomDatabase.Builder<AppDatabase> databaseBuilder = Room.databaseBuilder(applicationContext, AppDatabase.class, "sartrack.db");
                        databaseBuilder.addMigrations(DbKt.getMIGRATION_1_2());
                        appDatabase = databaseBuilder.build();
                        AppDatabase.instance = appDatabase;
                    }
                }
            }
            return appDatabase;
        }
    }
}
