/*
 * Timer listener that periodically sends a bare packet of type 84 through the service, logging
 * send failures rather than rethrowing them; the period is read from the server config once, at
 * construction.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messages.DataChangeListener;
import ru.calbeto.packet.UnknownPacket;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.ErrorLogger;

class DistrictInfoPoller implements DataChangeListener {

    private final TaxiService service;
    /**
     * Public and settable from outside; once true, isFinished reports true.
     */
    public boolean cancelled;
    public int intervalMs;

    DistrictInfoPoller(TaxiService service) {
        this.service = service;
        this.cancelled = false;
        // districtPollSeconds in seconds to ms, e.g. 30 gives 30000; zero or below makes the poller finished
        // at once.
        this.intervalMs = ServerConfig.getInstance().districtPollSeconds * 1000;
    }

    @Override
    public void onTimer() {
        try {
            service.sendRaw(new UnknownPacket(84), false);
        } catch (Exception e) {
            ErrorLogger.log("Ошибка при отправке запроса информации о районах", e);
        }
    }

    @Override
    public boolean isFinished() {
        // Either condition alone ends the poller; the interval stays as computed at construction
        // unless the public field is changed.
        return (intervalMs <= 0) || cancelled;
    }

    @Override
    public int getIntervalMs() {
        return intervalMs;
    }
}
