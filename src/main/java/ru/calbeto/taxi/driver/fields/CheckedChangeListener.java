/*
 * Writes a checkbox's new state, formatted by FieldItem.formatBoolean, into the FieldItem at the
 * position stored in the checkbox tag.
 */
package ru.calbeto.taxi.driver.fields;

import android.widget.CompoundButton;

import ru.calbeto.taxi.driver.model.FieldItem;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  final FieldsAdapter adapter;

  CheckedChangeListener(FieldsAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    final int index = (Integer) buttonView.getTag();
    // A position at or past the current item count is skipped rather than throwing.
    if (index >= adapter.items.size()) return;

    ((FieldItem) adapter.items.get(index)).setValue(FieldItem.formatBoolean(isChecked));
  }
}
