/*
 * Shows the alarm notification with fixed Polish title and text, then plays SoundType.SOS through
 * SoundPlayer only when silent is false.
 */
package app.notifications

import android.content.Context
import app.tasks.NotificationHelper
import sound.SoundPlayer
import sound.SoundType

/** Reminds of an own SOS the coordinator has not taken yet: the alarm notification and, unless silent, the SOS sound. */
fun notifySos(ctx: Context, silent: Boolean) {
    NotificationHelper.showAlarm(ctx, "SOS wysłany", "Oczekuje na przyjęcie przez koordynatora. Użyj też radia!")
    if (!silent) SoundPlayer.play(15_000L, SoundType.SOS, ctx)
}
