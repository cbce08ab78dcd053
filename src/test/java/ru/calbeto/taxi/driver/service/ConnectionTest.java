/*
 * Covers the link between the app and the dispatch server through AppHarness: logon from the login
 * screen or from a settings SMS, refusal, clock offset, cancelling a connection attempt, failover,
 * pings, polling, the alarm and the privacy-policy gate. AppHarness(null) starts on the login
 * screen, and AppHarness("driver") starts with that login already filled. Extra script lines
 * change the server's replies or the app config. Tests read state through AppConfig, ServerConfig,
 * TaxiService's static and instance fields, and the server log.
 */
package ru.calbeto.taxi.driver.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import dispatch.DispatchServer;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.state.ConnectionState;
import ru.calbeto.taxi.driver.state.WaitingState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    static TextView field(AppHarness app, int id) {
        return (TextView) app.activity.findViewById(id);
    }

    static String dialogText() {
        // Only dialogs still showing count, so a dismissed dialog's text cannot satisfy a later
        // wait.
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) out.append(AppHarness.texts(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }

    @Test
    public void logsInFromLoginScreen() throws Exception {
        try (AppHarness app = new AppHarness(null)) {
            View connect = app.activity.findViewById(R.id.connect_button);
            // With no login the app starts in ConnectionState and ends up in WaitingState once
            // logged on.
            assertTrue(ServiceAccessor.getInstance().getCurrentState() instanceof ConnectionState);
            // an empty login leaves the register button highlighted instead of connect
            assertTrue(app.activity.findViewById(R.id.register).isSelected());
            assertFalse(connect.isSelected());
            field(app, R.id.login).setText("ivan");
            field(app, R.id.password).setText("secret");
            // connect is highlighted only once a login is typed; before that register carries the
            // highlight.
            assertTrue(connect.isSelected());
            connect.performClick();
            // The logon request carries the login, the password and the version "1.0".
            app.sent("recv 1 0=\"ivan\" 1=\"secret\" 2=\"1.0\"");
            app.shows("Свободен");
            assertTrue(AppConfig.isConnected());
            assertEquals(View.GONE, app.activity.findViewById(R.id.imgConnectionLost).getVisibility());
            assertTrue(ServiceAccessor.getInstance().getCurrentState() instanceof WaitingState);
            // The ping timeout comes from config field 20 in seconds: 20=b:60 gives 60 * 1000 =
            // 60000, and in pingsWhenIdle 20=b:2 gives 2000.
            assertEquals(60 * 1000, TaxiService.pingTimeout);
            // the login screen is gone, and its SMS receiver with it
            assertTrue(shadowOf(app.activity.getApplication()).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).isEmpty());
        }
    }

    @Test
    public void refusedLogonShowsServerText() throws Exception {
        // The logon reply carries the config fields plus text 246. The test expects the link to
        // close and the text to appear in a dialog, with the connect button and the
        // connection-lost icon showing.
        try (AppHarness app = new AppHarness(null, "-on 1 1", "-on 1 32",
                "on 1 1 10=z:0 11=z:0 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 246=s:Неверный%20пароль")) {
            app.idle(1000); // MainActivity subscribes to the service's messages within 500 ms of its start
            field(app, R.id.login).setText("ivan");
            app.activity.findViewById(R.id.connect_button).performClick();
            app.until("link closed", () -> app.server.log().contains("disconnect"));
            app.until("the refusal shown", () -> dialogText().contains("Неверный пароль"));
            assertFalse(AppConfig.isConnected());
            assertEquals(View.VISIBLE, app.activity.findViewById(R.id.connect_button).getVisibility());
            assertEquals(View.VISIBLE, app.activity.findViewById(R.id.imgConnectionLost).getVisibility());
        }
    }

    @Test
    public void timePacketSetsClockOffset() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            app.until("connected", AppConfig::isConnected);
            final long hour = 3600 * 1000L;
            // The server clock is sent as a long one hour ahead of the local clock.
            app.server.send("3 0=l:" + (System.currentTimeMillis() + hour));
            // The offset is accepted within 5000 ms of that hour, allowing for the round trip.
            app.until("clock an hour ahead",
                    () -> Math.abs(ServerConfig.getInstance().getCurrentTime() - System.currentTimeMillis() - hour) < 5000);
        }
    }

    /** SMS-DELIVER PDU with a UCS-2 body. */
    static byte[] pdu(String text) {
        // The body is UTF-16BE, two bytes per char, so "pw7" alone would take 6 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The head's last byte is the body length in bytes.
        byte[] head = {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x62, 0x21, 0x51, 0x21, 0x43, 0x65, 0, (byte) body.length};
        byte[] pdu = new byte[head.length + body.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        return pdu;
    }

    @Test
    public void settingsSmsFillsLoginAndConnects() throws Exception {
        try (AppHarness app = new AppHarness(null)) {
            // Semicolon-separated settings give login petr, password pw7 and the harness server's
            // loopback address and port.
            String sms = "taxi;0;petr;1;pw7;0;127.0.0.1:" + app.server.port();
            app.activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[]{pdu(sms)}));
            app.sent("recv 1 0=\"petr\" 1=\"pw7\"");
        }
    }

    @Test
    public void connectingDialogCancelsAttempt() throws Exception {
        // A plain socket with backlog 1 accepts the TCP link but never answers, so the app stays
        // in its connecting dialog.
        try (AppHarness app = new AppHarness(null);
             ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            app.idle(1000); // MainActivity subscribes to the service's messages within 500 ms of its start
            field(app, R.id.login).setText("ivan");
            field(app, R.id.servers).setText("127.0.0.1:" + silent.getLocalPort());
            app.activity.findViewById(R.id.connect_button).performClick();
            // accept waits at most 10 s for the app to connect.
            silent.setSoTimeout(10000);
            Socket link = silent.accept();
            String connecting = app.activity.getString(R.string.connecting);
            app.until("connecting dialog", () -> dialogText().contains(connecting));
            // Only the showing dialog with the connecting text gets its negative button clicked.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && AppHarness.texts(d.getWindow().getDecorView()).toString().contains(connecting)) {
                    ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                }
            }
            // Each read waits 50 ms: -1 means the app closed its side, and a timeout means not
            // yet, so app.until keeps polling.
            link.setSoTimeout(50);
            final InputStream in = link.getInputStream();
            app.until("the app closes the link", () -> {
                try {
                    return in.read() < 0;
                } catch (SocketTimeoutException e) {
                    return false;
                }
            });
            app.until("connection-lost icon", () -> app.activity.findViewById(R.id.imgConnectionLost).getVisibility() == View.VISIBLE);
            assertFalse(AppConfig.isConnected());
            link.close();
        }
    }

    @Test
    public void failsOverToNextServer() throws Exception {
        int dead;
        // The port is taken and freed at once, so a connection to it is refused and the app moves
        // to the next address.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        try (AppHarness app = new AppHarness(null);
             DispatchServer next = new DispatchServer(Arrays.asList(AppHarness.LOGON), 0, 0)) {
            field(app, R.id.login).setText("ivan");
            // Three addresses are tried in order: dead, then the harness server, then next.
            field(app, R.id.servers).setText("127.0.0.1:" + dead + " 127.0.0.1:" + app.server.port()
                    + " 127.0.0.1:" + next.port());
            app.activity.findViewById(R.id.connect_button).performClick();
            app.shows("Свободен");
            assertTrue(AppConfig.isConnected());
            // the link drops: the app tells the screens and logs in to the next server
            app.server.drop();
            assertNotNull(next.await("recv 1 0=\"ivan\"", 10000));
            app.until("connected again", AppConfig::isConnected);
        }
    }

    @Test
    public void pingsWhenIdle() throws Exception {
        try (AppHarness app = new AppHarness("driver", "-on 1 1",
                "on 1 1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:2 22=h:0")) {
            app.until("connected", AppConfig::isConnected);
            assertEquals(2000, TaxiService.pingTimeout);
            // Pings are scheduled on TaxiService's worker looper, so each poll advances that
            // looper by 1 s until "recv 4095" is logged.
            final Looper worker = ((TaxiService) app.service.get()).worker.getLooper();
            app.until("a ping", () -> {
                shadowOf(worker).idleFor(Duration.ofSeconds(1));
                return app.server.log().contains("recv 4095");
            });
        }
    }

    @Test
    public void pollsDistrictsAndSupportDesk() throws Exception {
        // A Vector, since the handler adds entries while the test reads them. The handler keeps
        // only the payloads of bus code 50.
        final List<Object> counters = new Vector<>();
        Handler bus = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (((BusMessage) msg.obj).code == 50) counters.add(((BusMessage) msg.obj).payload);
            }
        };
        try (AppHarness app = new AppHarness("driver", "-on 1 1",
                "on 1 1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 57=i:1",
                "on 84 75", "on 85 86 0=i:3")) {
            MessageBus.register(bus);
            app.sent("recv 84");
            // The reply to request 84 was 75, and the app then sends it back as 0x0000004b, which
            // is 75.
            app.sent("recv 34 0=0x0000004b");
            // Advancing the main looper by 120 s makes the polled request 85 go out. Its reply
            // 0=i:3 reaches the bus as counter 3.
            ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
            app.sent("recv 85");
            app.until("support-desk counter", () -> counters.contains(3));
        } finally {
            MessageBus.unregister(bus);
            // The finally block resets districtPollSeconds on the singleton so the poll set here
            // does not reach the next test.
            ServerConfig.getInstance().districtPollSeconds = 0;
        }
    }

    @Test
    public void alarmIsSentAndConfirmedFromOptionsMenu() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            app.until("connected", AppConfig::isConnected);
            // The PopupMenu is used only to get a Menu to pass through the activity's menu
            // callbacks.
            Menu menu = new PopupMenu(app.activity, null).getMenu();
            app.activity.onCreateOptionsMenu(menu);
            app.activity.onPrepareOptionsMenu(menu);
            MenuItem alarm = menu.findItem(R.id.menu__id_item__alarm);
            assertTrue(alarm.isEnabled());
            assertFalse(alarm.isChecked());
            app.activity.onOptionsItemSelected(alarm);
            // Turning the alarm on sends 0xf5 with 1=0x00000001, and the item becomes checked on
            // the next prepare.
            app.sent("recv 58 0=0xf5 1=0x00000001");
            app.activity.onPrepareOptionsMenu(menu);
            assertTrue(alarm.isChecked());
            final TaxiService service = (TaxiService) app.service.get();
            // updateState and updateStep both reach 2 once the server has confirmed the alarm.
            app.until("alarm confirmation", () -> service.updateState == 2 && service.updateStep == 2);
            app.activity.onOptionsItemSelected(alarm);
            // Selecting the item again sends recv 58 0=0xf5 with no second field, and updateState
            // returns to 0, which unchecks the item.
            app.until("alarm off", () -> app.server.log().contains("recv 58 0=0xf5") && service.updateState == 0);
            app.activity.onPrepareOptionsMenu(menu);
            assertFalse(alarm.isChecked());
        }
    }

    @Test
    public void privacyPolicyCheckGatesTheLogon() throws Exception {
        // The app config points the privacy policy URL at the harness's HTTP server.
        String config = "config {\"privacy_policy_url\":\"http://127.0.0.1:$HTTP_PORT/policy\"}";
        try (AppHarness app = new AppHarness(null, config, "http /policy {\"data\":{\"srv\":{\"ver\":\"4.0\"}}}")) {
            field(app, R.id.login).setText("driver");
            app.activity.findViewById(R.id.connect_button).performClick();
            app.sent("http GET /policy");
            app.until("privacy policy screen", () -> {
                Intent next = shadowOf(app.activity).getNextStartedActivity();
                return next != null && next.getComponent().getClassName().endsWith("ActivityPrivacyPolicy")
                        && app.activity.getString(R.string.error_privacy_policy).equals(next.getStringExtra("text"));
            });
            // With policy version "4.0" the app opens ActivityPrivacyPolicy with
            // error_privacy_policy and never sends a logon.
            assertFalse(app.server.log().toString().contains("recv 1 "));
        }
        // With "4.1" the same login is sent right after the policy request.
        try (AppHarness app = new AppHarness("driver", config, "http /policy {\"data\":{\"srv\":{\"ver\":\"4.1\"}}}")) {
            app.sent("http GET /policy");
            app.sent("recv 1 0=\"driver\"");
        }
    }
}
