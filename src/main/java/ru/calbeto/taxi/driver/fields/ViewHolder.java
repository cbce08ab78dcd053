/*
 * No behaviour; a field not assigned for the row's layout stays null, so check before use.
 */
package ru.calbeto.taxi.driver.fields;

import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Views of one FieldsAdapter row.
 */
class ViewHolder {
  TextView caption;
  EditText editText;
  CheckBox checkBox;
  DatePicker datePicker;
}
