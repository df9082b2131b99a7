package app.tasks;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.EditText;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.osmdroid.util.GeoPoint;
import pl.sybebex.sartrack.databinding.JoinActivityBinding;
import pl.sybebex.sartrack.data.remote.MapLayerDto;
import pl.sybebex.sartrack.ui.JoinActivity;
import pl.sybebex.sartrack.ui.MainActivity;
import prefs.ListsKt;
import sound.SoundPlayer;

/**
 * The meaning of arg1 to arg3 depends on kind, and a mismatch fails with ClassCastException. Kind
 * 0 takes JoinActivity, the EditText to saveTeamName and the EditText passed to submitJoin. Kind 1
 * takes MainActivity and two Doubles. Any other kind takes SharedPreferences, a List of
 * MapLayerDto and MainActivity.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final int kind;

    public DialogClickListener(Object obj, Object obj2, Object obj3, int i2) {
        this.kind = i2;
        this.arg1 = obj;
        this.arg2 = obj2;
        this.arg3 = obj3;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        switch (kind) {
            case 0:
                String string = ((EditText) arg2).getText().toString();
                JoinActivity activity = (JoinActivity) arg1;
                // The entry is stored before the join is submitted.
                ListsKt.saveTeamName(activity, string);
                JoinActivityBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activity.submitJoin(StringsKt.trim(String.valueOf(binding.serverInput.getText())).toString(), ((EditText) arg3).getText().toString());
                return;
            case 1:
                MainActivity activity2 = (MainActivity) arg1;
                // Null Doubles would fail on unboxing below.
                Double d2 = (Double) arg2;
                Double d3 = (Double) arg3;
                SoundPlayer.repeatingSound = null;
                // The target is labelled "Remiza" and the map switches to following it.
                activity2.setTarget(new GeoPoint(d2.doubleValue(), d3.doubleValue()), "Remiza");
                activity2.mapFollowing = true;
                return;
            default:
                SharedPreferences sharedPreferences = (SharedPreferences) arg1;
                // i2 is the clicked item index and must be within the range of arg2.
                String id2 = ((MapLayerDto) ((List) arg2).get(i2)).getId();
                SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                editorEdit.putString("layer", id2);
                // apply() updates the in-memory preferences at once, so configureMapSource already
                // sees the new layer id before the disk write finishes.
                editorEdit.apply();
                ((MainActivity) arg3).configureMapSource();
                dialogInterface.dismiss();
                return;
        }
    }
}
