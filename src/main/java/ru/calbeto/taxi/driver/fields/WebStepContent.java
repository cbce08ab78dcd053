package ru.calbeto.taxi.driver.fields;

public class WebStepContent extends StepContent {
  public final String url;
  final FieldValidator cancelCallback;
  final FieldValidator readyCallback;

  public WebStepContent(String cancelText, String readyText, String url,
      FieldValidator cancelCallback, FieldValidator readyCallback) {
    super(cancelText, readyText);
    this.url = url;
    this.cancelCallback = cancelCallback;
    this.readyCallback = readyCallback;
  }
}
