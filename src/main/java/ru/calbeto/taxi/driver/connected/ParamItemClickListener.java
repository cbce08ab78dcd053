/*
 * Opens a dialog for a ChoiceItem row when it is tapped in the input list; other rows, and
 * positions past the field list, are ignored. A single-choice item gets a radio list, preset to
 * its first checked option. A multi-choice item gets a checkbox list over its checked array. OK
 * hands the dialog to ChoiceConfirmListener, which copies the checks back.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.ChoiceItem;
import ru.calbeto.taxi.driver.ui.FieldEntry;

class ParamItemClickListener implements AdapterView.OnItemClickListener {
    final InputQueryFragment fragment;

    ParamItemClickListener(InputQueryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= fragment.query.getFields().size()) {
            return;
        }

        FieldEntry item = (FieldEntry) fragment.query.getFields().get(position);

        if (!(item instanceof ChoiceItem)) {
            return;
        }

        final ChoiceItem choiceItem = (ChoiceItem) item;

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

        if (!choiceItem.multiple) {
            // -1 presets no radio button when nothing is checked. For example, checked {false,
            // true, true} gives 1, because the loop stops at the first true.
            int selectedItem = -1;
            boolean[] selected = choiceItem.getChecked();

            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    selectedItem = i;
                    break;
                }
            }

            builder.setSingleChoiceItems(choiceItem.getOptions(), selectedItem, new SingleChoiceListener(ParamItemClickListener.this));
        }
        else {
            // No listener is given for checkbox taps; the checks are read from the list view only
            // when OK is pressed.
            builder.setMultiChoiceItems(choiceItem.getOptions(), choiceItem.getChecked(), null);
        }

        builder.setNeutralButton(R.string.command_cancel, new CancelClickListener());

        builder.setPositiveButton(R.string.command_ok, new ChoiceConfirmListener(ParamItemClickListener.this, choiceItem));

        // Closing the dialog with back never reaches ChoiceConfirmListener.
        builder.setCancelable(true);
        builder.show();
    }
}
