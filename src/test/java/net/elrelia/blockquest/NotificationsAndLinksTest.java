/*
 * Robolectric tests of the script messages for local notifications, opening and sharing URLs and
 * leaving the game, and of the backup agent named in the manifest. Each test starts AppActivity
 * through Script and checks what the platform shadows recorded. These records are scheduled
 * alarms, posted notifications, started intents, the task moved to the back, and the file that the
 * backup agent's helper covers.
 */
package net.elrelia.blockquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndLinksTest {

    private static ShadowAlarmManager alarms(Context context) {
        // The shadow records alarms for inspection and fires them only when a test asks.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void scheduledNotificationReplacesItsAlarmAndFiresANotification() throws Exception {
        Activity activity = Script.start();
        Script.send("ScheduleLocalNotification", "{\"key\":\"daily\",\"notificationCode\":7,\"message\":\"Old\",\"fireTime\":1900000000}");
        // Scheduling the same key twice must keep one alarm, at the later fireTime and message.
        Script.send("ScheduleLocalNotification", "{\"key\":\"daily\",\"notificationCode\":7,\"message\":\"Come back\",\"fireTime\":2000000000}");

        ShadowAlarmManager alarmManager = alarms(activity);
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // fireTime is in seconds and the trigger in milliseconds: 2000000000 s becomes
        // 2000000000000 ms.
        assertEquals(2000000000000L, alarm.getTriggerAtMs());

        // Firing by hand and then idling the main looper lets the delivered alarm post its
        // notification.
        alarmManager.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notificationCode, 7, is the id the notification is posted under.
        Notification notification = shadowOf(manager).getNotification(7);
        // The notification's channel must be registered with the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Block Quest", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.icon);
        // The notification's tap intent targets AppActivity.
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unscheduleCancelsTheAlarm() throws Exception {
        Activity activity = Script.start();
        Script.send("ScheduleLocalNotification", "{\"key\":\"daily\",\"notificationCode\":7,\"message\":\"Hi\",\"fireTime\":2000000000}");
        // Unscheduling names only the notificationCode, not the key.
        Script.send("UnscheduleLocalNotification", "{\"notificationCode\":7}");
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
    }

    @Test
    public void openUrlViewsTheUrlAndAMissingUrlIsOnlyLogged() throws Exception {
        Activity activity = Script.start();
        Script.send("OpenUrl", "{}");
        // An OpenUrl with no url must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Script.send("OpenUrl", "{\"url\":\"https://example.org/news\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/news"), intent.getData());
    }

    @Test
    public void shareUrlOffersAChooserForPlainText() throws Exception {
        Activity activity = Script.start();
        Script.send("ShareUrl", "{\"url\":\"https://example.org/invite\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The ACTION_SEND intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.org/invite", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void finishActivityMovesTheTaskToTheBack() throws Exception {
        Activity activity = Script.start();
        Script.send("FinishActivity", "{}");
        // FinishActivity is expected to move the task to the back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backupAgentOfTheManifestBacksUpTheUserData() throws Exception {
        Activity activity = Script.start();
        // The manifest must name this BackupAgent as the application's backup agent.
        assertEquals(BackupAgent.class.getName(), activity.getApplicationInfo().backupAgentName);

        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        // The dispatcher's helpers and the helper's files are read by reflection from their
        // fields.
        Map<String, ?> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        // The helper under key blockbros.userdata must cover the app's jsb.sqlite database.
        Object helper = helpers.get("blockbros.userdata");
        String[] files = ReflectionHelpers.getField(helper, "mFiles");
        File filesDir = ReflectionHelpers.getField(helper, "mFilesDir");
        // Both sides are made canonical, so paths that differ only in form, such as through "..",
        // still match.
        assertEquals(agent.getDatabasePath("jsb.sqlite").getCanonicalFile(), new File(filesDir, files[0]).getCanonicalFile());
    }
}
