package pl.sybebex.sartrack.ui;

import binding.ActivityBinding;

import compat.BaseActivity;

import coroutines.Builders;

import handlers.MapPackagesLoader;

import viewutil.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

public final class MapPackagesActivity extends BaseActivity {
    public ActivityBinding b;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each required child is looked up in turn. missingId holds the one being checked, so the
        // exception names the first absent view.
        View view = getLayoutInflater().inflate(2131427358, null, false);
        int missingId = 2131230987;
        LinearLayout list = (LinearLayout) Views.findChildById(view, 2131230987);
        if (list != null) {
            missingId = 2131231119;
            ProgressBar progress = (ProgressBar) Views.findChildById(view, 2131231119);
            if (progress != null) {
                missingId = 2131231200;
                TextView status = (TextView) Views.findChildById(view, 2131231200);
                if (status != null) {
                    LinearLayout root = (LinearLayout) view;
                    // The binding exists before loadPackages runs.
                    this.b = new ActivityBinding(root, list, progress, status, 13);
                    this.setContentView(root);
                    this.loadPackages();
                    return;
                }
            }
        }

        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
     }

     public final void loadPackages() {
        // Runs in the lifecycle scope, so loading stops when the activity is destroyed.
        Builders.launch(LifecycleOwnerKt.getLifecycleScope(this), null, null, new MapPackagesLoader(this, null), 3);
     }
}
