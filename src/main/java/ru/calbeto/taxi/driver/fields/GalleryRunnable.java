/*
 * Runnable that asks the photo screen for gallery permission, with no exception handling of its
 * own.
 */
package ru.calbeto.taxi.driver.fields;

class GalleryRunnable implements Runnable {
  final PhotoInputFragment screen;

  GalleryRunnable(PhotoInputFragment screen) {
    this.screen = screen;
  }

  @Override
  public void run() {
    screen.requestGalleryPermission();
  }
}
