/*
 * Runs on the screen's handler after a background load: stores the bitmap in the photo config,
 * shows it on screen, then posts bus message 58 carrying that config. Any exception is only
 * logged.
 */
package ru.calbeto.taxi.driver.fields;

import android.graphics.Bitmap;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.media.Logger;

class BitmapDeliverRunnable implements Runnable {
  final BitmapLoadRunnable loader;
  final Bitmap bitmap;

  BitmapDeliverRunnable(BitmapLoadRunnable loader, Bitmap bitmap) {
    this.loader = loader;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    try {
      loader.screen.photoConfig.setPhoto(bitmap);
      loader.screen.showImage(bitmap);
      MessageBus.post(new BusMessage(58, loader.screen.photoConfig));
    } catch (Exception ex) {
      Logger.log(ex);
    }
  }
}
