/*
 * Dialog click listener that starts downloading an app update through the activity it was built
 * with. The activity, the update and an action code are fixed at construction. onClick ignores the
 * dialog and the clicked index and hands the stored update to MainActivity.downloadUpdate.
 */
package app.tasks;

import android.content.DialogInterface;

import java.util.List;

import pl.sybebex.sartrack.data.remote.AppUpdateDto;
import pl.sybebex.sartrack.ui.MainActivity;

public final class AppUpdateDialogListener implements DialogInterface.OnClickListener {
    // Selects which dialog button this listener serves.
    public final int action;
    public final MainActivity activity;
    public final AppUpdateDto update;

    public AppUpdateDialogListener(MainActivity activity, AppUpdateDto update, int action) {
        this.action = action;
        this.activity = activity;
        this.update = update;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Whatever value action holds, the result is the same downloadUpdate call on the stored
        // update.
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                List list = MainActivity.mapLayers;
                mainActivity.downloadUpdate(this.update);
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                List list2 = MainActivity.mapLayers;
                mainActivity2.downloadUpdate(this.update);
                return;
        }
    }
}
