/*
 * Cancel button handler for the fields step: runs the step's cancel callback. On any exception it
 * logs it and shows its message.
 */
package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class FieldsCancelListener implements View.OnClickListener {
  final FieldsStepFragment screen;

  FieldsCancelListener(FieldsStepFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View v) {
    try {
      screen.step.cancelCallback.onConfirm();
    } catch (Exception ex) {
      Logger.log(ex);
      ErrorLogger.show(ex.getMessage());
    }
  }
}
