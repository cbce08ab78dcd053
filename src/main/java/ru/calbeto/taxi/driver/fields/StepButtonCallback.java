package ru.calbeto.taxi.driver.fields;

/**
 * A button of a registration step.
 */
public interface StepButtonCallback {
  void onConfirm();
}
