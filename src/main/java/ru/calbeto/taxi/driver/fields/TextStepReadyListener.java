/*
 * Ready button handler for the text step: runs its ready callback, logging any exception and
 * showing its message.
 */
package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class TextStepReadyListener implements View.OnClickListener {
  final TextStepFragment step;

  TextStepReadyListener(TextStepFragment step) {
    this.step = step;
  }

  @Override
  public void onClick(View v) {
    try {
      step.step.readyCallback.onConfirm();
    } catch (Exception ex) {
      Logger.log(ex);
      ErrorLogger.show(ex.getMessage());
    }
  }
}
