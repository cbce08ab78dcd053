/*
 * Android service that keeps one TCP session with a server chosen from a list, logs the driver on,
 * and turns each received frame into a packet that dispatch routes to app states, screens, the
 * taxometer and bus messages. Connection and packet work runs on the worker HandlerThread; the
 * reader thread only calls onConnectionOpened, onFrame and onConnectionLost, which post to worker
 * and ignore any ServerConnection that is no longer current. Connecting goes initAppParams,
 * loadServers, startConnecting, openConnection, onConnectionOpened, sendLogon, then onLogon on the
 * DriverRecord reply, which starts polls, ping and GPS. Packets that could not be written may be
 * kept in pendingPackets and are resent after the next logon.
 */
package ru.calbeto.taxi.driver.service;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import mms.MmsCallback;
import mms.MmsSender;
import ru.calbeto.mms.ConnectionListener;
import ru.calbeto.client.packet.MmsPacket;
import ru.calbeto.messages.AppContext;
import ru.calbeto.location.EventListener;
import ru.calbeto.location.GpsTracker;
import ru.calbeto.location.SpeedCalculator;
import ru.calbeto.messages.EventBus;
import ru.calbeto.messages.observer.CommandMessage;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.observer.PermissionRequest;
import ru.calbeto.observer.PositionObserver;
import ru.calbeto.packet.CommandPacket;
import ru.calbeto.packet.CounterPacket;
import ru.calbeto.packet.DriverStatePacket;
import ru.calbeto.packet.IdPacket;
import ru.calbeto.packet.LocationPacket;
import ru.calbeto.packet.NamedPacket;
import ru.calbeto.packet.OffsetPacket;
import ru.calbeto.packet.ListPacket;
import ru.calbeto.packet.NotePacket;
import ru.calbeto.packet.OrderListPacket;
import ru.calbeto.taxi.driver.packet.OrderBasePacket;
import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCallback;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.PacketFactory;
import ru.calbeto.packet.ResultPacket;
import ru.calbeto.packet.StringListPacket;
import ru.calbeto.packet.TimePacket;
import ru.calbeto.packet.UnknownPacket;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.GpsFix;
import ru.calbeto.taxi.driver.fcm.GCMIntentService;
import ru.calbeto.taxi.driver.app.DriverInfo;
import ru.calbeto.taxi.driver.app.PhotoCheckResult;
import ru.calbeto.taxi.driver.protocol.packet.DriverPacket;
import ru.calbeto.taxi.driver.protocol.packet.ReportPacket;
import ru.calbeto.taxi.driver.protocol.packet.ZonePacket;
import ru.calbeto.taxi.driver.app.PhotoInspection;
import ru.calbeto.taxi.driver.app.TerminalConnection;
import ru.calbeto.taxi.driver.app.TerminalMonitor;
import ru.calbeto.taxi.driver.app.ProcessorHost;
import ru.calbeto.taxi.driver.app.order.OrderData;
import ru.calbeto.taxi.driver.app.order.OrderDetails;
import ru.calbeto.taxi.driver.app.order.Route;
import ru.calbeto.taxi.driver.app.order.Taxometer;
import ru.calbeto.taxi.driver.app.taxometer.OrderInfo;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.CodeMapper;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.SignalCallback;
import ru.calbeto.taxi.driver.media.SignalSettings;
import ru.calbeto.taxi.driver.media.SoundSignal;
import ru.calbeto.taxi.driver.media.RequestData;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.model.RegisterStepListener;
import ru.calbeto.taxi.driver.model.ReferralInfo;
import ru.calbeto.taxi.driver.model.auction.Auction;
import ru.calbeto.taxi.driver.model.auction.AuctionConfirmation;
import ru.calbeto.taxi.driver.model.auction.Order;
import ru.calbeto.taxi.driver.model.route.RouteInfo;
import ru.calbeto.taxi.driver.packet.DriverRecord;
import ru.calbeto.taxi.driver.packet.ItemListMessage;
import ru.calbeto.taxi.driver.packet.OrderDetailPacket;
import ru.calbeto.taxi.driver.packet.RouteMessage;
import ru.calbeto.taxi.driver.packet.StatusPacket;
import ru.calbeto.taxi.driver.packet.StringRequest;
import ru.calbeto.taxi.driver.packet.TextMessage;
import ru.calbeto.taxi.driver.packet.TripEventPacket;
import ru.calbeto.taxi.driver.packet.PositionMessage;
import ru.calbeto.taxi.driver.packet.TripInfoMessage;
import ru.calbeto.taxi.driver.packet.ValuesMessage;
import ru.calbeto.taxi.driver.protocol.packets.ServiceDeskUpdatePacket;
import ru.calbeto.taxi.driver.state.ActiveState;
import ru.calbeto.taxi.driver.state.AppState;
import ru.calbeto.taxi.driver.state.CompletedState;
import ru.calbeto.taxi.driver.state.ConnectionState;
import ru.calbeto.taxi.driver.state.Dispatcher;
import ru.calbeto.taxi.driver.state.OrderState;
import ru.calbeto.taxi.driver.state.WaitingState;
import ru.calbeto.taxi.driver.tablecache.CommandResult;
import ru.calbeto.taxi.driver.tablecache.OptionGroup;
import ru.calbeto.taxi.driver.tablecache.TableListener;
import ru.calbeto.taxi.driver.tablecache.TableStorage;
import ru.calbeto.taxi.driver.ui.ActiveOrderScreen;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.DualButtonPanel;
import ru.calbeto.taxi.driver.ui.PanelView;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.utils.async.request.AsyncRequest;
import ru.calbeto.utils.common.settings.ServerAddress;
import ru.calbeto.utils.permissions.codes.RequestCodes;
import ru.calbeto.taxi.driver.util.DeviceInfo;

/**
 * Служба связи с сервером: одно постоянное подключение к выбранному серверу, разбор и обработка
 * пакетов, состояния приложения, отправка команд водителя и периодические запросы.
 */
public class TaxiService extends Service implements AppContext, Dispatcher, TableListener, PacketCallback,
        MmsCallback, ProcessorHost, EventListener, TerminalConnection, SignalSettings, SignalCallback {

    /**
     * Таймаут пинга, мс (настройка сервера 18, в секундах).
     */
    public static int pingTimeout = 60 * 1000;

    /**
     * Guards connectMonitorRunning, connectCancelled and serverConnected, which are written on the
     * worker and read by isConnecting from other threads.
     */
    final Object connectMonitorLock = new Object();
    boolean connectMonitorRunning;
    boolean connectCancelled;
    /**
     * Becomes true only after a successful logon in onLogon, not when the socket opens; isOnline
     * also needs the socket to be active.
     */
    boolean serverConnected;
    /**
     * Set when the logon packet could not be written; startConnecting clears it.
     */
    boolean connectToNext;
    boolean instanceInfoRequested;
    long connectStartTime;
    long lastConnectAttempt;
    /**
     * Id of the running update download; 0 means none, which lets onLogon offer an update and lets
     * cancelUpdate skip the removal.
     */
    long downloadId;
    String updateFilePath;
    /**
     * Starts as a never-started session so connection is never null: its isActive and isRunning
     * are false, and close only clears flags because its socket is null.
     */
    ServerConnection connection = new ServerConnection(this, null);

    HandlerThread workerThread;
    Handler worker;
    Handler busHandler;
    ServerMonitorThread monitor;
    PacketFactory factory;
    AppState loadedState;
    /**
     * Open panels keyed by id as a Long, filled by showPanel and onStateView and emptied by
     * removePanel and removeDialog; findScreen searches it first.
     */
    final Hashtable screens = new Hashtable();
    ActiveOrderScreen stateView;
    final Vector connectionListeners = new Vector();
    /**
     * Packets kept for resending, keyed by the text of packetCounter; every access is synchronized
     * on the table itself.
     */
    final Hashtable pendingPackets = new Hashtable();
    final Vector servers = new Vector();
    /**
     * Position in servers; always used modulo its size.
     */
    int serverIndex;
    int packetCounter;
    /**
     * Time of the last successful write; pingTask only sends when this is at least half the ping
     * timeout old.
     */
    long lastSendTime;
    boolean alarmActive;
    int updateState;
    int updateStep;
    int currentDistrict;
    ReferralInfo referralInfo;
    RegisterStepListener registerStepListener;
    DistrictInfoPoller districtPoller;
    NewMessagesPoller messagesPoller;
    UpdateMonitor updateMonitor;
    TerminalMonitor terminalMonitor;
    UpdateInstallReceiver updateReceiver;
    NotificationManager notificationManager;
    TaxometerBridge taxometerHost;
    Hashtable serverSettings;
    SoundSignal soundSignal;
    /**
     * Set when a logged-on session drops; the next successful logon plays signal 6 and clears it.
     */
    boolean linkLost;

    /**
     * Keep-alive on the worker, first scheduled by onLogon. With pingTimeout 60000 it wakes every
     * 30 s and sends packet 4095 only if nothing was written in the last 30 s, so a write 20 s ago
     * skips this round. It stops rescheduling once the session is inactive, and stopPolls removes
     * it.
     */
    final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            if (connection.isActive()) {
                if (System.currentTimeMillis() - lastSendTime >= pingTimeout / 2) {
                    sendRaw(new UnknownPacket(4095), false);
                }
                worker.postDelayed(this, pingTimeout / 2);
            }
        }
    };

    @Override
    public void onCreate() {
        // The worker must exist before anything that may post to it; busHandler runs on the main
        // looper and only forwards BusMessage payloads to onBusMessage.
        super.onCreate();
        workerThread = new HandlerThread("TaxiService");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        busHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof BusMessage) {
                    onBusMessage((BusMessage) msg.obj);
                }
            }
        };
        MessageBus.register(busHandler);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ServerConfig.getInstance().loadConfigObject(this, "");
        factory = new PacketFactory(this);
        TableStorage.init(this, this);
        taxometerHost = new TaxometerBridge(this);
        soundSignal = new SoundSignal(this, this, this);
        Taxometer.init(getApplicationContext(), this, taxometerHost);
        GpsTracker.addListener(this);
        // Until a logon the app is in ConnectionState; onLogon installs a fresh one after every
        // logon.
        loadedState = new ConnectionState(this, this, this);
        updateReceiver = new UpdateInstallReceiver(this);
        registerReceiver(updateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        MmsSender.getInstance().start(getApplicationContext(), this);
        PhotoInspection.getInstance().attach(getApplicationContext(), this);
        // Registered last, so callers reaching the service through ServiceAccessor find it fully
        // set up.
        ServiceAccessor.getInstance().setService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Со второго запуска приложения вход уже сохранён: подключаемся сразу
        if (!serverConnected && !connection.isRunning()
                && !TextFormat.isEmptyText(getPrefs().getString("login", ""))) {
            initAppParams();
        }
        // START_STICKY asks the system to restart the service after it is killed; onStartCommand
        // then reconnects from the saved login.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first so no new caller reaches a service that is shutting down.
        ServiceAccessor.getInstance().setService(null);
        disconnect();
        GpsTracker.removeListener(this);
        GpsTracker.getInstance().stopListening();
        Taxometer.deInit();
        MessageBus.unregister(busHandler);
        // unregisterReceiver throws when the receiver is not registered; the error is only logged
        // so shutdown goes on.
        try {
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            Logger.log(e);
        }
        // Work still queued on the worker is discarded when its looper quits.
        workerThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; other components reach it through ServiceAccessor.
        return null;
    }

    SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    // ---------------------------------------------------------------- подключение

    /**
     * Читает вход и список серверов из настроек ("login", "password", "servers") и подключается
     * к первому серверу списка.
     */
    public void initAppParams() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Closing first and then replacing connection in startConnecting makes callbacks
                // from the old session fail their identity check; the list is reread and the
                // search restarts at the first server.
                closeConnection();
                loadServers();
                serverIndex = 0;
                startConnecting();
            }
        });
    }

    /**
     * Список серверов: постоянный из конфигурации приложения, иначе настройка "servers" -
     * "хост:порт" через запятую, точку с запятой или пробелы.
     */
    void loadServers() {
        servers.removeAllElements();
        // With a fixed list from the app configuration only the selected server is added, so
        // moving to the next server returns to the same one.
        if (ServerConfig.getInstance().hasServerList()) {
            ServerAddress address = ServerConfig.getInstance().getSelectedServer(this, getPrefs());
            if (address != null) {
                servers.addElement(address);
            }
            return;
        }
        // For example "a:1; b:2" yields two addresses; tokens that ServerAddress.parse rejects
        // with null are skipped, and an empty setting leaves the list empty.
        StringTokenizer tokens = new StringTokenizer(getPrefs().getString("servers", ""), ",; \t\r\n");
        while (tokens.hasMoreTokens()) {
            ServerAddress address = ServerAddress.parse(tokens.nextToken());
            if (address != null) {
                servers.addElement(address);
            }
        }
    }

    void startConnecting() {
        // With no server nothing else happens: no flags change and neither a session nor a monitor
        // thread is started.
        if (servers.size() == 0) {
            showError("Не указан адрес сервера (хост:порт)");
            return;
        }
        // A new attempt clears a previous cancel and marks the connecting phase, which
        // isConnecting reports until setConnected(true) or abortConnecting.
        synchronized (connectMonitorLock) {
            connectCancelled = false;
            connectMonitorRunning = true;
            serverConnected = false;
        }
        connectToNext = false;
        connectStartTime = System.currentTimeMillis();
        lastConnectAttempt = connectStartTime;
        MessageBus.post(new BusMessage(25));
        openConnection();
        // Only one monitor thread runs; a live one is reused.
        if (monitor == null || !monitor.isAlive()) {
            monitor = new ServerMonitorThread(this);
            monitor.start();
        }
    }

    void openConnection() {
        // The modulo keeps a stale index in range: with 3 servers, index 4 picks the second.
        // servers must not be empty, which startConnecting and reconnect check before calling.
        ServerAddress address = (ServerAddress) servers.elementAt(serverIndex % servers.size());
        Logger.info("Подключаемся к " + address);
        // Published before connecting, so code reading ServerConfig sees the server now being
        // tried.
        ServerConfig.setServerAddress(address.host, address.toString());
        // A fresh ServerConnection for each attempt, since a thread can run only once; assigning
        // it makes callbacks from every earlier session stale.
        connection = new ServerConnection(this, address);
        connection.start();
    }

    /**
     * Подключение к следующему серверу списка.
     */
    void reconnect() {
        // No-op after abortConnecting or with an empty list.
        if (connectCancelled || servers.size() == 0) {
            return;
        }
        closeConnection();
        // Wraps round: with 2 servers, index 1 goes back to 0.
        serverIndex = (serverIndex + 1) % servers.size();
        openConnection();
    }

    void closeConnection() {
        connection.close();
    }

    void abortConnecting() {
        // Cancelled is set under the lock so isConnecting sees the stop at once; the monitor, the
        // terminal monitor and the session are then shut down, and clearing terminalMonitor lets
        // the next onLogon create a new one.
        synchronized (connectMonitorLock) {
            connectCancelled = true;
            connectMonitorRunning = false;
        }
        if (monitor != null) {
            monitor.stopMonitor();
        }
        if (terminalMonitor != null) {
            terminalMonitor.cancel();
            terminalMonitor = null;
        }
        closeConnection();
        endLongOperation();
        MessageBus.post(new BusMessage(27));
    }

    @Override
    public void disconnect() {
        abortConnecting();
        setConnected(false);
    }

    void setConnected(boolean connected) {
        synchronized (connectMonitorLock) {
            serverConnected = connected;
            // A successful logon ends the connecting phase; false leaves connectMonitorRunning as
            // it is, so an attempt still under way keeps being reported as connecting.
            if (connected) {
                connectMonitorRunning = false;
            }
        }
        AppConfig.setConnected(connected);
        // The rest of the change is done later on the worker by ConnectionStateTask.
        worker.post(new ConnectionStateTask(this));
    }

    /**
     * Сообщает слушателям подключения (MMS, фотоосмотр) о его состоянии.
     */
    void notifyConnectionListeners() {
        // Iterates a snapshot, so a listener registered during the loop does not disturb it;
        // inactive listeners are skipped but stay registered.
        Object[] listeners = connectionListeners.toArray();
        for (Object listener : listeners) {
            if (((ConnectionListener) listener).isListenerActive()) {
                ((ConnectionListener) listener).onConnectionChanged(serverConnected);
            }
        }
    }

    public boolean isOnline() {
        // Both are needed: serverConnected is not cleared when the socket closes, only later by
        // setConnected(false).
        return serverConnected && connection.isActive();
    }

    void onConnectionOpened(final ServerConnection c) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Ignores a session that was replaced after it opened.
                if (c != connection) {
                    return;
                }
                // With a policy address configured, logon waits for that request, and
                // PolicyCheckCallback decides what follows.
                String policyUrl = ServerConfig.getInstance().getConfigString(TaxiService.this, "privacy_policy_url", "");
                if (TextFormat.isEmptyText(policyUrl)) {
                    sendLogon();
                } else {
                    new AsyncRequest(policyUrl, new PolicyCheckCallback(TaxiService.this)).start();
                }
            }
        });
    }

    /**
     * Вход: пакет 1 с полями 0 логин, 1 пароль, 2 версия приложения (versionName), 3 токен устройства.
     */
    void sendLogon() {
        // Posted to the worker so it can be called from any thread, including the policy callback.
        worker.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getPrefs();
                Vector fields = new Vector();
                fields.addElement(PacketCodec.encodeStringField(0, prefs.getString("login", "")));
                fields.addElement(PacketCodec.encodeStringField(1, prefs.getString("password", "")));
                fields.addElement(PacketCodec.encodeStringField(2, DeviceInfo.getVersionName(TaxiService.this)));
                fields.addElement(PacketCodec.encodeStringField(3, prefs.getString("device_token", "")));
                // write has already closed the session on an I/O failure; the flag records that
                // logon did not go out.
                if (!write(new FieldsPacket(1, fields))) {
                    connectToNext = true;
                }
            }
        });
    }

    void endLongOperation() {
        MessageBus.post(new BusMessage(43, Boolean.FALSE));
    }

    void onConnectionLost(final ServerConnection c) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                if (c != connection) {
                    return;
                }
                // Read before setConnected(false) overwrites it.
                boolean wasConnected = serverConnected;
                setConnected(false);
                stopPolls();
                MessageBus.post(new BusMessage(27));
                // Only a session that had logged on and was not cancelled moves to the next server
                // here; a drop before logon does not restart connecting from this method.
                if (wasConnected && !connectCancelled) {
                    linkLost = true;
                    soundSignal.signal(5, null);
                    // With 2 servers, losing server 1 makes the new attempt start at server 0.
                    serverIndex = (serverIndex + 1) % servers.size();
                    startConnecting();
                }
            }
        });
    }

    void onFrame(final ServerConnection c, final byte[] frame) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                if (c != connection) {
                    return;
                }
                try {
                    // Parsing runs on the worker, so packets are handled one at a time in the
                    // order received; a null result is dropped.
                    Packet packet = factory.parsePacket(frame);
                    if (packet != null) {
                        // Окно читает текущий экран под тем же замком (MainActivity.getCurrentView): шаг заказа не виден наполовину
                        synchronized (ServiceAccessor.getInstance()) {
                            dispatch(packet);
                        }
                    }
                } catch (Exception e) {
                    // Any failure is logged and only this frame is lost; the worker goes on with
                    // the next one.
                    ErrorLogger.log("Ошибка при обработке пакета сервера", e);
                }
            }
        });
    }

    // ---------------------------------------------------------------- входящие пакеты

    void dispatch(Packet packet) {
        // The instanceof checks run in this order, so a packet that matches an earlier branch
        // never reaches a later one.
        if (AppConfig.isDebug()) {
            Logger.debug("Пакет сервера: " + packet.describe());
        }
        if (packet instanceof DriverRecord) {
            onLogon((DriverRecord) packet);
        } else if (packet instanceof TimePacket) {
            // Сервер присылает своё время, храним разницу с часами устройства
            ServerConfig.getInstance().setServerTime(((TimePacket) packet).timestamp - System.currentTimeMillis());
        } else if (packet instanceof TextMessage) {
            TextMessage message = (TextMessage) packet;
            // Falls back to the text field when getText is empty.
            postMessage(new BusMessage(1, TextFormat.isEmptyText(message.getText()) ? message.text : message.getText()));
            soundSignal.playSound(31, null);
        } else if (packet instanceof StatusPacket) {
            onOrderStatus((StatusPacket) packet);
        } else if (packet instanceof OrderListPacket) {
            OrderListPacket table = (OrderListPacket) packet;
            TableStorage.getInstance().saveTable(table.sequence, table.total, table.label, table.entries);
        } else if (packet instanceof ResultPacket) {
            onResult((ResultPacket) packet);
        } else if (packet instanceof MmsPacket) {
            MmsSender.getInstance().onPartSent(((MmsPacket) packet).id, ((MmsPacket) packet).partIndex);
        } else if (packet instanceof RouteMessage) {
            // Ответ на запрос карты заказа (команда 94): точка маршрута - положение по заказу на карте (42)
            RouteInfo route = ((RouteMessage) packet).createInfo();
            if (route.start != null) {
                postMessage(new BusMessage(42, new GpsFix(route.start.latitude, route.start.longitude)));
            }
        } else if (packet instanceof CounterPacket) {
            // Forwarded under the same code 50 that ServiceDeskUpdatePacket and showSdv use.
            postMessage(new BusMessage(50, Integer.valueOf(((CounterPacket) packet).value)));
        } else if (packet instanceof DriverPacket) {
            // Данные водителя (44) или решение по его фото (45)
            DriverPacket driver = (DriverPacket) packet;
            // photoStatus is 0 unless field 4 carried a nonzero value, so a nonzero value marks a
            // photo verdict and the driver fields are not forwarded.
            if (driver.photoStatus != 0) {
                postMessage(new BusMessage(45, new PhotoCheckResult(driver.photoStatus, driver.getText())));
            } else {
                // A negative score turns its shown flag off and a missing rating turns its flag
                // off: score 3.5 is shown, -1 is hidden.
                postMessage(new BusMessage(44, new DriverInfo(driver.balance, driver.score >= 0, driver.score,
                        driver.rating != null, driver.rating, driver.settlements)));
            }
        } else if (packet instanceof NotePacket) {
            // Новости водителя (20): экран данных водителя берёт их при открытии
            ServerConfig.getInstance().parseNews(packet.getText());
        } else if (packet instanceof ReportPacket) {
            // Данные приглашения друзей (83), запрошенные invalidateCache
            referralInfo = ((ReportPacket) packet).createReferralInfo();
            postMessage(new BusMessage(83, referralInfo));
        } else if (packet instanceof ItemListMessage) {
            onStandardMessages(((ItemListMessage) packet).getItems());
        } else if (packet instanceof DriverStatePacket) {
            // Состояние водителя (64): поле 14 - текущий район, подсвечивается в сетке районов (41)
            currentDistrict = ((DriverStatePacket) packet).zone;
            postMessage(new BusMessage(41, Integer.valueOf(currentDistrict)));
            onStateView((DriverStatePacket) packet);
        } else if (packet instanceof ListPacket || packet instanceof OrderBasePacket) {
            onListUpdate(packet);
        } else if (packet instanceof ZonePacket) {
            // Полигоны тарифных зон (25): сохраняются, таксометр берёт их для зон заказа
            for (int i = 0; i < ((ZonePacket) packet).zones.size(); i++) {
                // Each polygon is handed to the taxometer in packet order.
                Taxometer.getInstance().saveZone((Route) ((ZonePacket) packet).zones.elementAt(i));
            }
        } else if (packet.getTypeCode() == 75) {
            // Районы изменились: перечитать таблицу районов
            TableStorage.getInstance().deleteTable(75);
            // The cached copy is deleted before fetching, so the table is loaded again.
            TableStorage.getInstance().fetchTable(75, 0, false);
        } else if (packet.getTypeCode() != 4095) {
            // Every type without a branch above is logged, except 4095, the type pingTask sends,
            // which is dropped silently.
            Logger.info("Пакет не обработан: " + packet.describe());
        }
    }

    /**
     * Пакет 13: заказ с номером переводит в режим заказа (OrderState), данные заказа идут в
     * таксометр, поле 25 (status) - шаг заказа. Из режима заказа выводит экран сервера (пакет 32).
     */
    void onOrderStatus(StatusPacket packet) {
        OrderData data = packet.statusInfo;
        // Packets without an order id are ignored entirely: no state change and no taxometer
        // update.
        if (data == null || TextFormat.isEmptyText(data.orderId)) {
            return;
        }
        // OrderDetails is built only when entering order mode; later packets 13 for the running
        // order only update the taxometer below.
        if (!(loadedState instanceof OrderState)) {
            OrderDetails order = new OrderDetails();
            order.orderId = data.orderId;
            order.clientName = data.name;
            order.clientComment = data.comment;
            // Тариф ожидания (поле 5: бесплатные минуты, цена минуты) и простоя (поле 11), время подачи (4)
            if (data.tariff != null) {
                order.tariff.freeWaitingTime = data.tariff.getFreeDistance();
                order.tariff.waitingPrice = data.tariff.getStepCost();
            }
            if (data.tariffAlt != null) {
                order.tariff.idlePrice = data.tariffAlt.getStepCost();
            }
            // Шаг и округление цены: денежные тарифа заказа (4110, 4115), без них - из настроек сервера (ключи 12, 11)
            ru.calbeto.taxi.driver.app.order.Order zoneTariff = data.getOrder();
            boolean ownStep = zoneTariff != null && zoneTariff.moneyStep != null;
            // A zone tariff with its own money step wins: moneyStep 5 gives step 5.0 with its
            // moneyMode; otherwise server settings 12 (a Double) and 11 (a Byte) from logon are
            // used, so serverSettings must already be set.
            order.tariff.priceStep = ownStep ? zoneTariff.moneyStep.doubleValue() : ((Double) serverSettings.get(12)).doubleValue();
            order.tariff.rounding = ownStep ? zoneTariff.moneyMode : ((Byte) serverSettings.get(11)).byteValue();
            order.tariff.waitingLimitOverride = data.waitingLimit;
            order.clientPhone = data.clientPhone;
            order.startAddress = data.startAddress;
            order.routeAddress = data.routeAddress;
            // 0 means no start time was sent, and the taxometer keeps its own value.
            if (data.startTime != 0) {
                Taxometer.getInstance().setStartTime(data.startTime);
            }
            // Точка назначения (поле 47) - для команды "Куда" (153)
            if (data.hasDestination) {
                Taxometer.getInstance().setDestination(true, data.destinationLatitude, data.destinationLongitude);
            }
            setState(new OrderState(this, this, order));
            // Экран шага открывается сразу: шаг из этого же пакета (onStateChanged) сверяется с ним
            loadedState.getCurrentScreen();
            // Removing before posting keeps a single ticker running even if order mode is entered
            // again.
            worker.removeCallbacks(orderTicker);
            worker.post(orderTicker);
        }
        // Права команд заказа и услуги в пакете заказа не приходят: они из настроек сервера (ключи -4 и 7)
        data.actions = (Vector) serverSettings.get(-4);
        data.extraItems = (Vector) serverSettings.get(7);
        Taxometer.getInstance().onOrderUpdated(loadedState, data);
        // Status 0 means no step in this packet, so only the order data is updated.
        if (packet.status != 0) {
            Taxometer.getInstance().onStateChanged(loadedState, (byte) packet.status, data.orderId);
        }
    }

    final Runnable orderTicker = new Runnable() {
        @Override
        public void run() {
            // Runs every second on the worker while in order mode and stops itself as soon as the
            // state is something else.
            if (loadedState instanceof OrderState) {
                Taxometer.getInstance().onTimer(loadedState, ServerConfig.getInstance().getCurrentTime());
                worker.postDelayed(this, 1000);
            }
        }
    };

    void onLogon(DriverRecord record) {
        Hashtable values = record.getValues();
        // Kept for onOrderStatus, which reads keys 12, 11, -4 and 7 from it.
        serverSettings = values;
        ServerConfig.getInstance().applyServerSettings(this, values);
        endLongOperation();
        // Failed authorization stops connecting for good, with no move to another server, and
        // shows the server's text or a default.
        if (!ServerConfig.getInstance().isAuthorized()) {
            String text = record.getText();
            abortConnecting();
            showError(TextFormat.isEmptyText(text) ? "Вход не выполнен" : text);
            return;
        }
        setConnected(true);
        if (linkLost) {
            linkLost = false;
            soundSignal.signal(6, null);
        }
        // Counted from logon, so the first ping waits a full half timeout.
        lastSendTime = System.currentTimeMillis();
        // Order after logon: cached tables, changed tables, resend of kept packets, polls, ping,
        // then GPS.
        TableStorage.getInstance().reloadPending();
        ServerConfig.getInstance().requestChangedTables();
        resendPending();
        startPolls();
        worker.postDelayed(pingTask, pingTimeout / 2);
        startGps(true);
        // Created once per connecting cycle: abortConnecting cancels and clears it, so a reconnect
        // after a drop keeps the running one.
        if (terminalMonitor == null) {
            terminalMonitor = new TerminalMonitor(ServerConfig.getInstance().refreshMillis, this);
            EventBus.getInstance().post(terminalMonitor, true);
        }
        // Each logon starts from a fresh ConnectionState, whatever state was open before.
        setState(new ConnectionState(this, this, this));
        MessageBus.post(new BusMessage(26));
        MessageBus.post(new BusMessage(3));
        // Сервер сообщил версию (ключ 57) новее встроенной: водителю предлагается обновление
        if (downloadId == 0L && ServerConfig.compareVersion(ServerConfig.appVersion) == 1) {
            showPanel(new DualButtonPanel(getString(R.string.updating_title), getString(R.string.updating_question),
                    getString(R.string.updating_start), new UpdateClickListener(this), getString(R.string.command_cancel), new CancelUpdateClickListener(this)));
        }
    }

    /**
     * Пакет 32: экран сервера или ответ на команду. Поле 255 (kind) экрана: 0 - окно поверх
     * текущего, 2 - смена завершена (отключение), 3 - ожидание заказов, иначе - активное состояние.
     */
    void onResult(ResultPacket result) {
        // Offers, position updates and photo inspections are taken out first; only the remaining
        // results become screens.
        if (result instanceof TripInfoMessage) {
            onOffer((TripInfoMessage) result);
            return;
        }
        if (result instanceof PositionMessage) {
            // 32/6: данные заказа (поля как в 13) с координатами адреса подачи (35/36) - геозона экранов шага
            PositionMessage update = (PositionMessage) result;
            // Ignored outside order mode or without order data.
            if (update.position != null && loadedState instanceof OrderState) {
                update.position.hasAddressCoordinates = update.hasPosition;
                update.position.addressLatitude = update.latitude;
                update.position.addressLongitude = update.longitude;
                Taxometer.getInstance().onOrderUpdated(loadedState, update.position);
            }
            return;
        }
        // A detail packet with extra 0 is not an inspection and falls through to the screen
        // handling below.
        if (result instanceof OrderDetailPacket && result.getExtra() != 0) {
            // 32/17 с полем 1 = номер фотоосмотра: строки (4) - что снять (имя, код), 23 - минут на снимки, 17/18 - таблица команд окон (как у любого экрана 32/17; 156 - снимок), 8 - подписи
            OrderDetailPacket request = (OrderDetailPacket) result;
            ServerConfig config = ServerConfig.getInstance();
            PhotoInspection.getInstance().start(request.sections, request.getExtra(), config.photoMaxSize, config.photoHeight, config.photoWidth,
                    request.maxRows, request.minRows, request.gapSize, request.minRows, request.gapSize, request.lookup);
            return;
        }
        // A ValuesMessage builds its own form; every other result gives its view, which may be
        // null.
        Screen screen = result instanceof ValuesMessage ? ((ValuesMessage) result).createForm(this) : result.getView();
        if (screen == null) {
            // Итог фотоосмотра: поле 0 (подтип) = номер осмотра, 255 = 3 - выход на линию, 2 и 246 - заголовок и текст (уходят серверу 65/10)
            PhotoInspection.getInstance().onInspectionResult(result.getResultCode(), result.getKind(), result.getMessage(), result.getText());
            if (result.hasMessage()) {
                // success picks code 8, otherwise 2, the code showError also uses.
                postMessage(new BusMessage(result.success ? 8 : 2, result.getMessage()));
            }
            return;
        }
        byte kind = result.getKind();
        // kind 0, or any screen that is not a DetailedPanel, opens as a panel over the current
        // state; a DetailedPanel with kind 2 switches to CompletedState, one with kind 5 to
        // ActiveState.
        if (kind == 0 || !(screen instanceof DetailedPanel)) {
            showPanel((CustomizableContentPanel) screen);
        } else if (kind == 2) {
            setState(new CompletedState(this, screen, kind));
        } else if (kind == 3) {
            setState(new WaitingState(this, screen, kind));
        } else {
            setState(new ActiveState(this, screen, kind));
        }
    }

    /**
     * Пакет 53: готовые тексты для открытых окон стандартных сообщений (PanelView), окно обновляется по 17.
     */
    void onStandardMessages(Vector items) {
        for (Object screen : screens.values()) {
            // Only PanelView screens receive the texts, and a null list leaves them unchanged;
            // each receives the same items.
            if (screen instanceof PanelView && items != null) {
                ((PanelView) screen).getItems().clear();
                ((PanelView) screen).getItems().addAll(items);
                postMessage(new BusMessage(17, Long.valueOf(((PanelView) screen).getId())));
            }
        }
    }

    /**
     * Пакеты 60 и 28 - для списка текущего экрана состояния: 60 - строки добавить/убрать/обновить (флаги 0/1/2,
     * список сливает их по 17), 28 - весь список заново (строки по статусу), экран перечитывает его по 28.
     */
    void onListUpdate(Packet packet) {
        // Lists apply only to the screen of the current state; without a CustomizableContentPanel
        // the packet is logged and dropped.
        Screen screen = loadedState == null ? null : loadedState.getCurrentScreen();
        if (!(screen instanceof CustomizableContentPanel)) {
            Logger.info("Список без экрана: " + packet.describe());
            return;
        }
        CustomizableContentPanel list = (CustomizableContentPanel) screen;
        if (packet instanceof ListPacket) {
            ((ListPacket) packet).attachTasks();
            list.addPendingItems(((ListPacket) packet).getItems(), ((ListPacket) packet).getTasks());
            postMessage(new BusMessage(17, Long.valueOf(list.getId())));
        } else {
            Vector rows = new Vector();
            for (Object row : ((OrderBasePacket) packet).items) {
                rows.addElement(((ru.calbeto.taxi.driver.ui.OrderData) row).toListItem());
            }
            // The list is replaced in place, so holders of the items list see the new rows.
            list.getItems().clear();
            list.getItems().addAll(rows);
            postMessage(new BusMessage(28, Long.valueOf(list.getId())));
        }
    }

    /**
     * Пакет 32/23: предложение водителю, окно поверх экрана (66). Поле 3: 1 - взять заказ, 2 - назначенный заказ,
     * 3 - аукцион, 4 - подтверждение аукциона; 5 - сервер изменил адрес подачи (8) и комментарий (10) заказа. Поле 1 - номер, 2 - описание (иначе адрес, комментарий, имя, телефон),
     * 7 - время на ответ, с; варианты времени - коды поля 4, цены - коды поля 17, их подписи - поле 5.
     */
    void onOffer(TripInfoMessage offer) {
        // The offer number, taken from extra, is also its id in the popup.
        String id = String.valueOf(offer.getExtra());
        String description = offer.getMessage();
        // Without a message, the description is address, comment, name and phone joined by line
        // breaks.
        if (!offer.hasMessage()) {
            description = TextFormat.join(new Vector(Arrays.asList(offer.address, offer.comment, offer.name, offer.phone)), "\n", true);
        }
        Vector times = offerChoices(offer, offer.ids);
        Vector prices = offerChoices(offer, offer.tags);
        Object popup;
        switch (offer.kind) {
            case 1:
                popup = new Order(id, description, null, null, times, 0, offer.timeout, offer.count);
                break;
            case 2:
                // An assigned order passes the first time choice and the offer id again, so it
                // needs at least one time code.
                popup = new Order(id, description, (RequestData) times.elementAt(0), id, times, 0, offer.timeout, offer.count);
                break;
            case 3:
                popup = new Auction(id, description, prices, 0, times, 0, offer.amount != 0 ? Integer.valueOf(offer.amount) : null);
                break;
            case 4:
                // The confirmation takes the first price and time choices and a deadline in ms:
                // timeout 30 becomes 30000.
                popup = new AuctionConfirmation(id, description, id, offerChoice(offer, offer.count), offerChoice(offer, offer.amount),
                        (RequestData) prices.elementAt(0), (RequestData) times.elementAt(0), offer.timeout * 1000L);
                break;
            case 5:
                // Changes are keyed 1 for the address and 3 for the comment; a field that is null
                // is left out.
                HashMap changes = new HashMap();
                if (offer.address != null) {
                    changes.put(1, offer.address);
                }
                if (offer.comment != null) {
                    changes.put(3, offer.comment);
                }
                Taxometer.getInstance().onMessageReceived(id, changes);
                return;
            default:
                Logger.info("Предложение не обработано: " + offer.describe());
                return;
        }
        // Kind 5 and unknown kinds returned above, so only a popup that is shown plays a sound: 26
        // for an assigned order, 25 for the rest.
        soundSignal.playSound(offer.kind == 2 ? 26 : 25, null);
        postMessage(new BusMessage(66, popup));
    }

    /**
     * A null code list gives an empty vector; each code is a Byte.
     */
    static Vector offerChoices(TripInfoMessage offer, Vector codes) {
        Vector choices = new Vector();
        for (int i = 0; codes != null && i < codes.size(); i++) {
            choices.addElement(offerChoice(offer, ((Byte) codes.elementAt(i)).byteValue()));
        }
        return choices;
    }

    static RequestData offerChoice(TripInfoMessage offer, int code) {
        // The label is looked up by the code as a Byte, so the int is narrowed first; a missing
        // map or label gives an empty text.
        Object label = offer.extras == null ? null : offer.extras.get(Byte.valueOf((byte) code));
        return new RequestData(CodeMapper.map(code), label == null ? "" : (String) label);
    }

    void setState(AppState next) {
        // The new state is current before the old one closes, so DoClosing and anything it
        // triggers already see next.
        AppState previous = loadedState;
        loadedState = next;
        if (previous != null) {
            previous.DoClosing(next);
        }
        MessageBus.post(new BusMessage(14));
        MessageBus.refresh();
    }

    public AppState getLoadedState() {
        return loadedState;
    }

    public int getCurrentDistrict() {
        return currentDistrict;
    }

    // ---------------------------------------------------------------- отправка

    boolean write(Packet packet) {
        // Fails at once without a live socket, so callers can keep the packet instead.
        if (!connection.isActive()) {
            return false;
        }
        try {
            connection.send(packet.toBytes());
            lastSendTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            ErrorLogger.logWarning("Не удалось отправить пакет " + packet.getTypeCode(), e);
            // A failed write closes the session so later writes fail fast.
            closeConnection();
            return false;
        }
    }

    public void sendPacket(Packet packet) {
        // Queued on the worker through PacketSendTask, so callers on any thread never touch the
        // socket themselves.
        worker.post(new PacketSendTask(this, null, false, packet, null));
    }

    /**
     * Отправляет пакет сейчас (в рабочем потоке службы) и сообщает результат target.
     */
    void sendPacket(Packet packet, PacketCallback target) {
        // Must run on the worker; target learns whether the packet went out.
        target.onPacket(packet, write(packet));
    }

    /**
     * Отправка без очереди; keep - сохранить неотправленный пакет до восстановления связи.
     */
    void sendRaw(final Packet packet, final boolean keep) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                if (!write(packet) && keep) {
                    keepPacket(packet);
                }
            }
        });
    }

    void keepPacket(Packet packet) {
        synchronized (pendingPackets) {
            // Pre-increment makes the first key "1", and each kept packet gets the next number.
            pendingPackets.put(String.valueOf(++packetCounter), packet);
        }
    }

    void removePacketId(String id) {
        synchronized (pendingPackets) {
            pendingPackets.remove(id);
        }
    }

    void resendPending() {
        synchronized (pendingPackets) {
            // Each kept packet is posted as its own task with its key, so the sends happen later
            // on the worker, outside this lock.
            for (Enumeration ids = pendingPackets.keys(); ids.hasMoreElements(); ) {
                String id = (String) ids.nextElement();
                worker.post(new PacketSendTask(this, id, true, (Packet) pendingPackets.get(id), null));
            }
        }
    }

    /**
     * Пакет, не ушедший из-за отсутствия связи, отправится после восстановления.
     */
    @Override
    public void onPacket(Packet packet, boolean sent) {
        // Unsent packets are kept for the next logon; sent ones need nothing.
        if (!sent) {
            keepPacket(packet);
        }
    }

    public void sendCommand(int command, int param) {
        sendPacket(new CommandPacket(command, param));
    }

    /**
     * Ответ на форму сервера: пакет 32, поле 0 - код формы, 239 - признак выбора, затем поля формы.
     */
    public void sendMessage(int code, Vector data, boolean flag) {
        Vector fields = new Vector();
        // Field order: form code, then the choice flag as 1 or 0, then the caller's encoded fields
        // unchanged.
        fields.addElement(PacketCodec.encodeIntField(0, code));
        fields.addElement(PacketCodec.encodeByteField(239, (byte) (flag ? 1 : 0)));
        if (data != null) {
            fields.addAll(data);
        }
        sendPacket(new FieldsPacket(32, fields));
    }

    public void sendServerMessage(String text) {
        sendPacket(new StringRequest(text));
    }

    public void sendTextWithCode(String text, int code) {
        sendPacket(new NamedPacket(code, text));
    }

    /**
     * Смена пары ключ-значение (токен устройства): пакет 65 с двумя строками и значением 1001.
     */
    public void sendNamedData(String key, String value) {
        sendPacket(new StringListPacket(1001, new String[]{key, value}, (byte) 0));
    }

    /**
     * Сообщение другим приложениям: действие first, дополнение second = third.
     */
    public void sendBroadcastMessage(String action, String extraName, String extraValue) {
        Intent intent = new Intent(action);
        intent.putExtra(extraName, extraValue);
        sendBroadcast(intent);
    }

    public void sendDeveloperMessage(String text) {
        sendPacket(new TripEventPacket((byte) 0, text, (byte) 0));
    }

    public void sendSelectiveCommand(String[] values, int code, int param) {
        sendPacket(new StringListPacket(code, values, (byte) param));
    }

    public void dispatchSelectiveCommand(String[] values, int code, int param) {
        sendRaw(new StringListPacket(code, values, (byte) param), true);
    }

    /**
     * Ставка аукциона: пакет 65 (1002) с id и выбранными ценой и временем (id и текст каждого);
     * принятие заказа - 1003, ко времени - 1004, подтверждение аукциона - 1005, готовность - 1006.
     */
    public void sendBid(String id, RequestData price, RequestData time) {
        // For price id 3 labelled "300" and time id 2 labelled "10 min" the strings are the offer
        // id, "3", "300", "2", "10 min".
        sendPacket(new StringListPacket(1002, new String[]{id, "" + price.id, price.text, "" + time.id, time.text}, (byte) 0));
    }

    public void acceptOrder(RequestData request, String details) {
        sendPacket(new StringListPacket(1003, new String[]{"" + request.id, request.text, details}, (byte) 0));
    }

    public void acceptOrderAt(int timeId, String details) {
        sendPacket(new StringListPacket(1004, new String[]{"" + timeId, details}, (byte) 0));
    }

    public void confirmAuction(RequestData confirmRequest, String request) {
        sendPacket(new StringListPacket(1005, new String[]{"" + confirmRequest.id, confirmRequest.text, request}, (byte) 0));
    }

    public void sendReadyConfirmation(RequestData readyRequest, String request) {
        sendPacket(new StringListPacket(1006, new String[]{"" + readyRequest.id, readyRequest.text, request}, (byte) 0));
    }

    public void refreshList(int type) {
        sendPacket(new CommandPacket(0, type));
    }

    public void requestList(int type) {
        sendPacket(new OffsetPacket(type));
    }

    public void requestDriverInfo() {
        sendPacket(new UnknownPacket(44));
    }

    public void sendLocation(boolean fromHistory, double latitude, double longitude, double accuracy, long time, int source) {
        LocationPacket packet = new LocationPacket(latitude, longitude, accuracy);
        packet.timestamp = time;
        // The packet's heading field carries the source value.
        packet.heading = source;
        // called by SendLocationTask, already on the worker thread
        if (!write(packet) && fromHistory) {
            keepPacket(packet);
        }
    }

    public void sendMms(ArrayList list) {
        MmsSender.getInstance().sendMms(list);
    }

    // ---------------------------------------------------------------- таблицы

    public CommandResult getTableRow(short code, String value, int number, boolean flag) {
        return TableStorage.getInstance().getRowTagged(code, value, (byte) number, flag, false);
    }

    public void requestTable(short tableId, int tableHash, boolean checkHash) {
        TableStorage.getInstance().fetchTable(tableId, tableHash, checkHash);
    }

    /**
     * Запрос содержимого таблицы: пакет 34 с id таблицы; ответ - пакет 17.
     */
    @Override
    public void requestLoad(int idTable) {
        sendRaw(new IdPacket(idTable), false);
    }

    @Override
    public void onContentLoaded(OptionGroup content) {
        MessageBus.post(new BusMessage(19, content));
    }

    @Override
    public void onRowLoaded(CommandResult row) {
        MessageBus.post(new BusMessage(20, row));
    }

    /**
     * Забывает данные приглашения друзей и запрашивает их у сервера заново (ответ - пакет 83).
     */
    public void invalidateCache() {
        // Until packet 83 arrives, getReferralInfo returns null.
        referralInfo = null;
        sendPacket(new UnknownPacket(83));
    }

    public void clearCache() {
        TableStorage.getInstance().refreshIfStale();
    }

    public ReferralInfo getReferralInfo() {
        return referralInfo;
    }

    public RegisterStepListener getRegisterStepListener() {
        return registerStepListener;
    }

    public OrderInfo getOrderInfo() {
        return taxometerHost.getResult();
    }

    // ---------------------------------------------------------------- экраны и сообщения UI

    public void registerListener(Handler handler, boolean flag) {
        MessageBus.register(handler);
        if (flag) {
            // The current link state, 26 or 27, goes only to this handler, without a broadcast.
            handler.sendMessage(handler.obtainMessage(0, new BusMessage(serverConnected ? 26 : 27)));
        }
        // GPS is started only while logged on.
        if (serverConnected) {
            startGps(true);
        }
    }

    public void unregisterListener(Handler handler, boolean flag) {
        MessageBus.unregister(handler);
    }

    public void postMessage(BusMessage message) {
        MessageBus.post(message);
    }

    public void postObserver(PositionObserver observer) {
        MessageBus.post(observer);
    }

    public void showError(String text) {
        MessageBus.post(new BusMessage(2, text));
    }

    /**
     * Сообщения экранов службе: 54 - отменить подключение, 94 - запрос по заказу на карте; остальные идут всем экранам (после
     * ответа на запрос разрешений, 60, служба ещё раз пробует включить GPS).
     */
    public void handleMessage(BusMessage message) {
        if (message.code == 54) {
            // Cancelling runs on the worker like every other connection step.
            worker.post(new CancelConnectTask(this));
        } else if (message.code == 94) {
            // Карта заказа раз в 10 с просит положение по заказу: команда 94 с номером заказа
            sendCommand(94, ((Integer) message.payload).intValue());
        } else if (message instanceof ServiceDeskUpdatePacket) {
            // Прочитанные ответы службы поддержки: счётчик уходит на сервер (пакет 86, как его ответ на опрос 85)
            Vector fields = new Vector();
            fields.addElement(PacketCodec.encodeIntField(0, ((Integer) message.payload).intValue()));
            // Kept when offline, so the counter reaches the server after the next logon.
            sendRaw(new FieldsPacket(86, fields), true);
        } else {
            if (message.code == 60) {
                // Called with false so a refused permission does not start a new request loop.
                startGps(false);
            }
            MessageBus.post(message);
        }
    }

    /**
     * Сообщения шины для службы: 53 - список серверов с экрана входа.
     */
    void onBusMessage(BusMessage message) {
        if (message.code == 53 && message.payload instanceof String) {
            // commit writes synchronously; loadServers reads the setting on the next
            // initAppParams.
            getPrefs().edit().putString("servers", (String) message.payload).commit();
        }
    }

    public Screen findScreen(long id) {
        Screen screen = (Screen) screens.get(Long.valueOf(id));
        // Falls back to the current state's screen, read under the lock dispatch holds.
        if (screen == null && loadedState != null) {
            synchronized (ServiceAccessor.getInstance()) {
                Screen current = loadedState.getCurrentScreen();
                if (current != null && current.getId() == id) {
                    return current;
                }
            }
        }
        return screen;
    }

    public void showPanel(CustomizableContentPanel panel) {
        screens.put(Long.valueOf(panel.getId()), panel);
        MessageBus.post(new BusMessage(13, panel));
    }

    /**
     * Пакет 64 со строками (5, 12, 13, 21) - окно состояния (37, ActivityCustomizing_ForStateView): сетка ActiveOrderScreen, заголовок 7,
     * подпись 1, команды 2/3 и их названия 4, тип - поле 6/24. Строки следующего пакета заменяют строки открытого окна (22), поле 17
     * (closed) закрывает его.
     */
    void onStateView(DriverStatePacket state) {
        // An open view is dropped when the packet closes it or it reports itself finished; a new
        // one may then be created below in the same call.
        if (stateView != null && (state.closed || stateView.isFinished())) {
            removePanel(stateView);
            stateView = null;
        }
        // Rows of a later packet replace those of the open view; a packet without rows leaves it
        // unchanged.
        if (stateView != null && state.rows != null) {
            stateView.getItems().clear();
            stateView.getItems().addAll(state.rows);
            stateView.refresh();
        } else if (state.rows != null && !state.closed) {
            stateView = new ActiveOrderScreen(false, state.mode, state.title, state.rows, state.primaryLabels, 0, state.secondaryLabels, state.values,
                    state.name, 0, (short) 0, 0, (short) 0, 0, false, false, (byte) 0);
            screens.put(Long.valueOf(stateView.getId()), stateView);
            MessageBus.post(new BusMessage(37, stateView));
        }
    }

    public void removePanel(CustomizableContentPanel panel) {
        screens.remove(Long.valueOf(panel.getId()));
        panel.close();
    }

    public void refreshScreen() {
        MessageBus.post(new BusMessage(14));
    }

    public void showSdv() {
        postMessage(new BusMessage(50, Integer.valueOf(0)));
    }

    public void minimizeApp() {
        // Opens the home screen; the service keeps running behind it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // ---------------------------------------------------------------- заказ, тревога

    /**
     * Команды водителя без своего пакета: пакет 58 с кодами 240-243 (остановка с клиентом
     * начата/окончена, запрос начала/конца заказа); завершение заказа - команда 18.
     */
    public void enterStopState() {
        // The server is told first, then the taxometer starts counting idle time.
        sendCommand(240, 0);
        taxometerHost.startIdle(this);
    }

    public void exitStopState() {
        sendCommand(241, 0);
        taxometerHost.endIdle(this);
    }

    public void finishOrder() {
        sendCommand(18, 0);
    }

    public void requestOrderStart() {
        sendCommand(242, 0);
    }

    public void requestOrderEnd() {
        sendCommand(243, 0);
    }

    public void onPhotoTaken(boolean captured) {
        PhotoInspection.getInstance().onPhotoCaptured(this, captured);
    }

    public void stopSignals() {
        notificationManager.cancelAll();
    }

    /**
     * Тревога: команда 245 (1 - включить, 0 - снять); подтверждение вибрацией/миганием.
     */
    public void sendAlarm(boolean enabled) {
        // Marked active only if the link is up now; the command itself is kept and resent after
        // logon when offline.
        alarmActive = enabled && isOnline();
        sendRaw(new CommandPacket(245, enabled ? 1 : 0), true);
        worker.post(new AlarmTask(this, enabled));
    }

    public boolean isAlarmActive() {
        return alarmActive;
    }

    // ---------------------------------------------------------------- обновление приложения

    void setUpdateState(int state) {
        updateState = state;
    }

    void setUpdateStep(int step) {
        updateStep = step;
    }

    void showUpdateMessage(int code, String text) {
        postMessage(new BusMessage(code, text));
    }

    /**
     * Загрузка новой версии через DownloadManager с адреса из настройки "update_url".
     */
    void startUpdate() {
        String url = ServerConfig.getInstance().getConfigString(this, "update_url", "");
        if (TextFormat.isEmptyText(url)) {
            showError(getString(R.string.updating_fail));
            return;
        }
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        // Removes a file left by an earlier download before its name is reused.
        if (file.exists()) {
            file.delete();
        }
        updateFilePath = file.getAbsolutePath();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(file));
        // A nonzero id marks a download in progress until onUpdateInstalled resets it.
        downloadId = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        updateMonitor = new UpdateMonitor(this);
        EventBus.getInstance().register(updateMonitor);
    }

    void cancelUpdate() {
        // The download is removed only if one was started; the tracking state is reset either way.
        if (downloadId != 0L) {
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).remove(downloadId);
        }
        onUpdateInstalled();
    }

    void onUpdateInstalled() {
        downloadId = 0L;
        if (updateMonitor != null) {
            updateMonitor.cancelled = true;
            EventBus.getInstance().unregister(updateMonitor);
            updateMonitor = null;
        }
    }

    // ---------------------------------------------------------------- периодические задачи

    void startPolls() {
        // Stopping first keeps a single instance of each poller.
        stopPolls();
        districtPoller = new DistrictInfoPoller(this);
        messagesPoller = new NewMessagesPoller(this);
        EventBus.getInstance().register(districtPoller);
        EventBus.getInstance().register(messagesPoller);
    }

    void stopPolls() {
        if (districtPoller != null) {
            districtPoller.cancelled = true;
            EventBus.getInstance().unregister(districtPoller);
        }
        if (messagesPoller != null) {
            messagesPoller.cancel();
            EventBus.getInstance().unregister(messagesPoller);
        }
        // The ping task is stopped here too, so a lost session ends all periodic sending; onLogon
        // posts it again.
        worker.removeCallbacks(pingTask);
    }

    // ---------------------------------------------------------------- MMS и фотоосмотр

    @Override
    public void attach(ConnectionListener listener) {
        // Same as registerListener(ConnectionListener), so repeats are ignored.
        registerListener(listener);
    }

    @Override
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    public void sendPart(MmsPacket packet) {
        sendPacket(packet);
    }

    @Override
    public void showNotification(int id, int iconId, String title, long when, String text) {
        // Tapping the notification opens the app's launch activity.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, GCMIntentService.notificationChannel(this))
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(when)
                .setContentIntent(intent)
                .build();
        notificationManager.notify(id, notification);
    }

    @Override
    public void removeDialog(Screen screen) {
        screens.remove(Long.valueOf(screen.getId()));
        screen.close();
    }

    @Override
    public void showDialog(CustomizableContentPanel dialog) {
        showPanel(dialog);
    }

    /**
     * Запрос водителя (фотоосмотр): пакет 65 с заголовком и текстом, категория - значение.
     */
    @Override
    public void sendRequest(String title, String text, int category) {
        sendPacket(new StringListPacket(category, new String[]{title, text}, (byte) 0));
    }

    @Override
    public void registerListener(ConnectionListener listener) {
        // Each listener is added once.
        if (!connectionListeners.contains(listener)) {
            connectionListeners.addElement(listener);
        }
    }

    @Override
    public void sendMessage(Packet packet) {
        sendPacket(packet);
    }

    // ---------------------------------------------------------------- GPS

    /**
     * Слушает GPS, если разрешение уже дано; иначе (ask) просит его у открытых экранов (59), их ответ (60) снова вызывает startGps.
     */
    void startGps(boolean ask) {
        // Without fine location permission nothing is started; ask decides whether screens get a
        // permission request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ask) {
                MessageBus.post(new PermissionRequest(RequestCodes.next(),
                        new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, null, new String[0]));
            }
            return;
        }
        try {
            GpsTracker.getInstance().startListening();
        } catch (SecurityException e) {
            Logger.warn("Нет разрешения на определение местоположения", e);
        }
    }

    @Override
    public void onPositionChanged(boolean fromHistory, double latitude, double longitude, double speed, long time, int bearing) {
        // Positions reported while offline are dropped here; SendLocationTask sends the others on
        // the worker.
        if (isOnline()) {
            worker.post(new SendLocationTask(this, fromHistory, latitude, longitude, speed, time, bearing));
        }
    }

    // ---------------------------------------------------------------- TerminalConnection: монитор терминала

    @Override
    public boolean isConnected() {
        return isOnline();
    }

    @Override
    public boolean isConnecting() {
        synchronized (connectMonitorLock) {
            return connectMonitorRunning;
        }
    }

    @Override
    public void connect() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the worker, so a start already under way is not duplicated.
                if (!isOnline() && !isConnecting()) {
                    startConnecting();
                }
            }
        });
    }

    /**
     * Последняя свежая (моложе 90 с) позиция GPS уходит серверу на каждом такте монитора.
     */
    @Override
    public void sendGpsData() {
        Vector fix = new Vector();
        // The fix vector holds latitude, longitude and a third value sent as bearing; nothing is
        // sent when offline or without a fresh fix.
        if (isOnline() && GpsTracker.fillFromLastFix(fix)) {
            worker.post(new SendLocationTask(this, false, (Double) fix.get(0), (Double) fix.get(1),
                    SpeedCalculator.getAverageSpeed(), ServerConfig.getInstance().getCurrentTime(), ((Double) fix.get(2)).intValue()));
        }
    }

    @Override
    public void switchToZoneOne() {
        postMessage(new BusMessage(6));
    }

    @Override
    public void switchToZoneTwo() {
        postMessage(new BusMessage(7));
    }

    // ---------------------------------------------------------------- AppContext: всё идёт открытым экранам

    @Override
    public void showMessageDialog(String message) {
        postMessage(new BusMessage(1, message));
    }

    @Override
    public void showAutoClosingMessage(String title, String message, int timeout) {
        postMessage(new BusMessage(800, new CommandMessage(title, message, timeout)));
    }

    @Override
    public void showInfoDialog(String message) {
        postMessage(new BusMessage(8, message));
    }

    @Override
    public void showErrorDialog(String message) {
        showError(message);
    }

    @Override
    public void showToast(String message) {
        postMessage(new BusMessage(9, message));
    }

    @Override
    public void showMessageOnUi(String message) {
        showMessageDialog(message);
    }

    @Override
    public boolean isOptionsEnabled() {
        return true;
    }

    @Override
    public void open(String target) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void log(String text) {
        Logger.info(text);
    }

    /**
     * Звуковые сигналы включены сервером (настройка 24, флаг 4).
     */
    @Override
    public boolean isActive() {
        return ServerConfig.getInstance().isSoundEnabled();
    }

    @Override
    public void onNotice(int event, String caption) {
        // Empty captions show nothing; the event code is not used.
        if (!TextFormat.isEmptyText(caption)) {
            showToast(caption);
        }
    }
}
