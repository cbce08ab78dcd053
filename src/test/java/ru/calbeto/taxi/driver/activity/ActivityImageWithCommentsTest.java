/*
 * Drives the photo-with-comment screen end to end. A step change opens the screen, the test feeds
 * it a noise JPEG as the camera result, types a comment and taps Send, then checks the parts the
 * app writes to the harness's server. The part helper tells connections apart by counting
 * "connect" lines in the server log, and it waits for a given part on a given connection. The test
 * acks parts by sending replies and drops the link after the third part. It then checks that the
 * second connection resends all five parts from the start, with the comment on the last one.
 */
package ru.calbeto.taxi.driver.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityImageWithCommentsTest {

    /** Waits for the i-th MMS part the app sends over its n-th connection. */
    static String part(AppHarness app, int connection, int i) throws Exception {
        List<String> parts = new ArrayList<>();
        app.until("part " + i, () -> {
            // The lambda reruns on every poll, so without clearing, lines from earlier polls would
            // be counted twice and shift the indexes.
            parts.clear();
            int connects = 0;
            for (String line : app.server.log()) {
                if (line.equals("connect")) connects++;
                else if (connects == connection && line.startsWith("recv 27 ")) parts.add(line);
            }
            // The wait ends once index i exists, that is, once at least i+1 matching lines were
            // seen.
            return parts.size() > i;
        });
        assertTrue(parts.get(i), parts.get(i).contains(String.format(" 0=0x00000001 1=0x00000001 2=0x00000000 3=0x00000005 4=0x%08x ", i)));
        return parts.get(i);
    }

    @Test
    public void photoWithCommentGoesAsMmsInAckedParts() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            Robolectric.setupContentProvider(PicassoProvider.class); // the OS creates the manifest's provider
            shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppHarness.install("camera", "Camera", new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

            app.activity.onStepChanged(157, 0);
            // Robolectric only records activities started for result, so the screen is built by
            // hand from the recorded intent.
            Intent open = shadowOf(app.activity).getNextStartedActivityForResult().intent;
            ActivityImageWithComments screen = Robolectric.buildActivity(ActivityImageWithComments.class, open).setup().get();
            ListView list = screen.findViewById(R.id.items);
            // Send stays disabled until a photo row exists; it is checked as enabled once the row
            // appears.
            assertFalse(screen.findViewById(R.id.btnSend).isEnabled());
            app.idle(100);
            // Taps the list's last row, then the first entry of the dialog that opens; the test
            // expects the camera intent next.
            list.getChildAt(list.getChildCount() - 1).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
            // Random noise compresses poorly even at quality 100, so the JPEG is large. Seed 1
            // makes it identical on every run, which keeps the part count at the five checked
            // below.
            int[] pixels = new int[160 * 160];
            Random random = new Random(1);
            for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt();
            Bitmap noise = Bitmap.createBitmap(pixels, 160, 160, Bitmap.Config.ARGB_8888);
            // The file goes to FileUtils.cameraPhotoPath before the result is delivered, because
            // the result intent below is empty and carries no image.
            try (FileOutputStream out = new FileOutputStream(FileUtils.cameraPhotoPath)) {
                noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, new Intent());
            app.until("the photo row", () -> screen.commentsAdapter.getItems().size() == 1);
            assertTrue(screen.findViewById(R.id.btnSend).isEnabled());
            app.idle(100);
            EditText comment = (EditText) ((CommentViewHolder) list.getChildAt(0).getTag()).comment;
            comment.setText("Царапина");
            // Calls the field's focus-loss listener by hand, as leaving the field would, before
            // Send is tapped.
            comment.getOnFocusChangeListener().onFocusChange(comment, false);
            screen.findViewById(R.id.btnSend).performClick();
            // The screen closes as soon as Send is tapped; the parts checked below still arrive
            // after it is gone.
            assertTrue(screen.isFinishing());

            // two parts acked, the third in flight when the link drops: after the reconnect the MMS starts again
            for (int i = 0; i < 3; i++) {
                part(app, 1, i);
                // An ack names the part index in field 6, so "27 0=i:1 6=i:1" acks part 1. Part 2
                // gets no ack.
                if (i < 2) app.server.send("27 0=i:1 6=i:" + i);
            }
            app.server.drop();
            for (int i = 0; i < 5; i++) {
                // Field 5 is 0x00 on parts 0 to 3 and 0x01 on part 4, the last. For i=4 the
                // expected text is " 5=0x01 6=0x00000004 ".
                assertTrue(part(app, 2, i).contains(String.format(" 5=0x0%d 6=0x%08x ", i == 4 ? 1 : 0, i)));
                app.server.send("27 0=i:1 6=i:" + i);
            }
            assertTrue(part(app, 2, 4).endsWith(" 7=\"Царапина\""));
            app.idle(1500);
            // All "recv 27 " lines minus the 3 from the first connection must be exactly 5, so no
            // part went out in the 1.5 s after the final ack.
            assertEquals("nothing after the last ack", 5, app.server.log().stream().filter(l -> l.startsWith("recv 27 ")).count() - 3);
            assertEquals("the next start numbers MMS after this one", 1, ServerConfig.getInstance().getSettings(screen).getInt(202, 0));
        }
    }
}
