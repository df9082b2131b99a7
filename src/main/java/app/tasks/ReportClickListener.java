package app.tasks;

import android.location.Location;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.button.MaterialButton;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import pl.sybebex.sartrack.location.TrackingService;
import pl.sybebex.sartrack.ui.ReportActivity;
import pl.sybebex.sartrack.databinding.ReportActivityBinding;

/**
 * Kind 0 is the camera button. Any other kind is the submit button.
 */
public final class ReportClickListener implements View.OnClickListener {

    public final ReportActivity activity;
    public final int kind;

    public ReportClickListener(ReportActivity reportActivity, int i2) {
        this.kind = i2;
        this.activity = reportActivity;
    }

    @Override
    public final void onClick(View view) {
        ReportActivity activity = this.activity;
        switch (kind) {
            case 0:
                // The camera opens directly when already granted. Otherwise the CAMERA permission
                // is requested through cameraPermissionLauncher.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                    activity.openCamera();
                    return;
                } else {
                    activity.cameraPermissionLauncher.launch("android.permission.CAMERA");
                    return;
                }
            default:
                ReportActivityBinding reportActivityBinding = activity.binding;
                if (reportActivityBinding != null) {
                    // With nothing checked the id is -1, the lookup returns null and the category
                    // falls back to "other". A checked button without a String tag also gives
                    // "other".
                    View viewFindViewById = activity.findViewById(((RadioGroup) reportActivityBinding.categoryGroup).getCheckedRadioButtonId());
                    Object tag = viewFindViewById != null ? viewFindViewById.getTag() : null;
                    String str = tag instanceof String ? (String) tag : null;
                    String str2 = str == null ? "other" : str;
                    // The location is read once here and may be null. It is passed on unchanged.
                    Location location = (Location) TrackingService.lastLocation.getValue();
                    ReportActivityBinding reportActivityBinding2 = activity.binding;
                    if (reportActivityBinding2 != null) {
                        ((MaterialButton) reportActivityBinding2.submitButton).setEnabled(false);
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReportSubmitTask(activity, str2, location));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
        }
    }
}
