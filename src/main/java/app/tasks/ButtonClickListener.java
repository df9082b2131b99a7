package app.tasks;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;

import join.JoinActivityBinding;
import pl.sybebex.sartrack.ui.JoinActivity;
import pl.sybebex.sartrack.ui.SettingsActivity;

/**
 * Handles JoinActivity buttons. The action value picks the button: 0 join, 1 QR scan, 2 and 3 join
 * dialog, and anything else opens settings.
 */
public final class ButtonClickListener implements View.OnClickListener {

    public final JoinActivity activity;
    public final int action;

    public ButtonClickListener(JoinActivity joinActivity, int i2) {
        this.action = i2;
        this.activity = joinActivity;
    }

    @Override
    public final void onClick(View view) {
        JoinActivity activity = this.activity;
        switch (action) {
            case 0:
                JoinActivity activity2 = activity;
                JoinActivityBinding joinActivityBinding = activity2.binding;
                // The binding must be set before any button is clicked. A null binding ends in
                // W2.h_2.i and throw null, and no input is read.
                if (joinActivityBinding == null) {
                    W2.h_2.i("b");
                    throw null;
                }
                String string = String.valueOf(joinActivityBinding.actionIdInput.getText());
                JoinActivityBinding joinActivityBinding2 = activity2.binding;
                if (joinActivityBinding2 == null) {
                    W2.h_2.i("b");
                    throw null;
                }
                String string2 = String.valueOf(joinActivityBinding2.teamIdInput.getText());
                JoinActivityBinding joinActivityBinding3 = activity2.binding;
                if (joinActivityBinding3 == null) {
                    W2.h_2.i("b");
                    throw null;
                }
                String string3 = String.valueOf(joinActivityBinding3.pinInput.getText());
                // Join runs only when neither ID passes d3.e_2.h0 and the PIN has at least 4
                // characters, so "123" is refused. Otherwise only the status line changes and
                // nothing is submitted.
                if (!d3.e_2.h0(string) && !d3.e_2.h0(string2) && string3.length() >= 4) {
                    activity2.runJoin(new JoinSubmitTask(activity2, string, string2, string3, null));
                } else {
                    JoinActivityBinding joinActivityBinding4 = activity2.binding;
                    if (joinActivityBinding4 == null) {
                        W2.h_2.i("b");
                        throw null;
                    }
                    joinActivityBinding4.statusView.setText("Uzupełnij ID akcji, ID zespołu i PIN.");
                }
                return;
            case 1:
                e.g_2 activityLauncher = activity.scanLauncher;
                G2.v_2 scanOptions = new G2.v_2();
                // Only QR codes are accepted. The beep is off and orientation stays unlocked.
                scanOptions.b = Arrays.asList(new String[]{"QR_CODE"});
                HashMap hashMap = scanOptions.a;
                hashMap.put("PROMPT_MESSAGE", "Zeskanuj kod QR z panelu koordynatora lub z telefonu (akcja spontaniczna)");
                Boolean bool = Boolean.FALSE;
                hashMap.put("BEEP_ENABLED", bool);
                hashMap.put("SCAN_ORIENTATION_LOCKED", bool);
                activityLauncher.A0(scanOptions);
                return;
            case 2:
                int id2 = JoinActivity.defaultFlag;
                // true and false select the two variants of the join dialog.
                activity.showJoinDialog(true);
                return;
            case 3:
                int id3 = JoinActivity.defaultFlag;
                activity.showJoinDialog(false);
                return;
            default:
                int id4 = JoinActivity.defaultFlag;
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
        }
    }
}
