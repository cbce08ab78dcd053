/*
 * Content of a photo registration step: its texts, required flag, length limits, code, and the
 * confirm and cancel callbacks. The bitmap itself is not a field here. It is read from and written
 * to the PhotoFieldData source, so a photo is kept only when the step was built from a source.
 */
package ru.calbeto.taxi.driver.fields;

import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.register.PhotoFieldData;

public class PhotoField extends StepContent {
  int code;
  public String title;
  public String hint;
  public boolean required;
  RegisterPhotoCallback callback;
  StepButtonCallback cancelCallback;
  int minLength;
  int maxLength;
  PhotoFieldData source;

  public PhotoField(
      String cancelText,
      String readyText,
      String title,
      String hint,
      boolean required,
      int minLength,
      int maxLength,
      int code,
      RegisterPhotoCallback callback,
      StepButtonCallback cancelCallback) {
    super(cancelText, readyText);
    this.title = title;
    this.hint = hint;
    this.required = required;
    this.callback = callback;
    this.cancelCallback = cancelCallback;
    this.minLength = minLength;
    this.maxLength = maxLength;
    this.code = code;
  }

  /**
   * Copies every setting from the source, then keeps the source so the photo is stored there.
   */
  public PhotoField(PhotoFieldData source, RegisterPhotoCallback callback, StepButtonCallback cancelCallback) {
    this(source.getCancelText(), source.getReadyText(), source.getTitle(), source.getHint(), source.isRequired(), source.getMinLength(),
        source.getMaxLength(), source.getCode(), callback, cancelCallback);
    this.source = source;
  }

  /**
   * Returns null when no source was given, as after the ten-argument constructor.
   */
  public Bitmap getPhoto() {
    if (source != null) {
      return source.getPhoto();
    } else {
      return null;
    }
  }

  /**
   * Without a source the bitmap is dropped, so getPhoto keeps returning null.
   */
  public void setPhoto(Bitmap bitmap) {
    if (source != null) {
      source.setPhoto(bitmap);
    }
  }
}
