package ru.calbeto.taxi.driver.fields;

/**
 * Button captions of a registration step; an empty caption hides its button.
 */
public class StepContent {
  public final String cancelText;
  public final String readyText;

  public StepContent(String cancelText, String readyText) {
    this.cancelText = cancelText;
    this.readyText = readyText;
  }
}
