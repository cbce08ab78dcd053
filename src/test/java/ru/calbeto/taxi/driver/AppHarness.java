package ru.calbeto.taxi.driver;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import dispatch.DispatchServer;
import ru.calbeto.taxi.driver.activity.MainActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a driver would: the dispatch stand-in with a script, MainActivity from the start,
 * the service it asks for, and a login through the stand-in.
 */
public class AppHarness implements AutoCloseable {
    /** The logon answer: server time, settings record (authorized), and the waiting screen. */
    public static final String[] LOGON = {
            "on 1 3 0=l:now",
            "on 1 1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0",
            "on 1 32 255=b:3 0=i:17 5=s:Свободен",
            "on 4095 4095",
    };

    public final DispatchServer server;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final ServiceController<? extends Service> service;

    /**
     * Starts the app logged in when login is not null, else at the login screen. Script lines are added to
     * LOGON; one that answers the same packet with the same type as a LOGON line ("on 1 1 ...") takes its
     * place; a line "-PREFIX" drops the LOGON lines that start with PREFIX; a line "config JSON" gives the app the
     * values of its config asset (which is hidden and not shipped), $HTTP_PORT being the stand-in's HTTP port.
     */
    public AppHarness(String login, String... script) throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList(LOGON));
        String config = null;
        for (String line : script) {
            if (line.startsWith("config ")) {
                config = line.substring(7);
                continue;
            }
            String[] w = line.split(" ");
            int same = -1;
            for (int i = 0; i < LOGON.length && w.length > 3; i++) {
                if (LOGON[i].startsWith(w[0] + " " + w[1] + " " + w[2] + " ")) same = lines.indexOf(LOGON[i]);
            }
            if (line.startsWith("-")) lines.removeIf(x -> x.startsWith(line.substring(1)));
            else if (same >= 0) lines.set(same, line);
            else lines.add(line);
        }
        server = new DispatchServer(lines, 0, 0);
        ServerConfig.configLoaded = config != null;
        // a fresh start: no server has been asked yet
        ServerConfig.serverHost = ServerConfig.serverPath = ServerConfig.httpPort = null;
        ServerConfig.configJson = config == null ? null : new JSONObject(config.replace("$HTTP_PORT", String.valueOf(server.httpPort())));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("servers", "127.0.0.1:" + server.port())
                .putString("login", login == null ? "" : login).putString("password", "1").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Intent intent = shadowOf(activity).getNextStartedService();
        service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
        // MainActivity looks for the service every 500 ms; on loopback the logon would otherwise beat it
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        service.startCommand(0, 1);
        idle(200);
    }

    /** Lets the main thread and the app's threads run for ms milliseconds. */
    public void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds, or fails after 10 s. */
    public void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) return;
            idle(50);
        }
        fail("timed out waiting for " + what + "; screen: " + texts() + "; server log: " + server.log());
    }

    /** Waits until the app has sent a packet or made a call whose log line starts with prefix. */
    public String sent(String prefix) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (String line : server.log()) if (line.startsWith(prefix)) return line;
            idle(50);
        }
        fail("the app sent no \"" + prefix + "\"; server log: " + server.log());
        return null;
    }

    /** The texts of the visible text views of the window. */
    public List<String> texts() {
        return texts(activity);
    }

    /** The texts of the visible text views of the activity's window. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible texts under view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView t : shown(view, new ArrayList<>())) out.add(t.getText().toString());
        return out;
    }

    /** The visible view showing exactly text, or null. */
    public static View find(View view, String text) {
        for (TextView t : shown(view, new ArrayList<>())) if (t.getText().toString().equals(text)) return t;
        return null;
    }

    static List<TextView> shown(View view, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add((TextView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** Installs an app (as the package manager finds it) whose activity answers intent. */
    public static void install(String packageName, String activityName, Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = activityName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Waits until the app starts another app's activity (a navigator) and gives its intent. */
    public Intent started() throws Exception {
        until("activity started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the screen shows a text that contains part. */
    public void shows(final String part) throws Exception {
        until("\"" + part + "\" on the screen", () -> {
            for (String t : texts()) if (t.contains(part)) return true;
            return false;
        });
    }

    @Override
    public void close() throws Exception {
        controller.pause().stop().destroy();
        service.destroy();
        server.close();
        idle(100);
    }
}
