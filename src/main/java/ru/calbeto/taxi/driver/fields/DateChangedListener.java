/*
 * Writes a date picker's new date into the FieldItem at the position held in the picker's tag,
 * using that item's own date format.
 */
package ru.calbeto.taxi.driver.fields;

import android.widget.DatePicker;

import ru.calbeto.taxi.driver.model.FieldItem;

class DateChangedListener implements DatePicker.OnDateChangedListener {
  final FieldsAdapter adapter;

  DateChangedListener(FieldsAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    int index = (Integer) view.getTag();
    // Out-of-range positions are dropped. monthOfYear is passed on zero-based, as DatePicker gives
    // it.
    if (index >= adapter.items.size()) return;

    ((FieldItem) adapter.items.get(index)).setValue(FieldItem.formatDate(year, monthOfYear,
        dayOfMonth, ((FieldItem) adapter.items.get(index)).getDateFormat()));
  }
}
