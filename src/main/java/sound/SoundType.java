/*
 * Defines, for each event, a label, whether a user switch governs it, an alarm flag, a timing
 * array that begins with 0, and an ordered run of Tone values. Consumers read these public fields
 * directly. SoundLayer uses userControllable and name() to decide whether a type plays.
 */
package sound;

import java.util.Arrays;
import java.util.List;

/**
 * Every event sound of the app. name() is the key of the type's switch in the "sounds"
 * preferences, so the constant names are stored data. Types the user cannot switch off play
 * always; alarm types use the alarm stream.
 */
public enum SoundType {
    /**
     * Renaming or removing a constant orphans the switch stored under its old name in the "sounds"
     * preferences. A newly added switchable constant starts enabled, because isEnabled defaults to
     * true.
     */
    MESSAGE("Wiadomość ogólna", true, false, new long[]{0, 100, 80, 100},
            new Tone(880, 880, 120, 60), new Tone(1175, 1175, 160, 0)),
    TEAM_MESSAGE("Wiadomość do zespołu", true, false, new long[]{0, 100, 80, 100, 80, 100},
            new Tone(988, 988, 100, 50), new Tone(1319, 1319, 100, 50), new Tone(988, 988, 160, 0)),
    REMINDER("Przypomnienie o niepotwierdzonej wiadomości", true, false, new long[]{0, 120, 120, 120, 120, 120},
            new Tone(1319, 1319, 80, 120), new Tone(1319, 1319, 80, 0)),
    ASSIGNMENT("Nowe zadanie / przydział sektora", true, false, new long[]{0, 250, 120, 250},
            new Tone(523, 523, 140, 40), new Tone(659, 659, 140, 40), new Tone(784, 784, 260, 0)),
    RECALL("Powrót do bazy / koniec akcji", true, false, new long[]{0, 600},
            new Tone(784, 784, 200, 60), new Tone(659, 659, 200, 60), new Tone(523, 523, 360, 0)),
    STATUS_CHANGE("Zmiana statusu zespołu", true, false, new long[]{0, 70, 70, 70},
            new Tone(660, 660, 70, 50), new Tone(880, 880, 110, 0)),
    CONFIRM("Zgłoszenie zapisane", true, false, new long[]{0, 40},
            new Tone(1047, 1047, 90, 0)),
    /**
     * The timing array repeats a short–long–short shape. After the leading 0 come three 150s,
     * three 450s and three 150s, each separated by 100. The nine tones mirror it with length
     * arguments of 120 and 400.
     */
    SOS("SOS", false, true, new long[]{0, 150, 100, 150, 100, 150, 100, 450, 100, 450, 100, 450, 100, 150, 100, 150, 100, 150},
            new Tone(1400, 1400, 120, 90), new Tone(1400, 1400, 120, 90), new Tone(1400, 1400, 120, 90),
            new Tone(1400, 1400, 400, 90), new Tone(1400, 1400, 400, 90), new Tone(1400, 1400, 400, 90),
            new Tone(1400, 1400, 120, 90), new Tone(1400, 1400, 120, 90), new Tone(1400, 1400, 120, 0)),
    SOS_NEARBY("SOS zespołu w pobliżu", false, true, new long[]{0, 400, 200, 400, 200, 400},
            new Tone(700, 1400, 500, 80), new Tone(1400, 700, 500, 80), new Tone(700, 1400, 500, 0)),
    /**
     * The constants built with userControllable false are exactly the ones with alarm true: SOS,
     * SOS_NEARBY and the two check-in types. So every alarm plays whatever the user's switches or
     * the forced flag say.
     */
    CHECKIN_WARNING("Kontrola stanu – pytanie", false, true, new long[]{0, 300, 300, 300},
            new Tone(1100, 1100, 250, 250), new Tone(1100, 1100, 250, 0)),
    // Played when the check-in is answered: a short acknowledgement.
    CHECKIN_PROMPT("Kontrola stanu – potwierdzenie", false, true, new long[]{0, 80},
            new Tone(700, 700, 90, 40), new Tone(1050, 1050, 220, 0)),
    OUT_OF_SECTOR("Wyjście poza sektor", true, false, new long[]{0, 500, 150, 200},
            new Tone(900, 600, 350, 80), new Tone(900, 600, 350, 0)),
    BACK_IN_SECTOR("Powrót do sektora", true, false, new long[]{0, 200},
            new Tone(600, 900, 250, 0)),
    APPROACHING("Zbliżanie się do celu", true, false, new long[]{0, 150, 250, 150},
            new Tone(784, 784, 100, 200), new Tone(784, 784, 100, 0)),
    ARRIVED("Dotarcie do celu", true, false, new long[]{0, 200, 100, 200, 100, 400},
            new Tone(523, 523, 120, 30), new Tone(659, 659, 120, 30), new Tone(784, 784, 120, 30), new Tone(1047, 1047, 350, 0)),
    LOW_BATTERY("Niski poziom baterii", true, false, new long[]{0, 150, 150, 150, 150, 150},
            new Tone(440, 440, 150, 100), new Tone(392, 392, 150, 100), new Tone(349, 349, 300, 0)),
    GPS_LOST("Utrata sygnału GPS", true, false, new long[]{0, 700},
            new Tone(1000, 400, 700, 0)),
    GPS_RESTORED("Sygnał GPS przywrócony", true, false, new long[]{0, 120, 100, 120},
            new Tone(400, 1000, 400, 0)),
    OFFLINE("Brak łączności z serwerem", true, false, new long[]{0, 300, 200, 300},
            new Tone(500, 500, 200, 150), new Tone(350, 350, 400, 0)),
    ONLINE("Łączność przywrócona", true, false, new long[]{0, 60, 60, 60},
            new Tone(350, 350, 150, 60), new Tone(500, 500, 200, 0));

    public final String label;
    public final boolean userControllable;
    public final boolean alarm;
    public final long[] pattern;
    public final List<Tone> tones;

    /**
     * Varargs collect the tones in declaration order. Arrays.asList wraps that array in a
     * fixed-size list, so set works but add or remove throws UnsupportedOperationException. The
     * pattern array is stored as passed, not copied.
     */
    SoundType(String label, boolean userControllable, boolean alarm, long[] pattern, Tone... tones) {
        this.label = label;
        this.userControllable = userControllable;
        this.alarm = alarm;
        this.pattern = pattern;
        this.tones = Arrays.asList(tones);
    }
}
