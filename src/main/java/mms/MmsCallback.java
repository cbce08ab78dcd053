/*
 * Connects the MMS sender to its host. The host receives the sender as a connection listener,
 * displays progress notifications and carries each part packet onward.
 */
package mms;

import android.app.NotificationManager;

import ru.calbeto.mms.ConnectionListener;
import ru.calbeto.client.packet.MmsPacket;

public abstract interface MmsCallback {
    public abstract void attach(ConnectionListener connectionListener);

    public abstract NotificationManager getNotificationManager();

    public abstract void sendPart(MmsPacket packet);

    public abstract void showNotification(int id, int iconId, String title, long when, String text);
}
