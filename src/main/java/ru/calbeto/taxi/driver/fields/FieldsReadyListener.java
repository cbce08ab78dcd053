/*
 * Ready button handler for the fields step: passes the step's item list, already edited in place
 * by the list rows, to the submit callback. Exceptions are logged and their message shown.
 */
package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class FieldsReadyListener implements View.OnClickListener {
  final FieldsStepFragment screen;

  FieldsReadyListener(FieldsStepFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View v) {
    try {
      screen.step.submitCallback.onValuesConfirm(screen.step.items);
    } catch (Exception ex) {
      Logger.log(ex);
      ErrorLogger.show(ex.getMessage());
    }
  }
}
