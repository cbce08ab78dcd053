package ru.calbeto.taxi.driver.connected;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.ImageUtils;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;

/**
 * Handles the server reply to a driver photo upload. A body with fewer than two lines is ignored,
 * and any exception, including a null body, is only logged.
 */
class PhotoResultTask implements Runnable {
    final DriverInfoFragment owner;
    final ru.calbeto.utils.net.client.Response response;

    PhotoResultTask(DriverInfoFragment owner, ru.calbeto.utils.net.client.Response response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // First line is the status, second line is the error text or the stored photo name
            String[] data = response.getBody().split("\n");

            if (data != null && data.length > 1) {
                // WAIT_CONFIRM leaves the busy state as it is; only the ERROR and success branches
                // call suspendBusy.
                if (data[0].trim().equalsIgnoreCase("WAIT_CONFIRM")) {
                    owner.navigator.showInfoDialog(owner.getString(R.string.driver_info__foto_is_in_confirm));
                }
                else if (data[0].trim().equalsIgnoreCase("ERROR")) {
                    owner.suspendBusy();
                    owner.navigator.showErrorDialog(owner.getString(R.string.error__driver_photo) + "\n" + data[1]);
                }
                else {
                    owner.suspendBusy();
                    // The uploaded image is read back from the temporary file "driver_photo_tmp"
                    // before the stored name changes.
                    Bitmap bitmap = BitmapFactory.decodeFile(owner.getActivity().getFileStreamPath("driver_photo_tmp").getAbsolutePath());
                    // The previous photo file, named by photoFileName, is removed before photoFileName
                    // is replaced, so only the latest copy stays on disk.
                    if (!TextFormat.isEmptyString(ServerConfig.getInstance().photoFileName)) {
                        File localPhoto = owner.getActivity().getFileStreamPath(ServerConfig.getInstance().photoFileName);
                        if (localPhoto.exists()) localPhoto.delete();
                    }

                    ServerConfig.getInstance().photoFileName = data[1];
                    // Saved under the name the server returned on the second line, matching the
                    // new photoFileName.
                    ImageUtils.saveBitmap(bitmap, owner.getActivity().getFileStreamPath(data[1]).getAbsolutePath(), false);

                    owner.showPhoto(bitmap);
                }
            }
        }
        catch (Exception e) {
            Logger.log(e);
        }
    }
}
