package ru.calbeto.taxi.driver.connected;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Views of one InputItemsAdapter row; only those of the row's layout are set.
 */
class ItemHolder {
    TextView caption;
    EditText editText;
    CheckBox checkBox;
    View delimiter;
    TextView groupText;
    TextView rangeMinText;
    TextView rangeMaxText;
    SeekBar seekBar;
    TextView selectorValue;
}
