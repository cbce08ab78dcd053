package ru.calbeto.taxi.driver.fields;

import java.util.Vector;

import ru.calbeto.messages.Task;

public class FieldsStepContent extends StepContent {
  /**
   * FieldItems of the form; the adapter writes the driver's input into them.
   */
  public final Vector items;
  final RegisterListCallback submitCallback;
  final StepButtonCallback cancelCallback;
  /**
   * A pending task of the previous step, cancelled when the form opens.
   */
  public Task pendingTask;

  public FieldsStepContent(String cancelText, String readyText, Vector items,
      RegisterListCallback submitCallback, StepButtonCallback cancelCallback) {
    super(cancelText, readyText);
    this.items = items;
    this.submitCallback = submitCallback;
    this.cancelCallback = cancelCallback;
  }
}
