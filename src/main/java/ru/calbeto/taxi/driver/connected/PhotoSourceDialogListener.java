/*
 * Handles taps in the photo-source dialog that askPhotoSource builds. Item taps close the dialog
 * and start either the gallery picker or the camera. The request codes 61187 and 61186 are the
 * ones DriverInfoFragment.onActivityResult matches. Failures to start either source are logged,
 * not shown.
 */
package ru.calbeto.taxi.driver.connected;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.activity.ActivityBase;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.ImageUtils;
import ru.calbeto.taxi.driver.media.Logger;

class PhotoSourceDialogListener implements android.content.DialogInterface.OnClickListener {

    final DriverInfoFragment host;

    PhotoSourceDialogListener(DriverInfoFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button taps already close an AlertDialog, so Cancel only returns.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            return;
        }
        // Taps on a single-choice list item do not close the dialog, so it is cancelled here
        // before the picker starts.
        dialog.cancel();
        // list item 0 is the camera, item 1 the gallery
        switch (which) {
            case 1:
                try {
                    ImageUtils.pickFromGallery(host, 61187);
                } catch (Exception ex) {
                    ErrorLogger.log(host.getString(R.string.error__get_image_from_gallery), ex);
                }
                break;
            case 0:
                try {
                    ImageUtils.takePhoto(host, 61186, (ActivityBase) host.getActivity());
                } catch (Exception ex) {
                    ErrorLogger.log(host.getString(R.string.error__get_image_from_camera), ex);
                } catch (Throwable throwable) {
                    Logger.log(throwable);
                }
                break;
            default:
                break;
        }
    }
}
