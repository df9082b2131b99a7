package app.tasks;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.List;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import pl.sybebex.sartrack.ui.SettingsActivity;
import prefs.ListsKt;

public final class SaveTeamTypeListener implements View.OnClickListener {

    public final Spinner spinner;
    public final SettingsActivity activity;
    public final EditText nameInput;
    public final boolean notifyUser;
    public final List teamTypes;

    public SaveTeamTypeListener(Spinner spinner, SettingsActivity settingsActivity, EditText editText, boolean z, List list) {
        this.spinner = spinner;
        this.activity = settingsActivity;
        this.nameInput = editText;
        this.notifyUser = z;
        this.teamTypes = list;
    }

    @Override
    public final void onClick(View view) {
        int selectedItemPosition = this.spinner.getSelectedItemPosition();
        Integer numValueOf = Integer.valueOf(selectedItemPosition);
        // Position 0 means no team type. Position n maps to teamTypes.get(n - 1), so 3 gives index
        // 2, and that entry's g is the stored String.
        if (selectedItemPosition <= 0) {
            numValueOf = null;
        }
        String str = numValueOf != null ? (String) ((Pair) this.teamTypes.get(numValueOf.intValue() - 1)).getFirst() : null;
        EditText editText = this.nameInput;
        String string = editText.getText().toString();
        SettingsActivity activity = this.activity;
        ListsKt.saveTeamName(activity, string);
        SharedPreferences.Editor editorEdit = activity.getSharedPreferences("app_settings", 0).edit();
        // A null type removes the "team_type" key, because putString with null acts as remove.
        editorEdit.putString("team_type", str);
        editorEdit.apply();
        // When notifyUser is false, only the "Zapisano" toast confirms the save. When true,
        // SettingsSendTask starts with the name field and type instead, and no toast is shown
        // here.
        if (!this.notifyUser) {
            Toast.makeText(activity, "Zapisano", 0).show();
        } else {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsSendTask(activity, editText, str));
        }
    }
}
