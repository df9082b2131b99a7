/*
 * Bundles the map-packages screen's list container, progress bar and status text with their root,
 * so the screen fills the list and reports progress through fields set once, in the order the
 * constructor receives them.
 */
package pl.sybebex.sartrack.databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views of layout activity_map_packages, built by MapPackagesActivity.
 */
public final class MapPackagesActivityBinding {
    public final LinearLayout root;
    public final LinearLayout list;
    public final ProgressBar progress;
    public final TextView status;

    public MapPackagesActivityBinding(LinearLayout root, LinearLayout list, ProgressBar progress, TextView status) {
        this.root = root;
        this.list = list;
        this.progress = progress;
        this.status = status;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
