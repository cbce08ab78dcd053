/*
 * Runs on a worker thread after a camera capture. It loads the shot, rotates and scales it to the
 * inspection's target size, and re-encodes it as JPEG. It then saves it at the path
 * PhotoInspection gives for its index and records its time and path in ServerConfig settings. Only
 * after that does it ask PhotoInspection to upload it and move to the next photo. Any exception
 * ends the run with a log entry.
 */
package ru.calbeto.taxi.driver.app;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;

import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.FileUtils;
import ru.calbeto.taxi.driver.media.ImageUtils;

class PhotoCaptureTask implements Runnable {
    final PhotoInspection processor;
    final File photoFile;
    final int photoIndex;

    PhotoCaptureTask(PhotoInspection processor, File photoFile, int photoIndex) {
        this.processor = processor;
        this.photoFile = photoFile;
        this.photoIndex = photoIndex;
    }

    @Override
    public void run() {
        Bitmap photoBitmap = null;
        try {
            try {
                // Waits one second before reading the file. An interruption only prints a trace,
                // and the run goes on.
                Thread.sleep(1000L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            float height = this.processor.getPhotoHeight();
            float width = this.processor.getPhotoWidth();
            ExifInterface exif = new ExifInterface(FileUtils.cameraPhotoPath);
            // The tag is read from FileUtils.cameraPhotoPath, the same file onPhotoCaptured passes
            // in as photoFile. It defaults to 1 when missing. exifToDegrees turns it into degrees,
            // and the image is rotated by the negative of that.
            int orientation = exif.getAttributeInt("Orientation", 1);
            orientation = ImageUtils.exifToDegrees(orientation);
            // Picasso's get() loads synchronously, so it needs this background thread.
            // centerInside fits the image within width by height without cropping.
            photoBitmap = Picasso.get().load(this.photoFile)
                    .rotate(-1 * orientation)
                    .resize((int) width, (int) height)
                    .centerInside()
                    .get();
            byte[] photoData = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // If encoding fails, photoData stays null and the block below is skipped. The
                // photo is then neither stored nor uploaded, and the prompt does not advance.
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                photoData = baos.toByteArray();
                baos.flush();
            } catch (Exception e) {
                ErrorLogger.log("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043a\u043e\u043d\u0432\u0435\u0440\u0442\u0430\u0446\u0438\u0438 \u0444\u0430\u0439\u043b\u0430 " + FileUtils.cameraPhotoPath, e);
                e.printStackTrace();
            }
            if (photoData != null) {
                if (AppConfig.isDebug()) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("\u041f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 \u0441\u043d\u0438\u043c\u043e\u043a \u0441 \u043a\u0430\u043c\u0435\u0440\u044b \u0440\u0430\u0437\u043c\u0435\u0440\u043e\u043c ");
                    msg.append(photoData.length);
                    msg.append(" \u0431\u0430\u0439\u0442");
                    ErrorLogger.log(msg.toString());
                }

                long timestamp = ServerConfig.getInstance().getCurrentTime();
                // Settings keys are offset by the photo index. Key 1100+index holds the capture
                // time that showNextPhoto checks against the timeout. Key 1000+index holds the
                // saved path, and key 1200+index is reset to 0.
                ServerConfig.getInstance().getSettings(processor.context).putLong(photoIndex + 1100, timestamp);
                String photoPath = processor.photoPath(photoIndex);
                ImageUtils.saveBitmap(photoBitmap, photoPath, true);
                ServerConfig.getInstance().getSettings(processor.context).putString(photoIndex + 1000, photoPath);
                ServerConfig.getInstance().getSettings(processor.context).putInt(photoIndex + 1200, 0);
                // The entry must be in photoStates before uploadPhoto runs, because uploadPhoto
                // returns early when no entry exists for the index.
                processor.photoStates.put(photoIndex, new PhotoEntry(processor, photoPath));
                // Key 200 counts captured photos; showNextPhoto scans that many timestamps.
                int current = ServerConfig.getInstance().getSettings(processor.context).getInt(200, 0);
                ServerConfig.getInstance().getSettings(processor.context).putInt(200, current + 1);
                processor.uploadPhoto(photoIndex);
                processor.advance();
            }
        } catch (Exception e) {
            StringBuilder msg = new StringBuilder();
            msg.append("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0438 \u0441\u043d\u0438\u043c\u043a\u0430 \u0441 \u043a\u0430\u043c\u0435\u0440\u044b");
            ErrorLogger.log(msg.toString(), e);
        }
    }
}
