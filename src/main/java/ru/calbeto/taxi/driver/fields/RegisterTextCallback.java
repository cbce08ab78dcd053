/*
 * Gets the single entered value when a value step is confirmed.
 */
package ru.calbeto.taxi.driver.fields;

public interface RegisterTextCallback {
  void onValueConfirm(String value);
}
