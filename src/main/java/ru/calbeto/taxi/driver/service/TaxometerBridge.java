/*
 * Adapts the taxometer's host callbacks to the driver service. Each override either calls the
 * TaxiService passed to the constructor or posts a numbered BusMessage for the screens to pick up.
 * Custom panels, sounds, notifications, toasts, error dialogs and outgoing packets go through the
 * service. Plain screens (code 13) and refreshes (14) travel over MessageBus. That single service
 * reference is the only state the class holds.
 */
package ru.calbeto.taxi.driver.service;

import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.packet.CommandPacket;
import ru.calbeto.taxi.driver.app.order.TaxometerHost;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.packet.TripEventPacket;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.Screen;

/**
 * Сервисная сторона таксометра: экраны, звуки, уведомления и команды заказа на сервер.
 * Изменения таксометра идут экранам кодами 31-33.
 */
class TaxometerBridge extends TaxometerHost {

    private final TaxiService service;

    TaxometerBridge(TaxiService service) {
        this.service = service;
    }

    @Override
    public void showScreen(Screen screen) {
        // Panels go straight to the service; any other screen, null included, is posted with code
        // 13.
        if (screen instanceof CustomizableContentPanel) {
            service.showPanel((CustomizableContentPanel) screen);
        } else {
            MessageBus.post(new BusMessage(13, screen));
        }
    }

    @Override
    public void refresh() {
        MessageBus.post(new BusMessage(14));
    }

    @Override
    public void notifyState(int state) {
        MessageBus.post(new BusMessage(31, Integer.valueOf(state)));
    }

    @Override
    public void reportStateMismatch(byte errorCode, String orderId, byte state) {
        // The detail text joins the order id and the state number, e.g. order "A17" with state 4
        // gives "A17:4".
        service.sendPacket(new TripEventPacket(errorCode, orderId + ":" + state, (byte) 2));
    }

    @Override
    public void log(byte level, String message) {
        // Levels 2 and above are logged as warnings; lower ones, including negative bytes, are
        // logged as info.
        if (level >= 2) {
            Logger.warn(message);
        } else {
            Logger.info(message);
        }
    }

    @Override
    public void playSound(int sound) {
        service.soundSignal.playSound(sound, null);
    }

    @Override
    public void notifyUser(int event, boolean sound, boolean vibrate) {
        // The event doubles as the notification id, so posting the same event again replaces the
        // shown notification and clearNotification with that id removes it. With both flags false
        // the defaults are 0, so it arrives silent and without vibration, and auto-cancel
        // dismisses it when tapped.
        Notification notification = new NotificationCompat.Builder(service)
                .setSmallIcon(R.drawable.mms)
                .setContentTitle(service.getString(R.string.app_name))
                .setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
                .setAutoCancel(true)
                .build();
        service.getNotificationManager().notify(event, notification);
    }

    @Override
    public void clearNotification(int id) {
        service.getNotificationManager().cancel(id);
    }

    @Override
    public void showNotice(String text) {
        service.showToast(text);
    }

    @Override
    public void dial(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // Going through startActivity here turns a missing dialer into an error dialog.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)), "Не удалось набрать номер " + phone);
    }

    @Override
    public boolean isConnected() {
        return service.isOnline();
    }

    @Override
    public void sendAction(int action) {
        // Commands without a position are sent with 0 as their parameter.
        service.sendCommand(action, 0);
    }

    /**
     * Команда заказа с координатами (поля 254/253 пакета) и точностью в параметре.
     */
    @Override
    public void sendAction(int action, double latitude, double longitude, int accuracy) {
        CommandPacket packet = new CommandPacket(action, accuracy);
        // The coordinates are set before sendPacket so that they go out with the packet.
        packet.latitude = latitude;
        packet.longitude = longitude;
        service.sendPacket(packet);
    }

    @Override
    public void setPanelMessage(long screenId, String message) {
        Screen screen = service.findScreen(screenId);
        // An unknown id gives null and fails the check, as does a screen that is not a panel, so
        // both are ignored without error.
        if (screen instanceof CustomizableContentPanel) {
            ((CustomizableContentPanel) screen).setStatusText(message);
        }
    }

    @Override
    public void startActivity(Intent intent, String errorText) {
        try {
            // Android requires this flag when an activity is started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing target activity is caught, and the caller's text is shown in its
            // place.
            service.showErrorDialog(errorText);
        }
    }

    @Override
    public void sendBroadcast(Intent intent, String errorText) {
        try {
            service.sendBroadcast(intent);
        } catch (Exception e) {
            service.showErrorDialog(errorText);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Posts the same message as notifyState, so the screens cannot tell the two sources apart.
        MessageBus.post(new BusMessage(31, Integer.valueOf(state)));
    }

    /** Пересчёт таксометра: экран таксометра перерисовывается. */
    @Override
    public void onRecalculated() {
        MessageBus.post(new BusMessage(33));
    }

    @Override
    public void onModeChanged(int mode) {
        MessageBus.post(new BusMessage(32, Integer.valueOf(mode)));
    }
}
