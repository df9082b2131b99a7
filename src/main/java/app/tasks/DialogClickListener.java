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

    public DialogClickListener(Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                String teamName = ((EditText) arg2).getText().toString();
                JoinActivity activity = (JoinActivity) arg1;
                // The entry is stored before the join is submitted.
                ListsKt.saveTeamName(activity, teamName);
                JoinActivityBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activity.submitJoin(StringsKt.trim(String.valueOf(binding.serverInput.getText())).toString(), ((EditText) arg3).getText().toString());
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) arg1;
                // Null Doubles would fail on unboxing below.
                Double latitude = (Double) arg2;
                Double longitude = (Double) arg3;
                SoundPlayer.repeatingSound = null;
                // The target is labelled "Remiza" and the map switches to following it.
                mainActivity.setTarget(new GeoPoint(latitude.doubleValue(), longitude.doubleValue()), "Remiza");
                mainActivity.mapFollowing = true;
                return;
            default:
                SharedPreferences sharedPreferences = (SharedPreferences) arg1;
                // which is the clicked item index and must be within the range of arg2.
                String layerId = ((MapLayerDto) ((List) arg2).get(which)).getId();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("layer", layerId);
                // apply() updates the in-memory preferences at once, so configureMapSource already
                // sees the new layer id before the disk write finishes.
                editor.apply();
                ((MainActivity) arg3).configureMapSource();
                dialog.dismiss();
                return;
        }
    }
}
