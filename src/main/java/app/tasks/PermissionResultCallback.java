/*
 * Activity-result callback for permission requests, with the action code telling how to read the
 * untyped result. Code 0 expects a single Boolean and only reports by toast whether the network
 * type will be reported. Any other code expects a Map of permission names to grant results, and
 * only a missing or false fine-location entry gets a response. That response is a dialog whose
 * Settings button goes to MainDialogListener code 3.
 */
package app.tasks;

import java.util.List;
import java.util.Map;

import androidx.activity.result.ActivityResultCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;
import pl.sybebex.sartrack.ui.MainActivity;

public final class PermissionResultCallback<O> implements ActivityResultCallback<O> {
    // Selects which permission request this callback handles.
    public final int action;
    public final MainActivity activity;

    public PermissionResultCallback(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(O result) {
        switch (this.action) {
            case 0:
                // Unboxing needs a non-null Boolean, as a single-permission request returns.
                boolean granted = ((Boolean) result).booleanValue();
                MainActivity mainActivity = this.activity;
                mainActivity.showToast(granted ? "Typ sieci będzie raportowany" : "Bez zgody raportowany jest tylko poziom zasięgu");
                return;
            default:
                Map results = (Map) result;
                MainActivity mainActivity2 = this.activity;
                // Comparing against TRUE treats an absent key the same as a denial; coarse
                // location alone does not pass.
                if (!Intrinsics.areEqual(results.get("android.permission.ACCESS_FINE_LOCATION"), Boolean.TRUE)) {
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity2);
                    alertDialogBuilder.setTitle("Lokalizacja wymagana");
                    MainDialogListener listener = new MainDialogListener(3, mainActivity2);
                    alertDialogBuilder.setMessage("Bez dokładnej lokalizacji aplikacja nie może rejestrować trasy patrolu.");
                    alertDialogBuilder.setPositiveButton("Ustawienia", listener);
                    alertDialogBuilder.setNegativeButton("Anuluj", null);
                    alertDialogBuilder.show();
                    return;
                }
                return;
        }
    }
}
