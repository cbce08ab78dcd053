/*
 * Ties the fragment to EventBus polling. Each timer tick asks the service for fresh driver info at
 * the configured interval, until onDestroyView clears the fragment's active flag.
 */
package ru.calbeto.taxi.driver.connected;

import ru.calbeto.messages.DataChangeListener;
import ru.calbeto.taxi.driver.ServerConfig;

class PollListener implements DataChangeListener
{
    PollListener(DriverInfoFragment host)
    {
        this.host = host;
    }

    final DriverInfoFragment host;

    @Override
    public void onTimer()
    {
        host.requestDriverInfo();
    }

    @Override
    public boolean isFinished() {
        return !host.active;
    }

    @Override
    public int getIntervalMs() {
        // driverInfoPollSeconds is in seconds, e.g. 30 gives 30000 ms.
        return ServerConfig.getInstance().driverInfoPollSeconds * 1000;
    }
}
