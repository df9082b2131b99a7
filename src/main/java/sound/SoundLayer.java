/*
 * shouldPlay is the check to call. It reads the session's config through isForced, and the stored
 * switch through isEnabled, only for switchable types, because || stops at the first true. The
 * forced flag is also consulted before the preferences.
 */
package sound;

import android.content.Context;

import pl.sybebex.sartrack.SarApp;
import pl.sybebex.sartrack.data.remote.DeviceContext;

/**
 * Decides which sounds play. The coordinator can force every sound for an operation
 * (config force_sounds); otherwise each user-controllable type has its own switch in the "sounds"
 * preferences (on until switched off), and the other types always play.
 */
public final class SoundLayer {

    /**
     * A device that has not joined has no context, so nothing is forced. Boolean.TRUE.equals makes
     * a null force_sounds count as off.
     */
    public static boolean isForced(Context context) {
        DeviceContext deviceContext = ((SarApp) context.getApplicationContext()).session.deviceContext();
        return deviceContext != null && Boolean.TRUE.equals(deviceContext.getConfig().getForceSounds());
    }

    public static boolean isEnabled(Context context, SoundType type) {
        return context.getSharedPreferences("sounds", Context.MODE_PRIVATE).getBoolean(type.name(), true);
    }

    public static boolean shouldPlay(Context context, SoundType type) {
        return !type.userControllable || isForced(context) || isEnabled(context, type);
    }
}
