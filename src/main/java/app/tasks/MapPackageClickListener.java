package app.tasks;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.P_2;

import java.io.File;

import app.registry.AppContainer;
import coroutines.CoroutineDelays;
import pl.sybebex.sartrack.data.remote.MapPackageDto;
import pl.sybebex.sartrack.ui.MapPackagesActivity;
import runtime.Intrinsics;
import util.TileKeys;

/**
 * Toggles one map package. If the file is present it is deleted, otherwise a download starts.
 */
public final class MapPackageClickListener implements View.OnClickListener {

    public final MapPackagesActivity activity;
    public final File file;

    public final MapPackageDto mapPackage;

    public MapPackageClickListener(File file, MapPackagesActivity activity, MapPackageDto mapPackageDto) {
        this.file = file;
        this.activity = activity;
        this.mapPackage = mapPackageDto;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = MapPackagesActivity.DEFAULT_ID;
        File file = this.file;
        MapPackagesActivity mapPackagesActivity = this.activity;
        // The list is reloaded whether or not delete succeeded, and no download starts on this
        // path.
        if (file.exists()) {
            file.delete();
            mapPackagesActivity.loadPackages();
            return;
        }
        // Binding must be initialised before a click. Each access rechecks it, and if it is unset
        // throwUninitializedProperty raises before any view changes. The bar is then shown and set
        // to determinate mode so later setProgress values are visible.
        AppContainer appContainer = mapPackagesActivity.binding;
        if (appContainer == null) {
            Intrinsics.throwUninitializedProperty("b");
            throw null;
        }
        ((ProgressBar) appContainer.progressBar).setVisibility(0);
        AppContainer appContainer2 = mapPackagesActivity.binding;
        if (appContainer2 == null) {
            Intrinsics.throwUninitializedProperty("b");
            throw null;
        }
        ((ProgressBar) appContainer2.progressBar).setIndeterminate(false);
        AppContainer appContainer3 = mapPackagesActivity.binding;
        if (appContainer3 == null) {
            Intrinsics.throwUninitializedProperty("b");
            throw null;
        }
        ((TextView) appContainer3.statusText).setText(TileKeys.concat("Pobieranie ", this.mapPackage.getName(), "\u2026"));
        // The download runs in a launched coroutine, so the click handler returns immediately.
        CoroutineDelays.launch(P_2.e(mapPackagesActivity), null, null, new MapPackageDownloadUpdater(mapPackagesActivity, this.mapPackage, null), 3);
    }
}
