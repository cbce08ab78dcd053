/*
 * The web view calls this as each page load starts and ends; progress is shown on start and
 * removed on finish, both through the fragment's setViewVisibility.
 */
package ru.calbeto.taxi.driver.fields;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress view while a page of the web step loads.
 */
class WebStepViewClient extends WebViewClient {
  final WebStepFragment fragment;
  final View progress;

  WebStepViewClient(WebStepFragment fragment, View progress) {
    this.fragment = fragment;
    this.progress = progress;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    fragment.setViewVisibility(progress, View.VISIBLE);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // GONE also frees the progress view's layout space, unlike INVISIBLE.
    fragment.setViewVisibility(progress, View.GONE);
  }
}
