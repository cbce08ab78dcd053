/*
 * Copies the edited text into the FieldItem at the position carried by the EditText, once each
 * change is complete. The before and during callbacks do nothing.
 */
package ru.calbeto.taxi.driver.fields;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.calbeto.taxi.driver.model.FieldItem;

class FieldTextWatcher implements TextWatcher {
  final FieldsAdapter adapter;
  EditText editText;

  public FieldTextWatcher(FieldsAdapter adapter, EditText editText) {
    this.adapter = adapter;
    this.editText = editText;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // The view id, not a tag, holds the item position: FieldsAdapter sets it with setId(position)
    // when binding. Any other id is ignored when it is past the item count.
    int index = editText.getId();
    if (index >= adapter.items.size()) return;

    ((FieldItem) adapter.items.get(index)).setValue(s.toString());
  }
}
