/*
 * Shared base for the registration step screens: keeps the step listener and labels or hides the
 * cancel and ready buttons from a step's texts.
 */
package ru.calbeto.taxi.driver.fields;

import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.connected.TariffBaseFragment;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.model.RegisterStepListener;

/**
 * Base for registration step screens; listener is whatever setStepListener last stored, null until
 * then.
 */
public abstract class RegisterStepFragment extends TariffBaseFragment {
  protected RegisterStepListener listener;

  public void setStepListener(RegisterStepListener listener) {
    this.listener = listener;
  }

  /**
   * Uses the standard button and container ids, so each layout passed in must contain whichever of
   * them the step's texts call for.
   */
  protected void bindButtons(View view, StepContent step) {
    setTextOrHide(view, R.id.btnCancel, R.id.btnCancelContainer, R.id.btnReady, R.id.btnReadyContainer, step);
  }

  /**
   * Each button gets its text when that text is non-empty. Otherwise its whole container is set to
   * GONE: an empty cancelText hides btnCancelContainer while the ready button still shows. A null
   * step throws NullPointerException.
   */
  protected void setTextOrHide(View view, int btnCancelId, int btnCancelContainerId, int btnReadyId, int btnReadyContainerId, StepContent step) {
    if (!TextFormat.isEmptyString(step.cancelText)) {
      TextView iBtnClose = (TextView) view.findViewById(btnCancelId);
      iBtnClose.setText(step.cancelText);
    } else {
      view.findViewById(btnCancelContainerId).setVisibility(View.GONE);
    }

    if (!TextFormat.isEmptyString(step.readyText)) {
      TextView iBtnNext = (TextView) view.findViewById(btnReadyId);
      iBtnNext.setText(step.readyText);
    } else {
      view.findViewById(btnReadyContainerId).setVisibility(View.GONE);
    }
  }
}
