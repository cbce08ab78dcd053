package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class PhotoCancelListener implements View.OnClickListener {
  final PhotoInputFragment screen;

  PhotoCancelListener(PhotoInputFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View v) {
    try {
      // Any exception from cancelCallback is logged and its message shown; nothing else happens on
      // success here.
      screen.photoConfig.cancelCallback.onConfirm();
    } catch (Exception ex) {
      Logger.log(ex);
      ErrorLogger.show(ex.getMessage());
    }
  }
}
