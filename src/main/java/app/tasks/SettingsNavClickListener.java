/*
 * Click listener on the settings screen that opens another activity: code 0 opens sound settings
 * and any other code opens route history. It keeps only the activity, which serves as the Intent's
 * context.
 */
package app.tasks;

import android.content.Intent;
import android.view.View;

import pl.sybebex.sartrack.ui.HistoryActivity;
import pl.sybebex.sartrack.ui.SettingsActivity;
import pl.sybebex.sartrack.ui.SoundSettingsActivity;

public final class SettingsNavClickListener implements View.OnClickListener {
    // Selects which settings screen entry this listener serves.
    public final int action;
    public final SettingsActivity activity;

    public SettingsNavClickListener(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.startActivity(new Intent(this.activity, SoundSettingsActivity.class));
                return;
            // Every non-zero code lands here.
            default:
                this.activity.startActivity(new Intent(this.activity, HistoryActivity.class));
                return;
        }
    }
}
