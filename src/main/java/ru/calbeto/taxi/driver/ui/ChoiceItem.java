/*
 * Keeps one checked flag per option and renders the checked options as a comma-separated value.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

/**
 * Field with a list of options, one (multiple false) or several checked.
 */
public class ChoiceItem extends FieldEntry {
    public boolean multiple;
    CharSequence[] options;
    boolean[] checked;
    int choices;

    public ChoiceItem(int id, byte type, String title, CharSequence[] options, boolean multiple, int choices) {
        super(id, type, title, null);
        // A null option array becomes an empty one, so checked has length 0 and hasChoices returns
        // false.
        this.options = options == null ? new CharSequence[0] : options;
        this.checked = new boolean[this.options.length];
        this.multiple = multiple;
        this.choices = choices;
    }

    public CharSequence[] getOptions() {
        return options;
    }

    public boolean[] getChecked() {
        return checked;
    }

    public void clearChecked() {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
    }

    public void select(int index) {
        // Clearing first leaves exactly one option checked. An index out of range throws only
        // after the flags are already cleared.
        clearChecked();
        checked[index] = true;
    }

    public void toggle(int index) {
        checked[index] = !checked[index];
    }

    public boolean hasChoices() {
        return options.length > 0;
    }

    /**
     * The command sent for the row when it is chosen.
     */
    public int getChoices() {
        return choices;
    }

    @Override
    public String getDisplayValue(Context context) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < options.length; i++) {
            if (checked[i]) {
                // The separator is added only after the first match, e.g. options A, B, C with A
                // and C checked give "A, C"; with none checked the result is an empty string.
                text.append(text.length() == 0 ? "" : ", ").append(options[i]);
            }
        }
        return text.toString();
    }
}
