package ru.calbeto.taxi.driver.fields;

public class TextStepContent extends StepContent {
  public final String text;
  public final boolean html;
  final FieldValidator nextCallback;
  final FieldValidator readyCallback;

  public TextStepContent(String cancelText, String readyText, String text, boolean html,
      FieldValidator nextCallback, FieldValidator readyCallback) {
    super(cancelText, readyText);
    this.text = text;
    this.html = html;
    this.nextCallback = nextCallback;
    this.readyCallback = readyCallback;
  }
}
