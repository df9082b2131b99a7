package app.tasks;

import java.util.List;
import java.util.Map;

import pl.sybebex.sartrack.ui.MainActivity;

/**
 * Receives permission results for MainActivity. Action 0 expects a single Boolean; any other
 * action expects a map from permission name to result.
 */
public final class PermissionResultCallback implements e.b_2 {
    // Selects which permission request this callback handles.
    public final int action;
    public final MainActivity activity;

    public PermissionResultCallback(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override // e.b_2
    public final void a(Object obj) {
        switch (this.action) {
            case 0:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MainActivity mainActivity = this.activity;
                List list = MainActivity.mapLayers;
                // A toast tells whether network type will be reported; without the grant only
                // signal level is reported.
                mainActivity.showToast(booleanValue ? "Typ sieci będzie raportowany" : "Bez zgody raportowany jest tylko poziom zasięgu");
                return;
            default:
                Map map = (Map) obj;
                MainActivity mainActivity2 = this.activity;
                List list2 = MainActivity.mapLayers;
                W2.h_2.e(map, "res");
                // The explanation dialog is shown unless the fine location entry passes the check
                // against Boolean.TRUE. Its Settings button goes to MainDialogListener with code
                // 3.
                if (!W2.h_2.a(map.get("android.permission.ACCESS_FINE_LOCATION"), Boolean.TRUE)) {
                    D2.j alertDialogBuilder = new D2.j(mainActivity2);
                    h.b_2 alertParams = (h.b_2) alertDialogBuilder.h_3;
                    alertParams.d = "Lokalizacja wymagana";
                    MainDialogListener listener = new MainDialogListener(3, mainActivity2);
                    alertParams.f = "Bez dokładnej lokalizacji aplikacja nie może rejestrować trasy patrolu.";
                    alertDialogBuilder.e("Ustawienia", listener);
                    alertDialogBuilder.d("Anuluj", null);
                    alertDialogBuilder.f();
                    return;
                }
                return;
        }
    }
}
