/*
 * A registration step that shows text, rendered as HTML when html is set, with one callback each
 * for the cancel and ready buttons whose captions come from StepContent.
 */
package ru.calbeto.taxi.driver.fields;

public class TextStepContent extends StepContent {
  public final String text;
  public final boolean html;
  final StepButtonCallback cancelCallback;
  final StepButtonCallback readyCallback;

  public TextStepContent(String cancelText, String readyText, String text, boolean html,
      StepButtonCallback cancelCallback, StepButtonCallback readyCallback) {
    super(cancelText, readyText);
    this.text = text;
    this.html = html;
    this.cancelCallback = cancelCallback;
    this.readyCallback = readyCallback;
  }
}
