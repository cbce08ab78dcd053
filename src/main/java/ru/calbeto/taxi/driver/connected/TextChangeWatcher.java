/*
 * Copies each edit of a text field into the entry at the position stored as the field's view id.
 * One watcher per EditText thus follows whichever row that field currently shows.
 */
package ru.calbeto.taxi.driver.connected;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.calbeto.taxi.driver.ui.FieldEntry;

class TextChangeWatcher implements TextWatcher {
    final InputItemsAdapter adapter;
    EditText editText;

    public TextChangeWatcher(InputItemsAdapter adapter, EditText editText) {
        this.adapter = adapter;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // This also runs when getView calls setText while binding, so the entry receives its own
        // display text back.
        int position = editText.getId();

        // Ids past the end of the item list are ignored.
        if (position >= adapter.items.size()) {
            return;
        }

        ((FieldEntry)adapter.items.get(position)).setValue(editable.toString());
    }
}
