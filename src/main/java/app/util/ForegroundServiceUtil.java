/*
 * Moves a Service into and out of the foreground. startForegroundNotification creates a
 * high-importance notification channel, builds a notification whose content intent is an
 * ACTION_MAIN intent limited to the app's package, and calls startForeground; stopForegroundCompat
 * undoes this and removes the notification.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import logging.Logger2;

public class ForegroundServiceUtil {
    /**
     * Both branches leave the foreground and remove the notification; STOP_FOREGROUND_REMOVE
     * exists only from N, so older versions use the boolean overload.
     */
    public static void stopForegroundCompat(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            service.stopForeground(true);
        }
    }

    /**
     * Does nothing below Android O, which has no notification channels, so the service is never
     * made foreground there. The channel takes smallIconLabelId's string as its name, and the
     * title is largeIconId's string formatted with that same string as its argument.
     */
    public static void startForegroundNotification(
        Service service,
        @StringRes int smallIconLabelId,
        @StringRes int largeIconId,
        @DrawableRes int smallIconId) {
        boolean hasO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (!hasO) {
            Logger2.INSTANCE.i("tag", "UCForegroundService !versionVersion.hasO return");
            return;
        }
        NotificationChannel notificationChannel =
            new NotificationChannel(
                "FloatWindow Foreground Service",
                service.getString(smallIconLabelId),
                NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager =
            (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
        int pendingFlags;
        Intent notificationIntent = new Intent();
        notificationIntent.setPackage(service.getPackageName());
        notificationIntent.setAction(Intent.ACTION_MAIN);
        PendingIntent pendingIntent;

        // From S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is set in both
        // branches; before S, FLAG_CANCEL_CURRENT also replaces any earlier PendingIntent with the
        // same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags =
                PendingIntent.FLAG_IMMUTABLE;
            pendingIntent =
                PendingIntent.getActivities(
                    service,
                    100,
                    new Intent[]{notificationIntent},
                    pendingFlags);
        } else {
            pendingFlags =
                PendingIntent.FLAG_CANCEL_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE;
            pendingIntent =
                PendingIntent.getActivities(
                    service,
                    100,
                    new Intent[]{notificationIntent},
                    pendingFlags);
        }

        Notification notification =
            new Notification.Builder(service, "FloatWindow Foreground Service")
                .setContentTitle(
                    service.getString(largeIconId, service.getString(smallIconLabelId)))
                .setSmallIcon(smallIconId)
                .setContentIntent(pendingIntent)
                .setChannelId("FloatWindow Foreground Service")
                .build();
        // From Q the media playback foreground type is passed; any exception from startForeground
        // is logged and not rethrown, leaving the service in the background.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(
                    65536,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                service.startForeground(65536, notification);
            }
            Logger2.INSTANCE.i("ForegroundServiceUtil", "startForeground");
        } catch (Exception e) {
            Logger2.INSTANCE.e("ForegroundServiceUtil", "startForeGroundInternal", e);
        }
    }
}
