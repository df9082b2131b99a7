package app.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import app.registry.AppContainer;
import pl.sybebex.sartrack.ui.MainActivity;

/**
 * What argument holds depends on action. Action 0 expects the identifier String, 1 the list of
 * status values, and others the note EditText. A mismatched argument fails at the cast.
 */
public final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog this listener serves.
    public final int action;
    public final MainActivity activity;
    public final Object argument;

    public ChoiceDialogClickListener(MainActivity mainActivity, Object obj, int i) {
        this.action = i;
        this.activity = mainActivity;
        this.argument = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                List list = MainActivity.mapLayers;
                Object obj = this.argument;
                // Shares a plain text invitation that carries the identifier and the server's
                // /install address.
                Intent type = new Intent("android.intent.action.SEND").setType("text/plain");
                String serverUrl = ((AppContainer) mainActivity.getContainer().value).getServerUrl();
                mainActivity.startActivity(type.putExtra("android.intent.extra.TEXT", "Akcja poszukiwawcza SAR TRACK – identyfikator: " + ((String) obj) + ". Zainstaluj aplikację: " + serverUrl + "/install i wybierz „Dołącz do akcji spontanicznej”."));
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                List list2 = MainActivity.mapLayers;
                // The clicked index i is passed to SelectValueTask together with the list it
                // indexes.
                e3.u_2.p(androidx.lifecycle.P_2.e(mainActivity2), null, null, new SelectValueTask(mainActivity2, (List) this.argument, i, null), 3);
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                List list3 = MainActivity.mapLayers;
                e3.u_2.p(androidx.lifecycle.P_2.e(mainActivity3), null, null, new SubmitReportTask(mainActivity3, (EditText) this.argument, null), 3);
                return;
        }
    }
}
