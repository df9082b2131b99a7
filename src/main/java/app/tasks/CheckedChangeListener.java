package app.tasks;

import android.content.Context;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import kotlin.jvm.functions.Function1;
import pl.sybebex.sartrack.ui.MapPackagesActivity;
import pl.sybebex.sartrack.ui.SettingsActivity;
import pl.sybebex.sartrack.ui.SoundSettingsActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class for several toggles. kind selects both the action and the type target is cast
 * to, so kind and target must be paired correctly.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                // The checked state is stored as prefer_offline in the maps preferences. apply
                // writes to disk asynchronously.
                ((MapPackagesActivity) target).getSharedPreferences("maps", 0).edit().putBoolean("prefer_offline", z).apply();
                break;
            case 1:
                // The state is boxed and handed to the callback unchanged.
                Boolean checked = z;
                ((Function1) target).invoke(checked);
                break;
            case 2:
                Context context = (SoundSettingsActivity) target;
                Intrinsics.checkNotNullParameter(context, "ctx");
                context.getSharedPreferences("sounds", 0).edit().putBoolean("vibration", z).apply();
                break;
        }
    }
}
