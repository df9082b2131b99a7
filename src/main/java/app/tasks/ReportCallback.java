/*
 * Receives a Boolean result for ReportActivity: kind 0 handles a photo capture, and any other kind
 * handles the camera permission request. A capture that succeeded and left a non-empty photoFile
 * goes to ReportPhotoTask in the activity's lifecycle scope, and any other capture outcome deletes
 * the file. A granted permission opens the camera.
 */
package app.tasks;

import java.io.File;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import pl.sybebex.sartrack.ui.ReportActivity;

/** ReportActivity – wynik zrobienia zdjęcia i prośby o uprawnienie do aparatu. */
public final class ReportCallback implements ActivityResultCallback {
    public final int kind;
    public final ReportActivity activity;

    public ReportCallback(ReportActivity reportActivity, int kind) {
        this.kind = kind;
        this.activity = reportActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        ReportActivity reportActivity = this.activity;
        // Unboxing needs a non-null Boolean result, otherwise the cast or the unboxing throws.
        boolean success = (Boolean) obj;
        switch (kind) {
            case 0:
                File file = reportActivity.photoFile;
                if (file != null) {
                    // A zero-length file counts as a failure even when success is true.
                    if (success && file.length() > 0) {
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(reportActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReportPhotoTask(reportActivity, file));
                        return;
                    } else {
                        // The file is deleted, but photoFile still refers to it.
                        file.delete();
                        return;
                    }
                }
                return;
            default:
                // A denied permission does nothing.
                if (success) {
                    reportActivity.openCamera();
                    return;
                }
                return;
        }
    }
}
