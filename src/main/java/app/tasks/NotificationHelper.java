/*
 * Builds and posts notifications on two channels: "events" for one-off alarms and messages, and
 * "tracking" for the ongoing tracking notification. showAlarm and showMessage both go through
 * showNotification with MainActivity as the tap target and differ only in the alarm flag. Each
 * posted event takes the next id from a shared static counter, so a new event does not replace an
 * earlier one. buildTrackingNotification only returns the Notification, and its caller posts it.
 */
package app.tasks;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import pl.sybebex.sartrack.R;
import pl.sybebex.sartrack.ui.MainActivity;

public final class NotificationHelper {

    public static final NotificationHelper INSTANCE = new NotificationHelper();
    /**
     * Starts at 2000 in each process and goes up by one per posted event. It is never reset while
     * the process lives.
     */
    public static int nextNotificationId = 2000;

    public static void showNotification(Context context, String title, String text, boolean alarm, Class activityClass) {
        PendingIntent contentIntent;
        // The early return needs both a missing permission and API 33 or later. On older versions
        // the notification is posted whatever the check says.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "events");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(title);
        builder.setContentText(text);
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.bigText(text);
        builder.setStyle(notificationStyle);
        // alarm picks the alarm variant: maximum priority and the alarm category instead of high
        // priority and the message category.
        builder.setPriority(alarm ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(alarm ? NotificationCompat.CATEGORY_ALARM : NotificationCompat.CATEGORY_MESSAGE);
        builder.setAutoCancel(true);
        // The request code is the target class's hashCode, so every notification that opens the
        // same class shares one PendingIntent. FLAG_SINGLE_TOP reuses an activity already on top
        // instead of stacking a new one.
        contentIntent = PendingIntent.getActivity(context, activityClass.hashCode(), new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        // Post-increment: the first event gets id 2000, the next 2001.
        NotificationManagerCompat.from(context).notify(nextNotificationId++, notification);
    }

    public static void showAlarm(Context ctx, String title, String text) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(text, "text");
        // Alarm variant: the alarm flag is true.
        showNotification(ctx, title, text, true, MainActivity.class);
    }

    public static void showMessage(Context ctx, String title, String text) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(text, "text");
        // Message variant: the alarm flag is false.
        showNotification(ctx, title, text, false, MainActivity.class);
    }

    public static Notification buildTrackingNotification(Context ctx, String text) {
        PendingIntent contentIntent;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(text, "text");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "tracking");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(ctx.getString(R.string.tracking_title));
        builder.setContentText(text);
        // Ongoing keeps the notification from being swiped away. Only-alert-once means a re-post
        // that updates the text does not sound or vibrate again while it is still shown.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        // Public visibility shows the full text on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // It uses the same request code and target as event notifications that open MainActivity,
        // so they share one PendingIntent.
        contentIntent = PendingIntent.getActivity(ctx, MainActivity.class.hashCode(), new Intent(ctx, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        return notification;
    }
}
