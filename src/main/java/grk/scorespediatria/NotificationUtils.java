/*
 * Registers the app's notification channel whenever it is constructed and returns builders bound
 * to that channel, which the caller posts.
 */
package grk.scorespediatria;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.Html;

/**
 * Notification channel of the app (Android O and later) and the builder of the alarm
 * notification that AlarmaReceiver posts. The texts come as HTML.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationUtils extends ContextWrapper {

    /**
     * The channel and every builder use this id, so they must match for the notifications to show
     * under it.
     */
    public static final String CHANNEL_ID = "grk.scorespediatria.scores";
    private NotificationManager mManager;

    /**
     * Needs API 26 or later, since it builds a NotificationChannel; re-creating an existing
     * channel leaves the user's settings for it in place.
     */
    public NotificationUtils(Context base) {
        super(base);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                base.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);
        getManager().createNotificationChannel(channel);
    }

    /**
     * Looks up the system service on first use and reuses it afterwards.
     */
    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public Notification.Builder getAndroidChannelNotificationAlarm(String title, String text, String line,
                                                                   String summary, PendingIntent pendingIntent) {
        // Each text is parsed as legacy-mode HTML; the InboxStyle shows one line and a summary,
        // and auto-cancel removes the notification once tapped.
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY))
                .setContentText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY))
                .setStyle(new Notification.InboxStyle()
                        .addLine(Html.fromHtml(line, Html.FROM_HTML_MODE_LEGACY))
                        .setSummaryText(Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY)))
                .setSmallIcon(R.mipmap.ic_alarm)
                .setColor(getColor(R.color.colorPrimary))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }
}
