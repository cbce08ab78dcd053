/*
 * Cancel button handler for the web step: runs its cancel callback, logging any exception and
 * showing its message.
 */
package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class WebStepCancelListener implements View.OnClickListener {
  final WebStepFragment step;

  WebStepCancelListener(WebStepFragment step) {
    this.step = step;
  }

  @Override
  public void onClick(View v) {
    try {
      step.step.cancelCallback.onConfirm();
    } catch (Exception ex) {
      Logger.log(ex);
      ErrorLogger.show(ex.getMessage());
    }
  }
}
