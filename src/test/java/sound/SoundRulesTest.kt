/*
 * Checks SoundPlayer's decision whether a type plays, seen as whether play puts the type into
 * lastPlayedAt. MESSAGE and SOS are switched off in preferences. forceSounds in the saved
 * DeviceConfig overrides those switches, and types the user cannot control play anyway.
 */
package sound

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.sybebex.sartrack.data.remote.DeviceConfig
import pl.sybebex.sartrack.data.remote.DeviceContext
import pl.sybebex.sartrack.data.remote.OperationDto
import pl.sybebex.sartrack.data.remote.TeamDto
import testsupport.app

@RunWith(RobolectricTestRunner::class)
class SoundRulesTest {

    /**
     * Cleared first, so an entry can only come from this call.
     */
    private fun played(type: SoundType): Boolean {
        SoundPlayer.lastPlayedAt.clear()
        SoundPlayer.play(0L, type, app)
        return SoundPlayer.lastPlayedAt.containsKey(type)
    }

    /**
     * Saves a context directly instead of joining a server; only forceSounds differs between
     * calls.
     */
    private fun joinWith(forceSounds: Boolean) = app.session.saveContext(
        DeviceContext(
            OperationDto(7, "12/2026", "Poszukiwania", "active", null, null, null, null, null),
            TeamDto(3, "K1", "Burek", "#e53935", "in_field", emptyList()),
            null, "team", emptyList(),
            DeviceConfig(tileUrl = null, tileAttribution = null, forceSounds = forceSounds),
            0L, mapPackages = emptyList(),
        )
    )

    @Before
    fun switchOffMessageAndSos() {
        // As the sound settings switches store it.
        app.getSharedPreferences("sounds", 0).edit().putBoolean("MESSAGE", false).putBoolean("SOS", false).apply()
    }

    @Test
    fun aSwitchedOffTypeIsSilentUnlessTheCoordinatorForcesSounds() {
        joinWith(forceSounds = false)
        assertFalse(played(SoundType.MESSAGE))
        // A type that is not switched off still plays.
        assertTrue(played(SoundType.TEAM_MESSAGE))

        joinWith(forceSounds = true)
        assertTrue(played(SoundType.MESSAGE))
    }

    @Test
    fun typesTheUserCannotControlAlwaysPlay() {
        joinWith(forceSounds = false)
        assertTrue(played(SoundType.SOS))
    }
}
