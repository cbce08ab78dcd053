/*
 * A periodic Task that runs several steps on each pass. When autoDayNight is on, it may switch
 * between two zones by server time. It also resets stale GPS state, sends GPS data, refreshes
 * stale tables and keeps the terminal connection up. The GPS and table steps each sit in their own
 * try, so a failure is logged and the later steps still run. A dropped connection is reconnected
 * on the next run, then left alone for up to 5 s before being torn down and reconnected.
 */
package ru.calbeto.taxi.driver.app;

import ru.calbeto.messages.Task;
import ru.calbeto.location.GpsTracker;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TimeUtils;
import ru.calbeto.taxi.driver.tablecache.TableStorage;

public class TerminalMonitor extends Task {
    /**
     * Hour and minute seen at the previous zone check; both start at 0.
     */
    short lastMinute;
    short lastHour;
    /**
     * Server time of the last zone check. It starts at 0, so the first check runs.
     */
    long lastCheckTime;
    /**
     * Time of the last connect issued by this monitor; 0 means none is pending.
     */
    long disconnectedSince = 0L;
    /**
     * 0 until the first crossing, then 1 or 2; the enter methods run only when it changes.
     */
    int zone = 0;
    TerminalConnection connection;

    public TerminalMonitor(int interval, TerminalConnection connection) {
        super(interval);
        this.connection = connection;
    }

    @Override
    protected void execute() {
        if (AppConfig.isDebug()) {
            Logger.debug("\u0421\u0440\u0430\u0431\u043e\u0442\u0430\u043b \u043c\u043e\u043d\u0438\u0442\u043e\u0440 \u0442\u0435\u0440\u043c\u0438\u043d\u0430\u043b\u0430...");
        }
        this.checkZone();
        try {
            GpsTracker.getInstance().resetStaleFix();
        } catch (Exception e) {
            Logger.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u043e\u0441\u0442\u0438 GPS \u043f\u0440\u0438\u0451\u043c\u043d\u0438\u043a\u0430 (\u0438\u0437 \u043c\u043e\u043d\u0438\u0442\u043e\u0440\u0430)", e);
        }
        try {
            connection.sendGpsData();
        } catch (Exception e) {
            Logger.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0435 GPS \u0434\u0430\u043d\u043d\u044b\u0445 \u043d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440 (\u0438\u0437 \u043c\u043e\u043d\u0438\u0442\u043e\u0440\u0430)", e);
        }
        try {
            TableStorage.getInstance().refreshIfStale();
        } catch (Exception e) {
            Logger.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0435 \u0437\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u043d\u044b\u0445 \u0442\u0430\u0431\u043b\u0438\u0446 (\u0438\u0437 \u043c\u043e\u043d\u0438\u0442\u043e\u0440\u0430)", e);
        }
        if (!this.connection.isConnected() && !this.connection.isConnecting()) {
            if (this.disconnectedSince != 0L) {
                // Math.abs keeps a clock set backwards from producing a negative wait. Trace: a
                // drop seen at t connects and sets t, a run at t+3 s returns, and a run at t+6 s
                // disconnects and connects again.
                long elapsed = Math.abs(System.currentTimeMillis() - this.disconnectedSince);
                if (elapsed > 5000L) {
                    this.connection.disconnect();
                } else {
                    return;
                }
            }
            this.disconnectedSince = System.currentTimeMillis();
            this.connection.connect();
        } else {
            // Being connected or still connecting clears the timer, so the next drop reconnects
            // without waiting.
            if (this.disconnectedSince != 0L) {
                this.disconnectedSince = 0L;
            }
        }
    }

   /**
    * Runs only when autoDayNight is set, and at most once per 60 s of server time. time[2] is
    * compared with lastHour and time[1] with lastMinute. A zone is entered when the time crosses
    * its threshold since the last check. For example, with nightStartHour 6 and nightStartMinute 30, moving
    * from 6:29 to 6:30, or from 5:59 to 7:00, enters zone 2.
    */
   protected final void checkZone() {
      if(ServerConfig.getInstance().autoDayNight) {
        long now = ServerConfig.getInstance().getCurrentTime();
         if(now - this.lastCheckTime > 60000L) {
            this.lastCheckTime = now;
            int[] time = TimeUtils.splitTime(now);
            // Night is tested first, so if one step crosses both thresholds, zone 2 wins. Because
            // lastHour starts at 0, a first check at 23:00 with night at 22:00 enters zone 2 at
            // once.
            if(time[2] > ServerConfig.getInstance().nightStartHour && this.lastHour < ServerConfig.getInstance().nightStartHour || time[2] == ServerConfig.getInstance().nightStartHour && this.lastMinute <= ServerConfig.getInstance().nightStartMinute && time[1] >= ServerConfig.getInstance().nightStartMinute) {
               if(this.zone != 2) {
                  this.enterZoneTwo();
               }

               this.zone = 2;
            } else if(time[2] > ServerConfig.getInstance().dayStartHour && this.lastHour < ServerConfig.getInstance().dayStartHour || time[2] == ServerConfig.getInstance().dayStartHour && this.lastMinute <= ServerConfig.getInstance().dayStartMinute && time[1] >= ServerConfig.getInstance().dayStartMinute) {
               if(this.zone != 1) {
                  this.enterZoneOne();
               }

               this.zone = 1;
            }

            // Stored on every check, whether or not a threshold was crossed, so the next check
            // compares against this time.
            this.lastHour = (short)time[2];
            this.lastMinute = (short)time[1];
         }
      }

   }

   /**
    * Zone changes are forwarded to the connection, which does the switching.
    */
   void enterZoneTwo() {
      this.connection.switchToZoneTwo();
   }

   void enterZoneOne() {
      this.connection.switchToZoneOne();
   }
}
