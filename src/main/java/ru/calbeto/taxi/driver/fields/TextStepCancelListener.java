package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class TextStepCancelListener implements View.OnClickListener {
  final TextStepFragment step;

  TextStepCancelListener(TextStepFragment step) {
    this.step = step;
  }

  @Override
  public void onClick(View v) {
    try {
      // Bound to the cancel button; runs cancelCallback, and exceptions are logged and shown.
      step.step.cancelCallback.onConfirm();
    } catch (Exception ex) {
      Logger.log(ex);
      ErrorLogger.show(ex.getMessage());
    }
  }
}
