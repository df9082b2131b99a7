/*
 * Handles ReportActivity's buttons by kind. Kind 0 opens the camera or asks for the camera
 * permission. Any other kind submits a report: it reads the checked category's tag, takes the last
 * tracked location, disables the submit button and launches ReportSubmitTask in the activity's
 * lifecycle scope.
 */
package app.tasks;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import pl.sybebex.sartrack.location.TrackingService;
import pl.sybebex.sartrack.ui.ReportActivity;
import pl.sybebex.sartrack.databinding.ReportActivityBinding;

public final class ReportClickListener implements View.OnClickListener {

    public final ReportActivity activity;
    public final int kind;

    public ReportClickListener(ReportActivity reportActivity, int kind) {
        this.kind = kind;
        this.activity = reportActivity;
    }

    @Override
    public final void onClick(View view) {
        ReportActivity activity = this.activity;
        switch (kind) {
            case 0:
                // The camera opens directly when already granted. Otherwise the CAMERA permission
                // is requested through cameraPermissionLauncher.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    activity.openCamera();
                    return;
                } else {
                    activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                    return;
                }
            default:
                ReportActivityBinding binding = activity.binding;
                if (binding != null) {
                    // With no radio button checked, the id is -1, the lookup finds no view and the
                    // category falls back to "other".
                    View checkedButton = activity.findViewById(binding.categoryGroup.getCheckedRadioButtonId());
                    Object tag = checkedButton != null ? checkedButton.getTag() : null;
                    String tagText = tag instanceof String ? (String) tag : null;
                    // A tag that is missing or not a String also gives "other".
                    String category = tagText == null ? "other" : tagText;
                    // The location is read as held at click time, with no wait for a new fix, and
                    // is passed on as is.
                    Location location = TrackingService.lastLocation.getValue();
                    ReportActivityBinding binding2 = activity.binding;
                    if (binding2 != null) {
                        // The button is disabled before the task launches, so a second tap cannot
                        // start another submit. Re-enabling is not done here.
                        binding2.submitButton.setEnabled(false);
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReportSubmitTask(activity, category, location));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                // A null binding throws before any category or location is read.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
        }
    }
}
