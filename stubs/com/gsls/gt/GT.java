// A small working replacement for the GT utility library (not served by any registry): the log
// calls write to android.util.Log, GT_Notification builds and posts real notifications.
package com.gsls.gt;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class GT {
    public static void log(String msg, String tag) {
        Log.d(tag, msg);
    }

    public static void logs(String msg, String tag) {
        Log.i(tag, msg);
    }

    public static void logt(String msg, String tag) {
        Log.i(tag, msg);
    }

    public static class GT_Notification {
        /** largeIcon: a drawable resource id, or -1 for none. */
        public static NotificationCompat.Builder createNotificationForNormal(Context context, int smallIcon, int largeIcon,
                String title, String content, boolean autoCancel, boolean defaults, Intent intent, long when,
                boolean onlyAlertOnce, int channelId) {
            Bitmap bitmap = largeIcon == -1 ? null : BitmapFactory.decodeResource(context.getResources(), largeIcon);
            return createNotificationForNormal(context, smallIcon, bitmap, title, content, autoCancel, defaults,
                    intent, when, onlyAlertOnce, channelId);
        }

        /**
         * Builds a notification on channel String.valueOf(channelId), made when missing; a tap
         * opens intent. when: milliseconds from now that the notification shows as its time.
         */
        public static NotificationCompat.Builder createNotificationForNormal(Context context, int smallIcon, Bitmap largeIcon,
                String title, String content, boolean autoCancel, boolean defaults, Intent intent, long when,
                boolean onlyAlertOnce, int channelId) {
            String channel = String.valueOf(channelId);
            NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
                    channel, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(channel).build());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, channelId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(autoCancel)
                    .setOnlyAlertOnce(onlyAlertOnce)
                    .setWhen(System.currentTimeMillis() + when)
                    .setContentIntent(pendingIntent);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            if (defaults) {
                builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            }
            return builder;
        }

        public static void startNotification(NotificationCompat.Builder builder, int id) {
            NotificationManagerCompat.from(builder.mContext).notify(id, builder.build());
        }
    }
}
