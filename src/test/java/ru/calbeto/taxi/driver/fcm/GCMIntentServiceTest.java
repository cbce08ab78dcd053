/*
 * Runs GCMIntentService on push intents and follows the result. A push without google.message_id
 * leaves no notification and the service stops itself. With that extra set, a notification appears
 * under tag "news" and id 7, taken from m_tag and m_id. Its content intent opens MainActivity,
 * which shows the text in a dialog; confirming that dialog cancels the notification.
 */
package ru.calbeto.taxi.driver.fcm;

import android.app.*;
import android.content.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import ru.calbeto.taxi.driver.activity.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @Test
    public void pushShowsNotificationThatOpensMainActivityWithItsText() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Intent push = new Intent(context, GCMIntentService.class).putExtra("message", "Завтра собрание")
                .putExtra("m_tag", "news").putExtra("m_id", "7");

        // startCommand runs the service's handling synchronously, so the result can be checked
        // straight after.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1).get();
        assertEquals("a push without google.message_id is not shown", 0, notifications.size());
        assertTrue("and the service ends", shadowOf(service).isStoppedBySelf());

        push.putExtra("google.message_id", "0:1");
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 2);
        // The notification is looked up by its tag and numeric id: m_tag "news" with m_id "7"
        // gives ("news", 7).
        Notification notification = notifications.getNotification("news", 7);
        assertEquals("Завтра собрание", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // The saved content intent starts MainActivity; idling the main looper lets it show its
        // dialog, and shown dialog 0 is taken as the notice.
        Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Завтра собрание", shadowOf(dialog).getMessage().toString());
        // Confirming with the positive button and idling again removes the "news"/7 notification.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("opened notice is removed", notifications.getNotification("news", 7));
    }
}
