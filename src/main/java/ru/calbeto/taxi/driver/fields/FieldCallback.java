package ru.calbeto.taxi.driver.fields;

import ru.calbeto.taxi.driver.register.PhotoFieldData;

public interface FieldCallback {
  void onPhotoConfirm(PhotoFieldData field);
}
