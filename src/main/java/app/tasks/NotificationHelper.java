package app.tasks;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import pl.sybebex.sartrack.ui.MainActivity;

public final class NotificationHelper {

    public static final NotificationHelper INSTANCE = new NotificationHelper();
    /**
     * Next notification id. It is incremented on every post, so each notification gets its own id
     * and none replaces an earlier one. It starts at 2000 again only with a new process.
     */
    public static int requestCode = 2000;

    public static void showNotification(Context context, String str, String str2, boolean z, Class cls) {
        PendingIntent activity;
        // On Android 13 (API 33) and later nothing is posted without the POST_NOTIFICATIONS grant.
        // Older versions post regardless.
        if (C.e_2.a(context, "android.permission.POST_NOTIFICATIONS") != 0 && Build.VERSION.SDK_INT >= 33) {
            return;
        }
        C.i builder = new C.i(context, "events");
        builder.r.icon = 2131165365;
        builder.e = C.i.b(str);
        builder.f = C.i.b(str2);
        E0.e_2 notificationStyle = new E0.e_2(1);
        notificationStyle.i = C.i.b(str2);
        builder.d(notificationStyle);
        // z picks the alarm variant: 2 and "alarm" instead of 1 and "msg".
        builder.i = z ? 2 : 1;
        builder.m = z ? "alarm" : "msg";
        builder.c(16, true);
        // The request code is the target class hash. All notifications opening the same class
        // therefore share one PendingIntent rather than getting one each.
        activity = PendingIntent.getActivity(context, cls.hashCode(), new Intent(context, cls).addFlags(536870912), 201326592);
        W2.h_2.d(activity, "getActivity(...)");
        builder.g = activity;
        Notification notificationBuild = builder.a();
        W2.h_2.d(notificationBuild, "build(...)");
        new C.q_2(context).a(requestCode++, notificationBuild);
    }

    public final void showAlarm(Context ctx, String title, String text) {
        W2.h_2.e(ctx, "ctx");
        W2.h_2.e(title, "title");
        W2.h_2.e(text, "text");
        showNotification(ctx, title, text, true, MainActivity.class);
    }

    public final void showMessage(Context ctx, String title, String text) {
        W2.h_2.e(ctx, "ctx");
        W2.h_2.e(title, "title");
        W2.h_2.e(text, "text");
        showNotification(ctx, title, text, false, MainActivity.class);
    }

    /**
     * Builds a notification on the "tracking" channel. This method does not post it.
     */
    public final Notification buildTrackingNotification(Context ctx, String text) {
        PendingIntent activity;
        W2.h_2.e(ctx, "ctx");
        W2.h_2.e(text, "text");
        C.i builder = new C.i(ctx, "tracking");
        builder.r.icon = 2131165365;
        builder.e = C.i.b(ctx.getString(2131820778));
        builder.f = C.i.b(text);
        builder.c(2, true);
        builder.c(8, true);
        builder.p = 1;
        // Same request code and intent as the alarm and message notifications, so they all share
        // one PendingIntent.
        activity = PendingIntent.getActivity(ctx, MainActivity.class.hashCode(), new Intent(ctx, MainActivity.class).addFlags(536870912), 201326592);
        W2.h_2.d(activity, "getActivity(...)");
        builder.g = activity;
        Notification notificationBuild = builder.a();
        W2.h_2.d(notificationBuild, "build(...)");
        return notificationBuild;
    }
}
