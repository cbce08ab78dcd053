package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class TextStepNextListener implements View.OnClickListener {
  final TextStepFragment step;

  TextStepNextListener(TextStepFragment step) {
    this.step = step;
  }

  @Override
  public void onClick(View v) {
    try {
      // Bound to the cancel button; runs nextCallback, and exceptions are logged and shown.
      step.step.nextCallback.onConfirm();
    } catch (Exception ex) {
      Logger.log(ex);
      ErrorLogger.show(ex.getMessage());
    }
  }
}
