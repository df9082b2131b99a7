package app.tasks;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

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
        if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != 0 && Build.VERSION.SDK_INT >= 33) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "events");
        builder.setSmallIcon(2131165365);
        builder.setContentTitle(str);
        builder.setContentText(str2);
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.bigText(str2);
        builder.setStyle(notificationStyle);
        // z picks the alarm variant: 2 and "alarm" instead of 1 and "msg".
        builder.setPriority(z ? 2 : 1);
        builder.setCategory(z ? "alarm" : "msg");
        builder.setAutoCancel(true);
        // The request code is the target class hash. All notifications opening the same class
        // therefore share one PendingIntent rather than getting one each.
        activity = PendingIntent.getActivity(context, cls.hashCode(), new Intent(context, cls).addFlags(536870912), 201326592);
        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
        builder.setContentIntent(activity);
        Notification notificationBuild = builder.build();
        Intrinsics.checkNotNullExpressionValue(notificationBuild, "build(...)");
        NotificationManagerCompat.from(context).notify(requestCode++, notificationBuild);
    }

    public static void showAlarm(Context ctx, String title, String text) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(text, "text");
        showNotification(ctx, title, text, true, MainActivity.class);
    }

    public static void showMessage(Context ctx, String title, String text) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(text, "text");
        showNotification(ctx, title, text, false, MainActivity.class);
    }

    /**
     * Builds a notification on the "tracking" channel. This method does not post it.
     */
    public static Notification buildTrackingNotification(Context ctx, String text) {
        PendingIntent activity;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(text, "text");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "tracking");
        builder.setSmallIcon(2131165365);
        builder.setContentTitle(ctx.getString(2131820778));
        builder.setContentText(text);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setVisibility(1);
        // Same request code and intent as the alarm and message notifications, so they all share
        // one PendingIntent.
        activity = PendingIntent.getActivity(ctx, MainActivity.class.hashCode(), new Intent(ctx, MainActivity.class).addFlags(536870912), 201326592);
        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
        builder.setContentIntent(activity);
        Notification notificationBuild = builder.build();
        Intrinsics.checkNotNullExpressionValue(notificationBuild, "build(...)");
        return notificationBuild;
    }
}
