/*
 * A started service that turns a push message's extras into a status-bar notification which opens
 * MainActivity. onStartCommand reads message, m_tag, m_id and google.message_id, and posts a
 * notification only when the message id is present and the title or message is non-empty. The tag
 * and the numeric m_id identify the notification, so a later push with the same pair replaces the
 * earlier one. Every path through onStartCommand ends with stopSelf and START_NOT_STICKY.
 */
package ru.calbeto.taxi.driver.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

public class GCMIntentService extends Service {
    /**
     * The app's notification channel, named after the app and created if need be (Android 8+ shows
     * nothing without one); returns its id.
     */
    public static String notificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return context.getPackageName();
    }

    @Override
    public int onStartCommand(Intent mIntent, int flags, int startId) {
        Log.d("MaximaTaxi.Driver", "GCM GCMIntentService onStartCommand");

        final NotificationManager notify = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final Bundle extras = mIntent.getExtras();
        // Without extras nothing is shown and the service goes straight to stopping.
        if (extras != null) {
            final String title = getString(R.string.app_name);
            final String message = extras.getString("message", "");
            final String mTag = extras.getString("m_tag", "");
            final String mId = extras.getString("m_id", "");

            final String idStr = extras.getString("google.message_id", "");

            // The notification id stays 0 when m_id is empty or not a number; for example "12a" is
            // logged and 0 is used.
            int notificationId = 0;
            try {
                if (!TextFormat.isEmptyText(mId))
                    notificationId = Integer.parseInt(mId);
            }
            catch (NumberFormatException e) {
                Logger.log(e);
            }

            // build intent
            if (!TextFormat.isEmptyText(idStr) && (!TextFormat.isEmptyText(title) || !TextFormat.isEmptyText(message))) {
                // Reached only with a message id and a non-empty title or message; the title is
                // always the app name.
                final Intent intent = new Intent(this, MainActivity.class);

                // The raw m_id string and tag are passed on, not the parsed int, along with the
                // message text.
                intent.putExtra("notification_id", mId);
                intent.putExtra("notification_tag", mTag);
                intent.putExtra("message", message);

                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses
                // an existing MainActivity instance in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The request code is the current time masked to its low 28 bits, so it stays
                // non-negative and usually differs per push; CANCEL_CURRENT replaces any earlier
                // intent with the same code.
                final PendingIntent contentIntent = PendingIntent.getActivity(this,
                        (int) (System.currentTimeMillis() & 0xfffffff),
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setWhen(System.currentTimeMillis())
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setChannelId(notificationChannel(this));

                // Posting with the same tag and id as an existing notification replaces it instead
                // of adding a second one.
                notify.notify(mTag, notificationId, builder.build());

                stopSelf();

                return START_NOT_STICKY;
            }
        }
        // A push that shows nothing also ends the service, and no sticky restart brings it back
        // with a null intent.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
