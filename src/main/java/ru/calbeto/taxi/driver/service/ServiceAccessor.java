/*
 * Process-wide singleton facade that lets UI and other code call into the taxi service without
 * holding a reference to it. Whoever owns the service installs it with setService, and each
 * forwarding method first checks that reference: while it is null a call does nothing and returns
 * a fallback (null, false or 0), with sendBid as the one method that instead reports the missing
 * service on the message bus. Exceptions thrown by the service are caught and logged through
 * Logger, so callers never see them and must treat a fallback result as possibly meaning failure.
 * The methods share only the service reference and keep no other state.
 */
package ru.calbeto.taxi.driver.service;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Vector;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.packet.Packet;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.app.taxometer.OrderInfo;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.model.RegisterStepListener;
import ru.calbeto.taxi.driver.model.ReferralInfo;
import ru.calbeto.taxi.driver.state.AppState;
import ru.calbeto.taxi.driver.tablecache.CommandResult;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.RequestData;

public final class ServiceAccessor {
    /**
     * Single shared instance, created on the first getInstance call and never cleared by the code
     * in this class.
     */
    static ServiceAccessor instance = null;

    /**
     * Target of all forwarding; null until setService is called, and every method below treats
     * null as "service not available" rather than as an error.
     */
    TaxiService service;

    /**
     * Package-private constructor, so code outside this package has to go through getInstance.
     */
    ServiceAccessor() {
    }

    /**
     * Synchronized on the class so two threads arriving at first use cannot each create an
     * instance; later calls just return the stored one.
     */
    public static final synchronized ServiceAccessor getInstance() {
        if (instance == null) {
            instance = new ServiceAccessor();
        }
        return instance;
    }

    /**
     * Returns the service's CommandResult for the row, or null both when no service is set and
     * when the lookup throws, so a caller cannot tell those two cases apart.
     */
    public CommandResult requestTableRow(final short code, final String value, final int number, final boolean flag) {
        if (service != null ) {
            try {
                return service.getTableRow(code, value, number, flag);
            } catch (final Exception e) {
                Logger.error("Ошибка при запросе строки таблицы", e);
            }
        }

        return null;
    }

    /**
     * Same pattern as requestTableRow: the screen the service finds for the code, or null if there
     * is no service or the lookup failed.
     */
    public Screen findScreen(final long code) {
        if (service != null) {
            try {
                return service.findScreen(code);
            } catch (final Exception e) {
                Logger.error("Ошибка при получении параметров представления", e);
            }
        }

        return null;
    }

    public void refreshList(int type) {
        if (service != null) {
            try {
                service.refreshList(type);
            } catch (Exception e) {
                Logger.error("Ошибка при запросе обновления списка", e);
            }
        }
    }

    /**
     * Fire-and-forget: the command and its parameter go to the service, and a failure is only
     * logged, so the caller gets no signal that nothing was sent.
     */
    public void sendCommand(final int command, final int param) {
        if (service != null) {
            try {
                service.sendCommand(command, param);
            } catch (final Exception e) {
                Logger.error("Ошибка при отправке команды", e);
            }
        }
    }

    public void sendMessage(final int code, final Vector data, final boolean flag) {
        if (service != null) {
            try {
                service.sendMessage(code, data, flag);
            } catch (final Exception e) {
                Logger.error("Ошибка при отправке сообщения на сервер", e);
            }
        }
    }

    /**
     * Convenience overload that registers the handler with the flag set to false; see the
     * two-argument version further down.
     */
    public void registerListener(Handler handler) {
        registerListener(handler, false);
    }

    /**
     * Counterpart of registerListener, forwarding to the service's unregisterListener with the
     * same flag; with no service set, nothing is removed.
     */
    public void detachListener(Handler handler, boolean flag) {
        if (service != null) {
            try {
                service.unregisterListener(handler, flag);
            } catch (Exception e) {
                Logger.error("Ошибка при разрегистрации слушателя", e);
            }
        }
    }

    public void sendServerMessage(String text) {
        if (service != null) {
            try {
                service.sendServerMessage(text);
            } catch (Exception e) {
                Logger.error("Ошибка при отправке сообщения на сервер", e);
            }
        }
    }

    /**
     * Unlike most methods here, the null check sits inside the try; the behaviour is the same,
     * since with no service nothing happens and only a throwing service call reaches the catch.
     */
    public void sendTextWithCode(String text, int code) {
        try {
            if (service != null) {
                service.sendTextWithCode(text, code);
            }

        } catch (Exception e) {
            Logger.error("err_scc", e);
        }
    }

    public void sendNamedData(String key, String value) {
        try {
            if (service != null) {
                service.sendNamedData(key, value);
            }

        } catch (Exception e) {
            Logger.error("err_ndt", e);
        }
    }

    /**
     * The log message includes the action and both extra strings so a failed broadcast can be
     * identified from the log alone.
     */
    public void sendBroadcastMessage(String action, String extraName, String extraValue) {
        if (service != null) {
            try {
                service.sendBroadcastMessage(action, extraName, extraValue);
            } catch (Exception e) {
                Logger.error("Ошибка при отправке широковещательного сообщения: " + action + ", " + extraName + ", " + extraValue, e);
            }
        }
    }

    /**
     * The only method that reacts to a missing service: instead of doing nothing it posts a
     * BusMessage with code 9 and the localized "service not started" text, so the failure surfaces
     * on the message bus. Because the check is inside the try, a failure while building that
     * message is also caught and logged.
     */
    public void sendBid(String id, RequestData price, RequestData time) {
        try {
            if (service != null) {
                service.sendBid(id, price, time);
            } else {
                MessageBus.send(new BusMessage(9, AppAplication.getInstance().getString(R.string.error__service_not_started)));
            }
        } catch (Exception e) {
            Logger.error("err_spp", e);
        }
    }

    /**
     * Passes the request data and detail text unchanged to the service; acceptOrderAt below does
     * the same with a time identifier instead of RequestData.
     */
    public void acceptOrder(RequestData request, String details) {
        if (service != null) {
            try {
                service.acceptOrder(request, details);
            } catch (Exception e) {
                Logger.error("Ошибка при принятии заказа", e);
            }
        }
    }

    public void acceptOrderAt(int timeId, String details) {
        if (service != null) {
            try {
                service.acceptOrderAt(timeId, details);
            } catch (Exception e) {
                Logger.error("Ошибка при принятии заказа ко времени", e);
            }
        }
    }

    public void confirmAuction(RequestData confirmRequest, String request) {
        if (service != null) {
            try {
                service.confirmAuction(confirmRequest, request);
            } catch (Exception e) {
                Logger.error("Ошибка при подтверждении аукциона", e);
            }
        }
    }

    public void sendReadyConfirmation(RequestData readyRequest, String request) {
        if (service != null) {
            try {
                service.sendReadyConfirmation(readyRequest, request);
            } catch (Exception e) {
                Logger.error("Ошибка при отправке готовности", e);
            }
        }
    }

    public void sendMms(ArrayList list) {
        if (service != null) {
            try {
                service.sendMms(list);
            } catch (Exception e) {
                Logger.error("Ошибка при отправке MMS", e);
            }
        }
    }

    /**
     * Hands a bus message straight to the service's handleMessage, so callers can deliver a
     * message to the service without posting it on the bus.
     */
    public void sendHandlerMessage(BusMessage message) {
        try {
            if (service != null) {
                service.handleMessage(message);
            }

        } catch (Exception e) {
            Logger.error("Ошибка при отправке сообщения (HandlerMessage)", e);
        }
    }

    /**
     * Forwards a ready-built packet to the service; with no service set the packet is dropped
     * without any log entry.
     */
    public void sendPacket(Packet packet) {
        try {
            if (service != null) {
                service.sendPacket(packet);
            }

        } catch (Exception e) {
            Logger.error("Ошибка при изменении главного окна состояния", e);
        }
    }

    /**
     * Installs or replaces the reference used by every other method; passing null turns them all
     * back into no-ops, and sendBid back into posting its bus error. Unlike getInstance, this
     * setter is not synchronized.
     */
    public void setService(TaxiService service) {
        this.service = service;
    }

    /**
     * Shows the panel through the service; removeDialog further down is the counterpart and
     * forwards the same panel type to the service's removePanel.
     */
    public void showPanel(CustomizableContentPanel panel) {
        if (service != null) {
            try {
                service.showPanel(panel);
            } catch (Exception e) {
                Logger.error("Ошибка при отображении доп. окна", e);
            }
        }
    }

    /**
     * Requests a whole table by id; tableHash and checkHash are passed through untouched for the
     * service to interpret.
     */
    public void requestTable(short tableId, int tableHash, boolean checkHash) {
        if (service != null) {
            try {
                service.requestTable(tableId, tableHash, checkHash);
            } catch (Exception e) {
                Logger.error("Ошибка при запросе таблицы", e);
            }
        }
    }

    public void onPhotoTaken(boolean flag) {
        if (service != null) {
            try {
                service.onPhotoTaken(flag);
            } catch (Exception e) {
                Logger.error("Ошибка при создании фото", e);
            }
        }
    }

    /**
     * Calls the service's sendSelectiveCommand; dispatchSelectiveCommand below takes the same
     * arguments and logs the same message, so a logged failure does not show which of the two
     * paths ran.
     */
    public void sendSelectiveCommand(String[] values, final int code, int param) {
        if (service != null) {
            try {
                service.sendSelectiveCommand(values, code, param);
            } catch (Exception e) {
                Logger.error("Ошибка при отправке селективной команды", e);
            }
        }
    }

    public void finishOrder() {
        if (service != null) {
            try {
                service.finishOrder();
            } catch (Exception e) {
                Logger.error("Ошибка при завершении заказа", e);
            }
        }
    }

    public void requestList(final int type) {
        try {
            if (service != null) {
                service.requestList(type);
            }

        } catch (final Exception e) {
            Logger.error("err req list", e);
        }
    }

    /**
     * Two-argument form used by the overload above; the handler and flag go to the service
     * unchanged, and a handler registered while no service is set is not remembered here, so it
     * has to be registered again after setService.
     */
    public void registerListener(final Handler handler, final boolean flag) {
        if (service != null) {
            try {
                service.registerListener(handler, flag);
            } catch (final Exception e) {
                Logger.error("Ошибка при регистрации слушателя", e);
            }
        }
    }

    public void sendDeveloperMessage(final String text) {
        if (service != null) {
            try {
                service.sendDeveloperMessage(text);
            } catch (final Exception e) {
                Logger.error("Ошибка при отправке сообщения разработчикам", e);
            }
        }
    }

    public void removeDialog(final CustomizableContentPanel panel) {
        if (service != null) {
            try {
                service.removePanel(panel);
            } catch (final Exception e) {
                Logger.error("Ошибка при закрытии окна", e);
            }
        }
    }

    /**
     * Forwards the alarm flag to the service; canSendAlarm and isAlarmSent further down are the
     * matching queries.
     */
    public void sendAlarm(final boolean flag) {
        if (service != null) {
            try {
                service.sendAlarm(flag);
            } catch (final Exception e) {
                Logger.error("Ошибка при отправке сигнала \"Тревога\"", e);
                return;
            }
        }
    }

    public void dispatchSelectiveCommand(String[] values, final int code, int param) {
        if (service != null) {
            try {
                service.dispatchSelectiveCommand(values, code, param);
            } catch (final Exception e) {
                Logger.error("Ошибка при отправке селективной команды", e);
                return;
            }
        }
    }

    /**
     * Paired with exitStopState below; each call is forwarded on its own, and this class does not
     * track whether the stop state was actually entered.
     */
    public void enterStopState() {
        if (service != null) {
            try {
                service.enterStopState();
            } catch (final Exception e) {
                Logger.error("Ошибка при переходе в состояние 'Остановка с клиентом'", e);
            }
        }
    }

    public void exitStopState() {
        if (service != null) {
            try {
                service.exitStopState();
            } catch (final Exception e) {
                Logger.error("Ошибка при переходе из состояния 'Остановка с клиентом'", e);
            }
        }
    }

    /**
     * Asks the service to refresh its screen; the return inside the try only skips the empty rest
     * of the method.
     */
    public void refreshMainWindowState() {
        if (service != null) {
            try {
                service.refreshScreen();
                return;
            } catch (final Exception e) {
                Logger.error("Ошибка при изменении главного окна состояния", e);
            }
        }
    }

    /**
     * Forwards to the service's stopSignals; nothing is reset in this class itself.
     */
    public void resetSignalController() {
        if (service != null) {
            try {
                service.stopSignals();
            } catch (final Exception e) {
                Logger.error("Ошибка при сбросе контроллера сигналов", e);
            }
        }
    }

    /**
     * Alarm availability is taken directly from the service's isOnline; without a service, or if
     * the check throws, the answer is false, so the alarm is treated as unavailable.
     */
    public boolean canSendAlarm() {
        try {
            if (service != null) {
                return service.isOnline();
            }
        } catch (final Exception e) {
            Logger.error("Ошибка при проверке возможности отправить сигнал \"Тревога\"", e);
        }

        return false;
    }

    /**
     * Returns false on a missing service or an exception, which callers cannot distinguish from
     * the service reporting that no alarm is active.
     */
    public boolean isAlarmSent() {
        try {
            if (service != null) {
                return service.isAlarmActive();
            }
        } catch (final Exception e) {
            Logger.error("Ошибка при проверке состояния отправки сигнала \"Тревога\"", e);
        }

        return false;
    }

    /**
     * Falls back to 0, a value the service could also return itself, so 0 alone does not show that
     * the district is unknown.
     */
    public int getCurrentDistrict() {
        try {
            if (service != null) {
                return service.getCurrentDistrict();
            }
        } catch (final Exception e) {
            Logger.error("Ошибка при получении текущего района", e);
        }

        return 0;
    }

    /**
     * Forwards to the service's minimizeApp; with no service set the request is silently ignored.
     */
    public void minimizeApp() {
        if (service != null) {
            try {
                service.minimizeApp();
            } catch (final Exception e) {
                Logger.error("Ошибка при сворачивании приложения", e);
            }
        }
    }

    public void initAppParams() {
        try {
            if (service != null) {
                service.initAppParams();
            }
        } catch (Exception e) {
            Logger.error("err init app params", e);
        }
    }

    public void requestDriverInfo() {
        try {
            if (service != null) {
                service.requestDriverInfo();
            }

        } catch (Exception e) {
            Logger.error("err req di", e);
        }
    }

    /**
     * Returns the service's current OrderInfo, or null when there is no service or the call
     * throws.
     */
    public OrderInfo getOrderInfo() {
        try {
            if (service != null) {
                return service.getOrderInfo();
            }
        } catch (Exception e) {
            Logger.error("err get tvv", e);
        }

        return null;
    }

    public void showSdv() {
        try {
            if (service != null) {
                service.showSdv();
            }

        } catch (Exception e) {
            Logger.error("err_sh_sdv", e);
        }
    }

    /**
     * Returns the service's getLoadedState result, so the "current" state is whatever the service
     * has loaded; null when there is no service or the call throws.
     */
    public AppState getCurrentState() {
        try {
            if (service != null) {
                return service.getLoadedState();
            }
        } catch (Exception e) {
            Logger.error("err_gcs", e);
        }

        return null;
    }

    /**
     * Same null fallback as getCurrentState: the service's listener, or null if unavailable or
     * failing.
     */
    public RegisterStepListener getRegisterStepListener() {
        try {
            if (service != null) {
                return service.getRegisterStepListener();
            }
        } catch (Exception e) {
            Logger.error("err_sr_gc", e);
        }

        return null;
    }

    /**
     * Forwards to the service's invalidateCache; clearCache at the end of the class forwards to a
     * separate service method, and this class does not relate the two.
     */
    public void invalidateCache() {
        try {
            if (service != null) {
                service.invalidateCache();
            }

        } catch (Exception e) {
            Logger.error("err_irc", e);
        }
    }

    public ReferralInfo getReferralInfo() {
        try {
            if (service != null) {
                return service.getReferralInfo();
            }
        } catch (Exception e) {
            Logger.error("err_grc", e);
        }

        return null;
    }

    /**
     * Forwards to the service's requestOrderStart and does nothing else.
     */
    public void resetPendingOrders() {
        try {
            if (service != null) {
                service.requestOrderStart();
            }

        } catch (Exception e) {
            Logger.error("err_rpo", e);
        }
    }

    /**
     * Forwards to the service's requestOrderEnd and does nothing else.
     */
    public void refreshFileState() {
        try {
            if (service != null) {
                service.requestOrderEnd();
            }

        } catch (Exception e) {
            Logger.error("err_rfs", e);
        }
    }

    public void clearCache() {
        try {
            if (service != null) {
                service.clearCache();
            }

        } catch (Exception e) {
            Logger.error("err_cac", e);
        }
    }
}
