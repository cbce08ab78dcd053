/*
 * Registration step that shows a block of text, as HTML or as plain text, with the shared cancel
 * and ready buttons bound to the step's callbacks.
 */
package ru.calbeto.taxi.driver.fields;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

public final class TextStepFragment extends RegisterStepFragment {
  TextStepContent step;

  /**
   * Must be called before onCreateView, which reads step without a null check.
   */
  public void setStep(TextStepContent step) {
    this.step = step;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frame__self_register__text, container, false);
    // Buttons are labelled or hidden first. Listeners are still attached later, even to hidden
    // buttons.
    bindButtons(view, step);

    // Html.fromHtml turns tags into styled text. Without the html flag, any markup shows
    // literally.
    if (step.html) {
      TextView tvText = (TextView) view.findViewById(R.id.text);
      tvText.setText(Html.fromHtml(step.text));
    } else{
      TextView tvText = (TextView) view.findViewById(R.id.text);
      tvText.setText(step.text);
    }

    // установка слушателя
    view.findViewById(R.id.btnCancel).setOnClickListener(new TextStepCancelListener(this));
    // Ready runs readyCallback; the cancel button runs cancelCallback through TextStepCancelListener.
    view.findViewById(R.id.btnReady).setOnClickListener(new TextStepReadyListener(this));

    return view;
  }
}
