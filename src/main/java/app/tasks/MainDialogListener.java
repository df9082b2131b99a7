/*
 * Runs the button actions of MainActivity's dialogs, picking one of seven actions by the kind
 * fixed at construction. The actions clear the SOS navigation, end a patrol, open the system
 * screens for unknown sources, app details or battery optimization, record a check-in answer, or
 * stop tracking and leave. Kinds 1 and 6 first send the STOP action to TrackingService and then
 * launch a coroutine in the activity's lifecycle scope, which cancels it once the activity is
 * destroyed. Kinds outside 0 to 6 do nothing.
 */
package app.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.util.List;

import androidx.lifecycle.LifecycleOwnerKt;
import app.checkin.CheckinManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import pl.sybebex.sartrack.location.TrackingService;
import pl.sybebex.sartrack.ui.MainActivity;
import sound.SoundPlayer;

/**
 * The host is the MainActivity for every kind, 0 to 6.
 */
public final class MainDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    /**
     * Cast to MainActivity before the switch, so a host of another type throws ClassCastException
     * for every kind, even one with no case.
     */
    public final Object host;

    public MainDialogListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = (MainActivity) this.host;
        switch (this.kind) {
            case 0:
                // Both the SoundPlayer field and the session's SOS navigation target are cleared.
                SoundPlayer.repeatingSound = null;
                activity.getRepo().session.setSosNav(null);
                return;
            case 1:
                // The patrol flag is written first, then tracking is stopped, then
                // BreakStatusSaver runs.
                activity.getRepo().session.prefs().edit().putBoolean("patrol_active", false).apply();
                activity.startService(new Intent(activity, TrackingService.class).setAction("pl.sybebex.sartrack.STOP"));
                // which is the index of the pressed dialog button and is passed on to
                // BreakStatusSaver.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BreakStatusSaver(activity, which));
                return;
            case 2:
                // lastPromptedVersionCode is cleared before the system screen opens.
                activity.lastPromptedVersionCode = null;
                // The "package:" URI points each settings screen at this app's own entry.
                Uri unknownSourcesUri = Uri.parse("package:" + activity.getPackageName());
                activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", unknownSourcesUri));
                return;
            case 3:
                Uri appDetailsUri = Uri.parse("package:" + activity.getPackageName());
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", appDetailsUri));
                return;
            case 4:
                Uri batteryOptimizationUri = Uri.parse("package:" + activity.getPackageName());
                activity.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", batteryOptimizationUri));
                return;
            case 5:
                CheckinManager.onCheckinAnswered(activity);
                // checkinDialog is dropped only after the answer has been recorded.
                activity.checkinDialog = null;
                return;
            case 6:
                // Unlike kind 1, this path does not write patrol_active.
                activity.startService(new Intent(activity, TrackingService.class).setAction("pl.sybebex.sartrack.STOP"));
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LeaveWorkTask(activity));
                return;
        }
    }
}
