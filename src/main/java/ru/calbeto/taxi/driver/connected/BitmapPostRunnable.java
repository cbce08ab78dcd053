/*
 * Runs on a worker thread because Picasso's get() blocks. It posts the loaded bitmap through the
 * fragment's handler so that uploadPhoto runs on that handler's thread. Any failure is only
 * logged.
 */
package ru.calbeto.taxi.driver.connected;

import android.graphics.Bitmap;

import com.squareup.picasso.RequestCreator;

import ru.calbeto.taxi.driver.media.Logger;

class BitmapPostRunnable implements Runnable {

  final RequestCreator target;

  BitmapPostRunnable(DriverInfoFragment host, RequestCreator target) {
    this.host = host;
    this.target = target;
  }

  final DriverInfoFragment host;

  @Override
  public void run() {
    try {
      Bitmap b = target.get();
      host.handler.post(new Runnable() {
        @Override
        public void run() {
          host.uploadPhoto(b);
        }
      });

    } catch (Exception ex) {
      Logger.log(ex);
    }
  }
}
