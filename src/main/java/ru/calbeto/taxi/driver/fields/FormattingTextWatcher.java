/*
 * Keeps a ValueInputFragment's edit field masked while the user types. Each change goes through
 * TextFormat.applyMask: the unmasked characters become owner.rawValue, and the masked text is
 * written back into owner.valueEdit with the cursor at the end. Writing the text back calls
 * afterTextChanged again at once, so the reentrant flag makes that nested call skip the rewrite.
 */
package ru.calbeto.taxi.driver.fields;

import android.text.Editable;
import android.text.TextWatcher;

import ru.calbeto.taxi.driver.media.TextFormat;

class FormattingTextWatcher implements TextWatcher
{
    final ValueInputFragment owner;

    private boolean reentrant;

    FormattingTextWatcher(ValueInputFragment owner)
    {
        this.owner = owner;
        reentrant = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * Applies the field mask to the entered text and keeps the unmasked value in the owner.
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        String newValue = s.toString();

        StringBuilder clean = new StringBuilder();
        String masked = TextFormat.applyMask(newValue, owner.config.mask, clean,
            owner.formattedValue, owner.rawValue);
        String result = clean.toString();

        // If the cleaned text still equals rawValue but the field got shorter, only a mask
        // character was deleted. Dropping the last raw character makes Backspace remove a real
        // one. For example, if rawValue is "12", shown as "12-", and the user deletes "-", the
        // cleaned text "12" matches and 2 < 3, so rawValue becomes "1".
        if (result.length() > 0 && (result.equalsIgnoreCase(owner.rawValue))
            && (owner.formattedValue.length() > newValue.length()))
        {
            result = result.substring(0, result.length() - 1);
        }

        owner.rawValue = result;

        if (!reentrant)
        {
            this.reentrant = true;
            owner.formattedValue = masked.toString();
            owner.valueEdit.setText(owner.formattedValue);
            owner.valueEdit.setSelection(owner.valueEdit.getText().length());
        } else {
            this.reentrant = false;
        }
    }
}
