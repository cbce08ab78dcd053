/*
 * Gets the values of a fields step when it is submitted.
 */
package ru.calbeto.taxi.driver.fields;

import java.util.Vector;

public interface RegisterListCallback {
  void onValuesConfirm(Vector values);
}
