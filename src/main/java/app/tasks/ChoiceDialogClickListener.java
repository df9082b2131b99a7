/*
 * Dialog click listener whose behaviour is chosen by an action code, with one untyped argument
 * whose real type depends on that code. Code 0 treats the argument as a String identifier and
 * opens the system share sheet. Code 1 treats it as a List of choices and starts SelectValueTask
 * with the clicked index. Any other code treats it as an EditText and starts
 * SpontaneousDisputeTask. Both tasks run in the activity's lifecycle scope.
 */
package app.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import pl.sybebex.sartrack.ui.MainActivity;

public final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog this listener serves.
    public final int action;
    public final MainActivity activity;
    /**
     * Cast in onClick to String, List or EditText according to action; a mismatched type throws
     * ClassCastException only when the dialog is clicked.
     */
    public final Object argument;

    public ChoiceDialogClickListener(MainActivity activity, Object argument, int action) {
        this.action = action;
        this.activity = activity;
        this.argument = argument;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                // Plain-text ACTION_SEND whose message embeds the identifier and the session's
                // server URL followed by /install.
                Intent shareIntent = new Intent("android.intent.action.SEND").setType("text/plain");
                String serverUrl = mainActivity.getRepo().session.serverUrl();
                mainActivity.startActivity(shareIntent.putExtra("android.intent.extra.TEXT", "Akcja poszukiwawcza SAR TRACK – identyfikator: " + ((String) this.argument) + ". Zainstaluj aplikację: " + serverUrl + "/install i wybierz „Dołącz do akcji spontanicznej”."));
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                // The clicked index is passed to SelectValueTask together with the list it
                // indexes.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SelectValueTask(mainActivity2, (List) this.argument, which));
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity3), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SpontaneousDisputeTask(mainActivity3, (EditText) this.argument));
                return;
        }
    }
}
