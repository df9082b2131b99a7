package pl.sybebex.sartrack.location;

import app.checkin.CheckinManager;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CheckinReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(intent, "intent");
      // Only the check-in confirmation action is handled; every other intent is ignored.
      if (Intrinsics.areEqual(intent.getAction(), "pl.sybebex.sartrack.CHECKIN_OK")) {
         CheckinManager.onCheckinAnswered(context);
      }

   }
}
