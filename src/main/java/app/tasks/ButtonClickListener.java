/*
 * Dispatches clicks on JoinActivity's buttons by an action code fixed at construction. Code 0
 * checks the three join fields and hands them to runJoin as a JoinSubmitTask, and code 1 starts a
 * QR-only scan through the activity's scan launcher. Codes 2 and 3 open the join dialog with true
 * or false, and any other code opens SettingsActivity. Each click reads the field text afresh, so
 * nothing is kept between clicks.
 */
package app.tasks;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;

import androidx.activity.result.ActivityResultLauncher;
import com.journeyapps.barcodescanner.ScanOptions;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import pl.sybebex.sartrack.databinding.JoinActivityBinding;
import pl.sybebex.sartrack.ui.JoinActivity;
import pl.sybebex.sartrack.ui.SettingsActivity;

public final class ButtonClickListener implements View.OnClickListener {

    public final JoinActivity activity;
    /**
     * Selects the branch in onClick. Every value other than 0 to 3 reaches the settings branch,
     * for example 4 or -1.
     */
    public final int action;

    public ButtonClickListener(JoinActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        JoinActivity activity = this.activity;
        switch (action) {
            case 0:
                JoinActivityBinding binding = activity.binding;
                // The binding must be set before any button is clicked. A null binding ends in
                // Intrinsics.throwUninitializedPropertyAccessException and throw null, and no input is read.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // String.valueOf always yields a String, so the checks below never see a null
                // reference.
                String operationId = String.valueOf(binding.operationInput.getText());
                String teamId = String.valueOf(binding.teamInput.getText());
                // The PIN is neither trimmed nor checked for digits, so "12 4" has length 4 and
                // passes.
                String pin = String.valueOf(binding.pinInput.getText());
                // Join runs only when neither ID passes StringsKt.isBlank and the PIN has at least 4
                // characters, so "123" is refused. Otherwise only the status line changes and
                // nothing is submitted.
                if (!StringsKt.isBlank(operationId) && !StringsKt.isBlank(teamId) && pin.length() >= 4) {
                    activity.runJoin(new JoinSubmitTask(activity, operationId, teamId, pin));
                } else {
                    binding.messageView.setText("Uzupełnij ID akcji, ID zespołu i PIN.");
                }
                return;
            case 1:
                ActivityResultLauncher<ScanOptions> scanLauncher = activity.getScanLauncher();
                ScanOptions scanOptions = new ScanOptions();
                // Restricts the scanner to QR codes, so other barcode formats are not reported.
                scanOptions.setDesiredBarcodeFormats(Arrays.asList(new String[]{"QR_CODE"}));
                // The extras are written into the map that getMoreExtras returns, so they travel
                // with these options into launch.
                HashMap hashMap = (HashMap) scanOptions.getMoreExtras();
                hashMap.put("PROMPT_MESSAGE", "Zeskanuj kod QR z panelu koordynatora lub z telefonu (akcja spontaniczna)");
                // No beep on a successful scan, and the scan screen may rotate with the device.
                hashMap.put("BEEP_ENABLED", Boolean.FALSE);
                hashMap.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
                // The scan result reaches the callback the launcher was registered with in
                // JoinActivity, not this listener.
                scanLauncher.launch(scanOptions);
                return;
            case 2:
                // Cases 2 and 3 open the same dialog and differ only in the flag they pass.
                activity.showJoinDialog(true);
                return;
            case 3:
                activity.showJoinDialog(false);
                return;
            default:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
        }
    }
}
