/*
 * Timer listener that sends a bare packet of type 85 through the service every two minutes (120000
 * ms) until cancel is called or intervalMs is set to zero or below; send failures are logged, not
 * rethrown.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messages.DataChangeListener;
import ru.calbeto.packet.UnknownPacket;
import ru.calbeto.taxi.driver.media.ErrorLogger;

class NewMessagesPoller implements DataChangeListener {

    private final TaxiService service;
    public boolean cancelled;
    public int intervalMs;

    NewMessagesPoller(TaxiService service) {
        this.service = service;
        cancelled = false;
        intervalMs = 2 * 60 * 1000;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void onTimer() {
        try {
            service.sendRaw(new UnknownPacket(85), false);
        } catch (Exception e) {
            ErrorLogger.log("Ошибка при отправке запроса о наличии новых сообщений от службы поддержки", e);
        }
    }

    @Override
    public boolean isFinished() {
        // Because intervalMs is public, setting it to 0 ends polling just as cancel does.
        return (intervalMs <= 0) || (cancelled);
    }

    @Override
    public int getIntervalMs() {
        return intervalMs;
    }
}
