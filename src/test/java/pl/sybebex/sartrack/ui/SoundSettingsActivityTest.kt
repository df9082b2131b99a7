/*
 * Tests the sound settings screen by what its controls change: the sounds preferences, the PCM
 * clips SoundPlayer writes to an AudioTrack, and the Vibrator shadow. PcmAudioTrack records each
 * clip's sample count, and nextPlayed polls that list. A sound is identified by matching its count
 * with what buildSamples gives for a type, so two types with equally long clips could not be told
 * apart.
 */
package pl.sybebex.sartrack.ui

import android.media.AudioTrack
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.descendants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import sound.SoundPlayer
import sound.SoundType
import testsupport.FreshApp
import testsupport.app
import testsupport.joinStub
import java.util.Collections

/** Records the length of each 16-bit clip written to an AudioTrack (what TonePlayer plays). */
@Implements(AudioTrack::class)
class PcmAudioTrack : ShadowAudioTrack() {
    /**
     * Plays nothing: it reports the whole size as written and appends that size to played.
     */
    @Implementation
    protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int = size.also { played.add(it) }

    /**
     * Static and synchronized, so it is shared by the tests in this JVM and can be written from
     * the playing thread; the volume test clears it first.
     */
    companion object { val played: MutableList<Int> = Collections.synchronizedList(ArrayList()) }
}

/** J21: the sound settings screen and what its switches change. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PcmAudioTrack::class])
class SoundSettingsActivityTest {
    @get:Rule val fresh = FreshApp()

    private fun open() = Robolectric.buildActivity(SoundSettingsActivity::class.java).setup().get()
    private inline fun <reified V> SoundSettingsActivity.views() = (window.decorView as ViewGroup).descendants.filterIsInstance<V>().toList()
    /**
     * The first CompoundButton is the vibration switch; the rest are one per SoundType, in enum
     * order.
     */
    private fun SoundSettingsActivity.switches() = views<CompoundButton>().drop(1)

    /** The clip length of the next sound played; [SoundPlayer.buildSamples] gives the one of each type. */
    private fun nextPlayed(): Int {
        // Up to 300 polls of 10 ms, about 3 s; the oldest clip is taken, so sounds are matched in
        // the order they played.
        repeat(300) { if (PcmAudioTrack.played.isNotEmpty()) return PcmAudioTrack.played.removeAt(0); Thread.sleep(10) }
        throw AssertionError("nothing played")
    }

    private fun clip(type: SoundType) = SoundPlayer.buildSamples(type.tones).size

    @Test
    fun j21VolumeVibrationAndOneSwitchAndTestButtonPerType() {
        PcmAudioTrack.played.clear()
        val s = open()
        val seek = s.views<SeekBar>().single()
        assertEquals(90, seek.progress)
        // A tap at a quarter of the bar: saved as it moves, previewed on release.
        val x = seek.width / 4f
        val t = SystemClock.uptimeMillis()
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5f, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5f, 0))
        assertTrue(seek.progress in 10..40)
        // Saved as a fraction: progress 25 is stored as 0.25.
        assertEquals(seek.progress / 100f, app.getSharedPreferences("sounds", 0).getFloat("volume", 0f))
        assertEquals(clip(SoundType.MESSAGE), nextPlayed())

        // One row per type, "(zawsze)" ones locked on; ▶ plays that row's sound.
        val switches = s.switches()
        // Types the user cannot control carry the (zawsze) suffix and are disabled; every switch
        // starts on.
        assertEquals(SoundType.values().map { it.label + if (it.userControllable) "" else " (zawsze)" }, switches.map { it.text.toString() })
        assertEquals(SoundType.values().map { it.userControllable }, switches.map { it.isEnabled })
        assertTrue(switches.all { it.isChecked })
        for (type in listOf(SoundType.ASSIGNMENT, SoundType.SOS)) {
            ((switches[type.ordinal].parent as ViewGroup).getChildAt(1) as Button).performClick()
            assertEquals(clip(type), nextPlayed())
        }
        switches[SoundType.GPS_LOST.ordinal].performClick()
        // The switch is stored under the type's enum name.
        assertFalse(app.getSharedPreferences("sounds", 0).getBoolean("GPS_LOST", true))

        // Vibration off: sounds still play, without vibrating.
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        // Clicked twice: vibration off, then on again.
        s.views<CompoundButton>().first().performClick()
        SoundPlayer.play(0L, SoundType.CONFIRM, app)
        assertFalse(vibrator.isVibrating)
        s.views<CompoundButton>().first().performClick()
        SoundPlayer.play(0L, SoundType.CONFIRM, app)
        assertTrue(vibrator.isVibrating)
    }

    @Test
    fun j21ForcedSoundsShowTheNoticeAndLockEverySwitch() {
        val ctx = app.joinStub(qr = true)
        // A copy of the joined context with forceSounds set, saved as if the server's config
        // required sounds.
        app.session.saveContext(ctx.copy(config = ctx.config.copy(forceSounds = true)))
        val s = open()
        assertTrue(s.views<TextView>().any { it.text == "Koordynator wymusił dźwięki dla tej akcji – wszystkie sygnały są włączone." })
        // With sounds forced, even the switches of user-controllable types are disabled.
        assertTrue(s.switches().none { it.isEnabled })
    }
}
