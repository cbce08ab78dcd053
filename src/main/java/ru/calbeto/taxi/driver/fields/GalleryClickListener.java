/*
 * Click handler that asks the photo screen to request gallery permission. Any exception is logged
 * and its message shown instead of leaving the click handler.
 */
package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class GalleryClickListener implements View.OnClickListener {
  final PhotoInputFragment screen;

  GalleryClickListener(PhotoInputFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View v) {
    try {
      screen.requestGalleryPermission();
    } catch (Exception ex) {
      Logger.log(ex);
      ErrorLogger.show(ex.getMessage());
    }
  }
}
