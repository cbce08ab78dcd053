/*
 * Inserts the title of a tapped list item into the fragment's message field at the cursor,
 * replacing any selected text, then puts the cursor right after the inserted title. Titles that
 * TextFormat.isEmptyString rejects change nothing.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.media.TextFormat;

class MessageItemClickListener implements AdapterView.OnItemClickListener
{
    final StandardMessagesFragment _t;

    MessageItemClickListener(StandardMessagesFragment _t)
    {
        this._t = _t;
    }

    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id)
    {
        String text = (((ListItem)parent.getItemAtPosition(position)).getTitle());
        if (!TextFormat.isEmptyString(text))
        {
            //add text to the selected position
            EditText edit = this._t.messageInput;
            String oldText = String.valueOf(this._t.messageInput.getText());
            int start = edit.getSelectionStart();
            int end = edit.getSelectionEnd();
            // Negative selection bounds mean the field has no cursor, so the whole text is
            // replaced by the title and the cursor goes to its end.
            if (start < 0 || end < 0)
            {
                oldText = text;
                start = 0;
            }
            else
                oldText = oldText.substring(0, start) + text + oldText.substring(end);

            this._t.messageInput.setText(oldText);
            // Example: text "abc" with selection 1..2 and title "XY" becomes "aXYc", and the
            // cursor lands at 1 + 2 = 3.
            edit.setSelection(start + text.length());
        }
    }
}
