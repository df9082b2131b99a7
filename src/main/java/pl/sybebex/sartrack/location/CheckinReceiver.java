/*
 * Passes the receiving context to CheckinManager.onCheckinAnswered when the broadcast action is
 * pl.sybebex.sartrack.CHECKIN_OK, and ignores every other action.
 */
package pl.sybebex.sartrack.location;

import app.checkin.CheckinManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CheckinReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      if ("pl.sybebex.sartrack.CHECKIN_OK".equals(intent.getAction())) {
         CheckinManager.onCheckinAnswered(context);
      }

   }
}
