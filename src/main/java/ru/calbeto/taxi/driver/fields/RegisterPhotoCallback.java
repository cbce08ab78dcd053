/*
 * Gets the step's photo field on ready; the field may be null.
 */
package ru.calbeto.taxi.driver.fields;

import ru.calbeto.taxi.driver.register.PhotoFieldData;

public interface RegisterPhotoCallback {
  void onPhotoConfirm(PhotoFieldData field);
}
