package ru.calbeto.taxi.driver.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.connected.ConnectedFragmentTest;
import ru.calbeto.taxi.driver.media.FileUtils;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.Screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoInspectionTest {

    /** The next activity WINDOW started for a result with ACTION (null: a server popup), skipping others. */
    static Intent next(AppHarness app, Activity window, String action) throws Exception {
        Intent[] found = new Intent[1];
        app.until("started " + action, () -> {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(window).getNextStartedActivityForResult()) != null) {
                if (action == null ? r.intent.hasExtra("id_view") : action.equals(r.intent.getAction())) {
                    found[0] = r.intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void eachListedPhotoIsTakenUploadedInTurnAndTheResultGoesBack() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (AppHarness app = new AppHarness("driver",
                "on 1 1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 69=i:200 73=i:$HTTP_PORT",
                "on 34 17 2=h:120,i:0,s:photo 1=h:1,s:156,b:0,i:0,i:0,s:Снять,s:",
                "http /driverapi/inspection/upload OK")) {
            Robolectric.setupContentProvider(PicassoProvider.class);
            AppHarness.install("camera", "Camera", new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            app.sent("recv 34"); // logged in

            // 32/17 with field 1 = the inspection id: one row per photo, in the order of their codes;
            // 17 = the table of the prompt's commands (as any 32/17 screen's): 156 takes the photo
            app.server.send("32 255=b:0 0=i:17 1=i:7 17=h:120 23=i:10 5=s:Фотоосмотр"
                    + " 4=s:Салон,i:2,i:0,i:0,s:,s: 4=s:Кузов,i:1,i:0,i:0,s:,s: 4=s:Багажник,i:3,i:0,i:0,s:,s:");
            // 23 = 10 minutes: the server's clock then goes 15 minutes on, so after the second photo
            // the first is too old and both are taken (and sent) anew
            String[] items = {"Кузов", "Салон", "Кузов", "Салон", "Багажник"};
            for (int i = 0; i < items.length; i++) {
                // the prompt for the photo; the status windows (and those already closed) between are passed by
                Intent prompt;
                Screen shown;
                do {
                    prompt = next(app, app.activity, null);
                    shown = ServiceAccessor.getInstance().findScreen(prompt.getLongExtra("id_view", 0));
                } while (shown == null || !items[i].equals(shown.getTitle()));
                ActivityCustomizing window = Robolectric.buildActivity(ActivityCustomizing.class, prompt).setup().get();
                ConnectedFragmentTest.tap(app, window.getWindow().getDecorView(), "Снять");
                Intent shot = next(app, window, MediaStore.ACTION_IMAGE_CAPTURE);
                try (FileOutputStream out = new FileOutputStream(FileUtils.cameraPhotoPath)) {
                    jpeg.writeTo(out);
                }
                shadowOf(window).receiveResult(shot, Activity.RESULT_OK, new Intent());
                int n = i + 1;
                app.until("upload " + n, () -> app.server.log().stream()
                        .filter(l -> l.startsWith("http POST /driverapi/inspection/upload")).count() == n);
                if (i == 0) {
                    app.server.send("3 0=l:" + (System.currentTimeMillis() + 15 * 60000L));
                    app.until("clock on", () -> ServerConfig.getInstance().getCurrentTime() > System.currentTimeMillis() + 14 * 60000L);
                }
            }
            next(app, app.activity, null); // the summary
            app.until("all three sent", () -> ServerConfig.getInstance().getSettings(app.activity).getInt(201, 0) == 3);

            // the result for inspection 7: the texts go back as request 10, kind 3 = back on line (command 3)
            app.server.send("32 255=b:3 0=i:7 2=s:Осмотр 246=s:Принят");
            assertEquals("recv 65 0=\"Осмотр\" 0=\"Принят\" 1=0x000a 2=0x00", app.sent("recv 65 "));
            app.sent("recv 58 0=0x03");
            assertFalse(PhotoInspection.getInstance().isActive());
        }
    }
}
