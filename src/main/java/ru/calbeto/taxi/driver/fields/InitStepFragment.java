/*
 * Registration intro step that only inflates a fixed layout. Unlike the other step fragments, it
 * binds no button texts or listeners.
 */
package ru.calbeto.taxi.driver.fields;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

public final class InitStepFragment extends RegisterStepFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frame__self_register__init, container, false);
  }
}
