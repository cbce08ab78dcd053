/*
 * Drives the driver info page, the page shown when the logon's settings record arrives without a
 * state screen. start() places the given lines ahead of the record, so the answers a test needs
 * are queued first. The tests check the info fields and their polling by packet 44, and the photo
 * flow through camera, upload, confirmation and download over the HTTP endpoints. They also check
 * that re-making the page's view leaves a single poll running.
 */
package ru.calbeto.taxi.driver.connected;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverInfoFragmentTest {
    /** The logon's settings record; no state screen follows, so the page is ConnectionState's: the driver info. */
    static final String RECORD = "1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0"
            + " 61=s:Расчёты 62=i:7 66=d:4.5 67=i:1500 68=i:1 69=i:200 72=s:D77 73=i:$HTTP_PORT 75=z:1 78=z:1 88=s:Иванов";

    static AppHarness start(String... script) throws Exception {
        // Two fixed leading lines, then the caller's script lines, then the settings record last.
        List<String> lines = new ArrayList<>(Arrays.asList("-on 1 1", "-on 1 32"));
        lines.addAll(Arrays.asList(script));
        lines.add("on 1 " + RECORD);
        return new AppHarness("driver", lines.toArray(new String[0]));
    }

    @Test
    public void showsDriverInfoAndPollsForIt() throws Exception {
        // Packet 44 answers the page's poll with balance, rating and note; packet 20's field 246
        // carries a JSON list, with %2C standing for commas and %20 for spaces.
        try (AppHarness app = start("on 44 44 0=s:2500 1=d:4.8 2=s:9 3=s:Долг",
                "on 1 20 246=s:[{\"id\":\"1\"%2C\"text\":\"Новый%20тариф\"%2C\"date\":\"01.12.2026\"}]")) {
            app.shows("Иванов");
            app.shows("Новый тариф");
            app.shows("01.12.2026");
            app.shows("1500");
            app.shows("Расчёты");
            // The page asks for its data with an empty packet 44.
            app.sent("recv 44");
            app.shows("2500");
            app.shows("4.8");
            app.shows("Долг");
            // Tapping the rating caption sends packet 37 with an empty field 0.
            app.activity.findViewById(R.id.tvDriverInfo_RatingCaption).performClick();
            app.sent("recv 37 0=");
        }
    }

    @Test
    public void photoFromCameraIsUploadedConfirmedAndDownloaded() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Builds a 400 × 300 JPEG and hex-encodes it so the download endpoint can return its bytes
        // after "x:".
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        StringBuilder hex = new StringBuilder();
        for (byte b : jpeg.toByteArray()) hex.append(String.format("%02x", b));
        // The upload answers OK and the stored name D77.jpg, matching field 72 of the record.
        try (AppHarness app = start("http /driverapi/photo/upload OK\\nD77.jpg", "http /driverapi/photo/download x:" + hex)) {
            Robolectric.setupContentProvider(PicassoProvider.class); // the OS creates the manifest's provider
            app.shows("Иванов");
            View photo = app.activity.findViewById(R.id.ivDriverInfo_Photo);
            // The first tap only asks for permissions; the photo chooser opens on the tap after
            // they are granted.
            photo.performClick();
            app.until("permission request", () -> shadowOf(app.activity).getLastRequestedPermission() != null);
            shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Installs a camera activity so the capture intent resolves.
            AppHarness.install("camera", "Camera", new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

            photo.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // The chooser's first item (0) is the camera; its capture intent is answered below.
            Intent shot = shadowOf(app.activity).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
            // Writes the JPEG where the app expects the camera's output before the result is
            // delivered.
            try (FileOutputStream out = new FileOutputStream(FileUtils.cameraPhotoPath)) {
                jpeg.writeTo(out);
            }
            shadowOf(app.activity).receiveResult(shot, Activity.RESULT_OK, new Intent());
            app.sent("http POST /driverapi/photo/upload");
            // The name from the upload answer is stored in ServerConfig, and the local copy is
            // saved under that name.
            app.until("the stored name", () -> "D77.jpg".equals(ServerConfig.getInstance().photoFileName));
            assertTrue(app.activity.getFileStreamPath("D77.jpg").exists());
            assertEquals(View.VISIBLE, photo.getVisibility());

            // Packet 44 with field 4 set brings the verdict dialog; all shown dialogs are scanned
            // because the latest may be another one.
            app.server.send("44 4=b:1");
            app.until("the verdict shown", () -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    TextView text = d.findViewById(R.id.id_dm_text);
                    if (d.isShowing() && text != null && text.getText().toString().equals("Фото подтверждено")) return true;
                }
                return false;
            });

            // no cached copy: the page downloads the stored photo
            assertTrue(app.activity.getFileStreamPath("D77.jpg").delete());
            // Sending the record again, with no local file, makes the page download the photo.
            app.server.send(RECORD);
            app.sent("http GET /driverapi/photo/download");
            app.until("the downloaded copy", () -> app.activity.getFileStreamPath("D77.jpg").exists());
            app.until("the photo shown", () -> app.activity.findViewById(R.id.ivDriverInfo_Photo).getVisibility() == View.VISIBLE);

            // a gallery pick that resolves to no file is only logged, and the page stays
            app.activity.findViewById(R.id.ivDriverInfo_Photo).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            Intent pick = shadowOf(app.activity).getNextStartedActivityForResult().intent;
            // The gallery item (1) returns a content URI that resolves to no file.
            shadowOf(app.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            app.shows("Иванов");
        }
    }

    @Test
    public void viewMadeAgainPollsOnce() throws Exception {
        try (AppHarness app = start()) {
            app.shows("Иванов");
            // The info page is the child fragment in tab1 of the main content fragment.
            Fragment page = app.activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager().findFragmentById(R.id.tab1);
            // Detaching and attaching destroys and rebuilds the page's view on the same fragment.
            page.getFragmentManager().beginTransaction().detach(page).commitNow();
            page.getFragmentManager().beginTransaction().attach(page).commitNow();
            Thread.sleep(300);
            // Counts packet 44 requests with or without fields; the sleep before lets earlier
            // traffic settle.
            long before = app.server.log().stream().filter(l -> l.matches("recv 44( .*)?")).count();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // driverInfoPollSeconds 1 s: three polls
            Thread.sleep(500);
            // Three polls in three seconds means one poll loop; a second loop left running from
            // the old view would make six.
            assertEquals(before + 3, app.server.log().stream().filter(l -> l.matches("recv 44( .*)?")).count());
        }
    }
}
