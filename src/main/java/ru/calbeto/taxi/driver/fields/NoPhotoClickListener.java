/*
 * Click handler that opens the photo screen's image source dialog, without catching exceptions.
 */
package ru.calbeto.taxi.driver.fields;

import android.view.View;

class NoPhotoClickListener implements View.OnClickListener {
  final PhotoInputFragment screen;

  NoPhotoClickListener(PhotoInputFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View v) {
    screen.showImageSourceDialog();
  }
}
