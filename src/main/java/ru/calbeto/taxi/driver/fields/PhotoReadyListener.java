/*
 * Ready button handler for the photo step: hands the PhotoFieldData source, which holds the chosen
 * bitmap, to the photo callback. Exceptions are logged and shown.
 */
package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class PhotoReadyListener implements View.OnClickListener {
  final PhotoInputFragment screen;

  PhotoReadyListener(PhotoInputFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View v) {
    try {
      screen.photoConfig.callback.onPhotoConfirm(screen.photoConfig.source);
    } catch (Exception ex) {
      Logger.log(ex);
      ErrorLogger.show(ex.getMessage());
    }
  }
}
