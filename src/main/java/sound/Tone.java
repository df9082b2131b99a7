/*
 * Immutable description of one tone: a frequency sweep from fromHz to toHz lasting durationMs,
 * then gapMs of silence. buildSamples reads it when it synthesizes a sound.
 */
package sound;

public final class Tone {
    /**
     * Length of the audible part in milliseconds. At 22050 Hz, 100 ms gives 2205 samples.
     */
    public final int durationMs;
    public final int fromHz;
    /**
     * Silence after the tone in milliseconds, counted in the buffer size but left as zero samples.
     */
    public final int gapMs;
    public final int toHz;

    public Tone(int fromHz, int toHz, int durationMs, int gapMs) {
        this.fromHz = fromHz;
        this.toHz = toHz;
        this.durationMs = durationMs;
        this.gapMs = gapMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Tone)) {
            return false;
        }
        Tone tone = (Tone) obj;
        if (this.fromHz != tone.fromHz) {
            return false;
        }
        if (this.toHz != tone.toHz) {
            return false;
        }
        if (this.durationMs != tone.durationMs) {
            return false;
        }
        return this.gapMs == tone.gapMs;
    }

    @Override
    public final int hashCode() {
        // Folds fromHz, toHz, durationMs and gapMs with multiplier 31, in the same order equals
        // compares them.
        return Integer.hashCode(this.gapMs) + (Integer.hashCode(this.durationMs) + (Integer.hashCode(this.toHz) + Integer.hashCode(this.fromHz) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Tone(fromHz=");
        sb.append(this.fromHz);
        sb.append(", toHz=");
        sb.append(this.toHz);
        // durationMs is printed under the label "ms". Tone(440, 880, 200, 50) prints
        // "Tone(fromHz=440, toHz=880, ms=200, gapMs=50)".
        sb.append(", ms=");
        sb.append(this.durationMs);
        sb.append(", gapMs=");
        return sb.append(this.gapMs).append(")").toString();
    }
}
