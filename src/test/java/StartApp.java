/*
 * The start command's host: runs MainActivity in Robolectric against the dispatch stand-in
 * (stubs/DispatchServer) and shows what the screen shows: prints the visible texts of the
 * window's views and writes target/start.png. Run: mvn -q test -Dtest=StartApp [-Dscript=FILE] [-Dlogin=NAME -Dpassword=WORD]
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import dispatch.DispatchServer;
import ru.calbeto.taxi.driver.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String script = System.getProperty("script", "stubs/start.script");
        // try-with-resources closes the server after the screen has been captured; the port is
        // known only after construction.
        try (DispatchServer server = new DispatchServer(Files.readAllLines(Paths.get(script)), 0, 0)) {
            // Server address and credentials are written before the activity is built, so the app
            // already finds them when it first reads its settings.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("servers", "127.0.0.1:" + server.port())
                    .putString("login", System.getProperty("login", "")).putString("password", System.getProperty("password", "")).commit();
            // setup takes the activity through create, start and resume.
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Robolectric does not run started services by itself, so the service the activity
            // started is taken from the shadow and driven by hand.
            Intent service = shadowOf(activity).getNextStartedService();
            // The service class is loaded by name from the intent, so no compile-time reference is
            // needed; startCommand gets flags 0 and start id 1.
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
                    .create().startCommand(0, 1);
            // Thirty rounds, each with 100 ms of main-looper time and 100 ms of real sleep, give
            // background threads about three seconds to talk to the server and post UI work.
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            print(root);
            // Each side is at least 1 because createBitmap rejects zero, which is what a view that
            // was never laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/start.png");
        }
    }

    /**
     * Walks the view tree depth first, printing each visible TextView's text, or its hint when the
     * text is empty.
     */
    static void print(View view) {
        // An invisible or gone view hides its whole subtree, so its children are not printed
        // either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Buttons and edit fields are TextViews too, so their labels and inputs are printed.
            if (text.length() > 0) System.out.println("text: " + text);
            else if (hint != null) System.out.println("hint: " + hint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
