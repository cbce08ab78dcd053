package ru.calbeto.taxi.driver.fields;

import android.view.View;

class PhotoViewClickListener implements View.OnClickListener {
  final PhotoInputFragment screen;

  PhotoViewClickListener(PhotoInputFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View view) {
    // Same as NoPhotoClickListener: reopens the image source chooser.
    screen.showImageSourceDialog();
  }
}
