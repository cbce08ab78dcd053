/*
 * Handles a choice in the image source dialog by starting the gallery or camera permission request
 * on the photo screen.
 */
package ru.calbeto.taxi.driver.fields;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.ErrorLogger;

class ImageSourceDialogListener implements DialogInterface.OnClickListener {
  final PhotoInputFragment screen;

  ImageSourceDialogListener(PhotoInputFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // list items: 0 - camera, 1 - gallery
    switch (which) {
      // BUTTON_NEGATIVE is a negative constant, so it cannot clash with the list indexes 0 and 1.
      // The dialog is left as it is.
      case DialogInterface.BUTTON_NEGATIVE:
        return;

      case 1:
        // The dialog is cancelled before the request. If the request throws, a gallery-specific
        // error message is shown.
        dialogInterface.cancel();
        try {
          screen.requestGalleryPermission();
        } catch (Exception ex) {
          ErrorLogger.show(screen.getString(R.string.error__get_image_from_gallery), ex);
        }
        break;

      case 0:
        // The dialog is cancelled before the request. If the request throws, a camera-specific
        // error message is shown.
        dialogInterface.cancel();
        try {
          screen.requestCameraPermission();
        } catch (Exception ex) {
          ErrorLogger.show(screen.getString(R.string.error__get_image_from_camera), ex);
        }
        break;

      default:
        // Any other button or index only closes the dialog.
        dialogInterface.cancel();
        break;
    }
  }
}
