/*
 * Fetches the bitmap with Picasso's blocking get(), which Picasso rejects on the main thread, so
 * this must run on a worker thread. It then hands the result to the fragment's handler inside a
 * BitmapDeliverRunnable. A failure is logged and nothing is delivered.
 */
package ru.calbeto.taxi.driver.fields;

import android.graphics.Bitmap;

import com.squareup.picasso.RequestCreator;

import ru.calbeto.taxi.driver.media.Logger;

class BitmapLoadRunnable implements Runnable {
  final PhotoInputFragment screen;
  final RequestCreator bitmapSource;

  BitmapLoadRunnable(PhotoInputFragment screen, RequestCreator bitmapSource) {
    this.screen = screen;
    this.bitmapSource = bitmapSource;
  }

  @Override
  public void run() {
    try {
      Bitmap bitmap = bitmapSource.get();
      screen.handler.post(new BitmapDeliverRunnable(this, bitmap));
    } catch (Exception ex) {
      Logger.log(ex);
    }
  }
}
