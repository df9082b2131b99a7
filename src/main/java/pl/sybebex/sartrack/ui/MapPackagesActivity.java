/*
 * Shows the map packages screen. onCreate inflates the layout, binds its list, progress bar and
 * status text, and then starts the loader in the activity's lifecycle scope. The two static
 * helpers run the body of a ProgressUpdater or ErrorUpdater at once by calling invokeSuspend
 * directly with a null continuation, so they act on the calling thread without launching a
 * coroutine.
 */
package pl.sybebex.sartrack.ui;

import pl.sybebex.sartrack.R;

import pl.sybebex.sartrack.databinding.MapPackagesActivityBinding;

import androidx.appcompat.app.AppCompatActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import app.tasks.MapPackagesLoader;
import app.tasks.ErrorUpdater;
import app.tasks.ProgressUpdater;

import androidx.viewbinding.ViewBindings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

public final class MapPackagesActivity extends AppCompatActivity {
    public MapPackagesActivityBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.activity_map_packages, null, false);
        // missingId always holds the ID being looked up, so if a lookup returns null the exception
        // names that view; a missing progress bar reports R.id.progress.
        int missingId = R.id.list;
        LinearLayout list = (LinearLayout) ViewBindings.findChildViewById(view, R.id.list);
        if (list != null) {
            missingId = R.id.progress;
            ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress);
            if (progress != null) {
                missingId = R.id.status;
                TextView status = (TextView) ViewBindings.findChildViewById(view, R.id.status);
                if (status != null) {
                    // The layout root must be a LinearLayout or this cast throws.
                    LinearLayout root = (LinearLayout) view;
                    this.binding = new MapPackagesActivityBinding(root, list, progress, status);
                    this.setContentView(root);
                    // Loading starts only after binding is set and the content view is shown.
                    this.loadPackages();
                    return;
                }
            }
        }

        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
     }

     public final void loadPackages() {
        // Each call launches a new loader, and the lifecycle scope cancels it when the activity is
        // destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MapPackagesLoader(this));
     }

     /** Download progress in percent; called on the main thread. */
     public static void updateProgress(MapPackagesActivity activity, int progress) {
        new ProgressUpdater(activity, progress, null).invokeSuspend(Unit.INSTANCE);
     }

     /** Shows a failed download's error; called on the main thread. */
     public static void showDownloadError(MapPackagesActivity activity, Throwable error) {
        new ErrorUpdater(activity, error, null).invokeSuspend(Unit.INSTANCE);
     }
}
