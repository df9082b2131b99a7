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
    public final Object host;

    public MainDialogListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                MainActivity activity0 = (MainActivity) this.host;
                SoundPlayer.repeatingSound = null;
                activity0.getRepo().session.setSosNav(null);
                return;
            case 1:
                MainActivity activity = (MainActivity) this.host;
                activity.getRepo().session.prefs().edit().putBoolean("patrol_active", false).apply();
                activity.startService(new Intent(activity, TrackingService.class).setAction("pl.sybebex.sartrack.STOP"));
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BreakStatusSaver(activity, which));
                return;
            case 2:
                MainActivity activity2 = (MainActivity) this.host;
                // lastPromptedVersionCode is cleared before leaving for the unknown-sources
                // settings screen.
                activity2.lastPromptedVersionCode = null;
                Uri uriParse = Uri.parse("package:" + activity2.getPackageName());
                activity2.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uriParse));
                return;
            case 3:
                MainActivity ctx = (MainActivity) this.host;
                Uri uriParse2 = Uri.parse("package:" + ctx.getPackageName());
                ctx.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uriParse2));
                return;
            case 4:
                MainActivity ctx2 = (MainActivity) this.host;
                Uri uriParse3 = Uri.parse("package:" + ctx2.getPackageName());
                // This action takes a package: URI naming this app.
                ctx2.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", uriParse3));
                return;
            case 5:
                MainActivity activity3 = (MainActivity) this.host;
                CheckinManager.onCheckinAnswered(activity3);
                // checkinDialog is dropped only after the answer has been recorded.
                activity3.checkinDialog = null;
                return;
            case 6:
                MainActivity ctx3 = (MainActivity) this.host;
                // Tracking gets the STOP action before LeaveWorkTask starts.
                ctx3.startService(new Intent(ctx3, TrackingService.class).setAction("pl.sybebex.sartrack.STOP"));
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(ctx3), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LeaveWorkTask(ctx3));
                return;
        }
    }
}
