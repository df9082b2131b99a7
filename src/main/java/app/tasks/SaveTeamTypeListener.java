package app.tasks;

import android.content.Context;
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
    public final boolean joined;
    public final List teamTypes;

    public SaveTeamTypeListener(Spinner spinner, SettingsActivity activity, EditText nameInput, boolean joined, List teamTypes) {
        this.spinner = spinner;
        this.activity = activity;
        this.nameInput = nameInput;
        this.joined = joined;
        this.teamTypes = teamTypes;
    }

    @Override
    public final void onClick(View view) {
        int selectedItemPosition = this.spinner.getSelectedItemPosition();
        Integer typePosition = Integer.valueOf(selectedItemPosition);
        // Position 0 means no team type. Position n maps to teamTypes.get(n - 1), so 3 gives index
        // 2, and that entry's first is the stored String.
        if (selectedItemPosition <= 0) {
            typePosition = null;
        }
        String teamType = typePosition != null ? (String) ((Pair) this.teamTypes.get(typePosition.intValue() - 1)).getFirst() : null;
        EditText editText = this.nameInput;
        String teamName = editText.getText().toString();
        SettingsActivity activity = this.activity;
        ListsKt.saveTeamName(activity, teamName);
        SharedPreferences.Editor editor = activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit();
        // A null type removes the "team_type" key, because putString with null acts as remove.
        editor.putString("team_type", teamType);
        editor.apply();
        // When joined is false, only the "Zapisano" toast confirms the save. When true,
        // SettingsSendTask starts with the name field and type instead, and no toast is shown
        // here.
        if (!this.joined) {
            Toast.makeText(activity, "Zapisano", Toast.LENGTH_SHORT).show();
        } else {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsSendTask(activity, editText, teamType));
        }
    }
}
