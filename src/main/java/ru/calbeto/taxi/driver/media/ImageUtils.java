/*
 * Builds the intents that send the driver to the camera or the gallery, and starts them from an
 * activity or a fragment with the caller's request code, so the result comes back to that same
 * component. Before the camera starts, cameraIntent creates the parent folder of
 * FileUtils.cameraPhotoPath, because the camera writes its shot there. The remaining helpers
 * handle pictures: they write bitmaps as JPEG files, turn EXIF orientation codes into degrees and
 * bound a requested image size by a limit.
 */
package ru.calbeto.taxi.driver.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.calbeto.taxi.driver.activity.ActivityBase;

public final class ImageUtils {

    /**
     * Throws IOException when the folder cannot be made or no installed app can take photos, so
     * takePhoto fails before any activity is started.
     */
    static Intent cameraIntent(ActivityBase base) throws IOException {
        File file = new File(FileUtils.cameraPhotoPath);
        File dir = file.getParentFile();
        // A false result from mkdirs means the folder could not be created; the null check covers
        // a path that has no parent.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Не могу создать папку: " + dir.getAbsolutePath());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null result means no app answers the capture action, and starting the intent anyway
        // would throw.
        if (intent.resolveActivity(base.getPackageManager()) == null) {
            throw new IOException("Камера недоступна");
        }
        // a file:// address may not leave the app (Android 7+): the camera gets the manifest's FileProvider address
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(base, base.getPackageName() + ".files", file));
        // Without this grant the camera app could not write through the content address.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * The address of the picked image comes back in the result intent's data.
     */
    static Intent galleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Starts the camera writing its shot to FileUtils.cameraPhotoPath.
     */
    public static void takePhoto(Activity activity, int requestCode, ActivityBase base) throws IOException {
        activity.startActivityForResult(cameraIntent(base), requestCode);
    }

    public static void takePhoto(Fragment fragment, int requestCode, ActivityBase base) throws IOException {
        fragment.startActivityForResult(cameraIntent(base), requestCode);
    }

    public static void pickFromGallery(Activity activity, int requestCode) {
        activity.startActivityForResult(galleryIntent(), requestCode);
    }

    public static void pickFromGallery(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(galleryIntent(), requestCode);
    }

    /**
     * Writes the bitmap as a JPEG file; recycle frees the bitmap afterwards.
     */
    public static void saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // Closing in finally frees the file even when compress throws.
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only logged, so the caller is not told about it.
            Logger.error("Ошибка при сохранении изображения " + path, e);
        } finally {
            // Recycling sits in the outer finally, so the bitmap is freed after a failed write as
            // well, when the caller asked for it.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Flipped orientations and unknown codes give 0.
     */
    public static int exifToDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The requested size, bounded by the limit when there is one; the limit when none is requested.
     */
    public static int getTargetWidth(int limit, int size) {
        // With limit 800: size 1200 gives 800, and size 0 gives 800. With limit 0: size 1200 gives
        // 1200, and size 0 gives 0.
        if (size <= 0) {
            return limit;
        }
        return limit > 0 ? Math.min(limit, size) : size;
    }

    /**
     * Height follows the same rule as width.
     */
    public static int getTargetHeight(int limit, int size) {
        return getTargetWidth(limit, size);
    }
}
