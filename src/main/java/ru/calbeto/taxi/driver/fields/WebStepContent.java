/*
 * A registration step that loads url in a web view, with one callback each for the cancel and
 * ready buttons captioned by StepContent.
 */
package ru.calbeto.taxi.driver.fields;

public class WebStepContent extends StepContent {
  public final String url;
  final StepButtonCallback cancelCallback;
  final StepButtonCallback readyCallback;

  public WebStepContent(String cancelText, String readyText, String url,
      StepButtonCallback cancelCallback, StepButtonCallback readyCallback) {
    super(cancelText, readyText);
    this.url = url;
    this.cancelCallback = cancelCallback;
    this.readyCallback = readyCallback;
  }
}
