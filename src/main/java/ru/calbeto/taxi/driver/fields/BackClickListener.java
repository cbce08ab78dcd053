package ru.calbeto.taxi.driver.fields;

import android.view.View;

class BackClickListener implements View.OnClickListener {
  final PhotoInputFragment screen;

  BackClickListener(PhotoInputFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View view) {
    // Same as the finish button: reopens the image source chooser.
    screen.showImageSourceDialog();
  }
}
