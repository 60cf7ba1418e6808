/*
 * Turns an alarm broadcast into a status-bar notification. It reads the id and message extras that
 * AppController's getPendingIntent stored in the intent and builds a notification in the
 * "notifications" channel, titled with the app name. It posts the notification under that id, so a
 * later alarm with the same id replaces the earlier one. Tapping it brings the game activity back
 * to the front.
 */
package net.elrelia.blockquest;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.cocos2dx.javascript.AppActivity;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0, so such alarms all share and overwrite the notification
        // posted under 0.
        int id = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        Intent intentToFire = new Intent(context, AppActivity.class);
        // REORDER_TO_FRONT brings an existing game activity forward instead of stacking a new
        // instance on top of it.
        intentToFire.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which is refreshed on each alarm.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // Since Android 8 a notification shows only in a channel; creating an existing one changes nothing.
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
                CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.app_name)).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(icon);
        builder.setTicker(message);
        // Tapping the notification dismisses it as well as opening the game.
        builder.setAutoCancel(true);
        // DEFAULT_ALL uses the system's default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingNotificationIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
