/*
 * Drives the update flow end to end. The harness's scripted server answers packet type 1 with a
 * packet whose tag 59 holds the text 3.1.0, and it serves four raw bytes at /driver.apk. The test
 * waits for an ActivityCustomizing screen, taps its buttons, and checks the download queue and
 * TaxiService.downloadId after each step. Robolectric's DownloadManager only records requests, so
 * the test fetches the file itself, broadcasts the completion, and then expects an installer
 * intent.
 */
package ru.calbeto.taxi.driver.service;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbeto.taxi.driver.connected.ConnectedFragmentTest.tap;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Polls through app.until until a started activity whose intent text contains what shows up.
     * Every started intent is drained from the queue, non-matching ones are dropped, and the last
     * match wins. The one-element array lets the lambda set the result.
     */
    static Intent nextStarted(AppHarness app, String what) throws Exception {
        Intent[] found = new Intent[1];
        app.until(what, () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.toString().contains(what)) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void newerServerVersionAsksDownloadCanBeCancelledAndTheInstallerOpens() throws Exception {
        try (AppHarness app = new AppHarness("driver",
                "config {\"update_url\":\"http://127.0.0.1:$HTTP_PORT/driver.apk\"}",
                "on 1 1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 59=s:3.1.0",
                "http /driver.apk x:504b0304")) {
            TaxiService service = (TaxiService) app.service.get();
            DownloadManager manager = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.remove(manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/")))); // ids from 1, as on a device
            ShadowDownloadManager downloads = shadowOf(manager);
            ActivityController<ActivityCustomizing> ask = Robolectric.buildActivity(ActivityCustomizing.class,
                    nextStarted(app, "ActivityCustomizing")).setup();
            View root = ask.get().getWindow().getDecorView();

            tap(app, root, "Обновить");
            assertEquals(1, downloads.getRequestCount());
            // Cancelling must remove the queued request and reset downloadId to 0.
            tap(app, root, "Отмена");
            assertEquals(0, downloads.getRequestCount());
            assertEquals(0L, service.downloadId);

            tap(app, root, "Обновить");
            // The shadow request keeps the URI and the destination. Copying the URI's content to
            // the destination does the download's work by hand, and the server log then shows the
            // GET.
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(service.downloadId));
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            app.sent("http GET /driver.apk");
            service.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, service.downloadId));

            Intent installer = nextStarted(app, "application/vnd.android.package-archive");
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertTrue(installer.getData().getPath().endsWith("update.apk"));
            // After the installer starts, both the ask screen and the harness's main activity must
            // finish, and downloadId must return to 0.
            app.until("the screens close", () -> ask.get().isFinishing() && app.activity.isFinishing());
            assertEquals(0L, service.downloadId);
            ask.destroy();
        }
    }
}
