/*
 * Click handler for one map package row that toggles between delete and download. If the package's
 * local file exists, it is deleted and the activity reloads its list. Otherwise the activity's
 * progress bar is shown in determinate mode and the status reads "Pobieranie <name>…". A
 * MapPackageDownloadUpdater is then launched in the activity's lifecycle scope.
 */
package app.tasks;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import pl.sybebex.sartrack.databinding.MapPackagesActivityBinding;
import pl.sybebex.sartrack.data.remote.MapPackageDto;
import pl.sybebex.sartrack.ui.MapPackagesActivity;
import kotlin.jvm.internal.Intrinsics;

public final class MapPackageClickListener implements View.OnClickListener {

    public final MapPackagesActivity activity;
    public final File file;

    public final MapPackageDto mapPackage;

    public MapPackageClickListener(File file, MapPackagesActivity activity, MapPackageDto mapPackage) {
        this.file = file;
        this.activity = activity;
        this.mapPackage = mapPackage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        File file = this.file;
        MapPackagesActivity mapPackagesActivity = this.activity;
        // Existence of the file is the only test of whether the package is installed, so a click
        // on an installed package removes it instead of downloading.
        if (file.exists()) {
            file.delete();
            mapPackagesActivity.loadPackages();
            return;
        }
        // The binding is read and null-checked again before each use; a null binding throws
        // UninitializedPropertyAccessException before anything is shown.
        MapPackagesActivityBinding binding = mapPackagesActivity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedProperty("binding");
            throw null;
        }
        binding.progress.setVisibility(View.VISIBLE);
        MapPackagesActivityBinding binding2 = mapPackagesActivity.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedProperty("binding");
            throw null;
        }
        binding2.progress.setIndeterminate(false);
        MapPackagesActivityBinding binding3 = mapPackagesActivity.binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedProperty("binding");
            throw null;
        }
        binding3.status.setText("Pobieranie " + this.mapPackage.getName() + "\u2026");
        // Launching in the lifecycle scope ties the download coroutine to the activity's
        // lifecycle.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mapPackagesActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MapPackageDownloadUpdater(mapPackagesActivity, this.mapPackage));
    }
}
