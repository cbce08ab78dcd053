/*
 * Registration step that loads the step's URL in a WebView with JavaScript enabled. The cancel and
 * ready buttons are bound to the step's callbacks, and a progress view is handed to the page
 * client.
 */
package ru.calbeto.taxi.driver.fields;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

public final class WebStepFragment extends RegisterStepFragment {
  WebStepContent step;

  public void setStep(WebStepContent step) {
    this.step = step;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frame__self_register__web, container, false);
    bindButtons(view, step);

    View pb = view.findViewById(R.id.progress);
    WebView wb = (WebView) view.findViewById(R.id.webView);
    wb.getSettings().setJavaScriptEnabled(true);
    wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

    // The client is set before loadUrl so that the first page load already goes through it.
    wb.setWebViewClient(new WebStepViewClient(this, pb));
    wb.loadUrl(step.url);

    // установка слушателя
    view.findViewById(R.id.btnCancel).setOnClickListener(new WebStepCancelListener(this));
    view.findViewById(R.id.btnReady).setOnClickListener(new WebStepReadyListener(this));

    return view;
  }
}
