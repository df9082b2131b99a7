package app.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.util.List;

import androidx.lifecycle.LifecycleOwnerKt;
import app.checkin.CheckinManager;
import app.registry.AppContainer;
import pl.sybebex.sartrack.location.TrackingService;
import pl.sybebex.sartrack.ui.MainActivity;
import sound.SoundPlayer;

/**
 * The host type depends on kind: MainActivity for 0 to 6 and G2.i for any other kind. A mismatch
 * fails with ClassCastException.
 */
public final class MainDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object host;

    public MainDialogListener(int i2, Object obj) {
        this.kind = i2;
        this.host = obj;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i2) {
        switch (this.kind) {
            case 0:
                MainActivity activity0 = (MainActivity) this.host;
                List list0 = MainActivity.mapLayers;
                Handler handler = SoundPlayer.handler;
                SoundPlayer.lastSound = null;
                ((AppContainer) activity0.getContainer().appContainer).setTarget(null);
                return;
            case 1:
                MainActivity activity = (MainActivity) this.host;
                List list = MainActivity.mapLayers;
                ((AppContainer) activity.getContainer().appContainer).preferences().edit().putBoolean("patrol_active", false).apply();
                h3.s_2 stateFlow = TrackingService.isRunning;
                activity.startService(new Intent(activity, TrackingService.class).setAction("pl.sybebex.sartrack.STOP"));
                e3.u_2.p(LifecycleOwnerKt.getLifecycleScope(activity), null, null, new BreakStatusSaver(activity, i2, null), 3);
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
                List list2 = MainActivity.mapLayers;
                MainActivity ctx = (MainActivity) this.host;
                Uri uriParse2 = Uri.parse("package:" + ctx.getPackageName());
                ctx.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uriParse2));
                return;
            case 4:
                List list3 = MainActivity.mapLayers;
                MainActivity ctx2 = (MainActivity) this.host;
                Uri uriParse3 = Uri.parse("package:" + ctx2.getPackageName());
                // This action takes a package: URI naming this app.
                ctx2.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", uriParse3));
                return;
            case 5:
                List list4 = MainActivity.mapLayers;
                MainActivity activity3 = (MainActivity) this.host;
                CheckinManager.onCheckinAnswered(activity3);
                // progressDialog is dropped only after the answer has been recorded.
                activity3.progressDialog = null;
                return;
            case 6:
                h3.s_2 stateFlow2 = TrackingService.isRunning;
                MainActivity ctx3 = (MainActivity) this.host;
                W2.h_2.e(ctx3, "ctx");
                // Tracking gets the STOP action before LeaveWorkTask starts.
                ctx3.startService(new Intent(ctx3, TrackingService.class).setAction("pl.sybebex.sartrack.STOP"));
                e3.u_2.p(LifecycleOwnerKt.getLifecycleScope(ctx3), null, null, new LeaveWorkTask(ctx3, null), 3);
                return;
            default:
                ((G2.i) this.host).a.finish();
                return;
        }
    }
}
