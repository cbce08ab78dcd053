package ru.calbeto.taxi.driver.fields;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Calendar;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.Logger;

public final class FieldsStepFragment extends RegisterStepFragment {
  FieldsStepContent step;
  ListView list;

  public void setStep(FieldsStepContent step) {
    this.step = step;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frame__self_register__fields_list, container, false);
    bindButtons(view, step);

    // Получение полей ввода по их идентификаторам
    Calendar.getInstance();
    list = (ListView) view.findViewById(R.id.list);
    // The adapter writes edits straight into step.items, the same Vector the ready button later
    // submits.
    list.setAdapter(new FieldsAdapter(this, getContext(), step.items));

    // установка слушателя
    view.findViewById(R.id.btnCancel).setOnClickListener(new FieldsCancelListener(this));
    view.findViewById(R.id.btnReady).setOnClickListener(new FieldsReadyListener(this));

    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Cancels any pending task before the fragment is created; a failure, including a
    // step that is still null, is logged and creation goes on.
    try {
      if (step.pendingTask != null)
        step.pendingTask.cancel();
    } catch (Exception ex) {
      Logger.log(ex);
    }

    super.onCreate(savedInstanceState);
  }
}
