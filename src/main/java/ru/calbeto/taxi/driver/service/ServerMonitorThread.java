/*
 * Thread that watches a connection attempt using service fields shared under connectMonitorLock.
 * Each pass either sleeps one second or, when a move to the next server is requested, the
 * connection is neither active nor running, or the attempt has run too long, closes the connection
 * and reconnects. It exits on stopMonitor, when monitoring is off or cancelled, once connected
 * with an active connection, or on any exception, which is logged.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

/**
 * Фоновый поток мониторинга подключения к серверу.
 * Контролирует таймауты подключения и переключение на следующий сервер.
 * Завершается при успешном подключении или по флагу stopped.
 */
class ServerMonitorThread extends Thread {

    private final TaxiService service;
    boolean stopped = false;

    ServerMonitorThread(TaxiService service) {
        this.service = service;
    }

    public void stopMonitor() {
      synchronized (service.connectMonitorLock) {
        stopped = true;
      }
    }

    @Override
    public void run() {
        try {
            while (!stopped) {
                synchronized (service.connectMonitorLock) {
                    if (!service.connectMonitorRunning || service.connectCancelled) {
                        Logger.info("Вышли из мониторинга подключения к серверу");
                        break;
                    }

                    if (stopped) {
                        break;
                    }

                    if (service.serverConnected && service.connection.isActive()) {
                        break;
                    }
                }

                long currentTime = java.lang.System.currentTimeMillis();
                // The timeout is 15 s in debug builds and 60 s otherwise; for example, a release
                // build retries once connectStartTime is 60001 ms in the past. Math.abs also
                // triggers a retry if the clock moves back by more than the limit.
                if (service.connectToNext || !(service.connection.isActive() || service.connection.isRunning())
                        || Math.abs(currentTime - service.connectStartTime) > (AppConfig.isDebug() ? 15 * 1000 : 60 * 1000)){

                    // Не чаще одной попытки подключения в 1,5 секунды
                    if ((service.lastConnectAttempt == 0) || (currentTime - service.lastConnectAttempt >= 1500L)) {
                        // For example, a last attempt 1600 ms ago passes, since 1600 >= 1500. When
                        // throttled, this branch neither reconnects nor sleeps, so the loop
                        // repeats until 1.5 s have passed.
                        service.lastConnectAttempt = currentTime;
                        service.connectToNext = false;
                        service.closeConnection();
                        // Resetting the start time restarts the timeout for the new attempt, so
                        // the attempt is not judged timed out at once.
                        service.connectStartTime = currentTime;
                        service.reconnect();
                        Logger.info("Подключаемся к следующему серверу");
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                        Logger.info("1 сек. ждали");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.info("1 сек. ждали в мониторинге подключения");
                    }
                }
            }
        } catch (Exception e) {
            if (AppConfig.isDebug())
                ErrorLogger.log("Ошибка в мониторе подключения", e);
            else
              ErrorLogger.logWarning("Ошибка в мониторе подключения", e);
        }
    }
}
