package app.sync;

import sound.SoundType;

public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$sound$SoundType;

    static {
        // Maps enum ordinals to case numbers. Only SYNC_ALERT maps to 1; every other constant
        // stays 0.
        int[] mapping = new int[SoundType.values().length];
        try {
            mapping[SoundType.SYNC_ALERT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // tolerate a constant missing from the enum at runtime
        }
        $SwitchMap$sound$SoundType = mapping;
    }
}
