/*
 * Writes a seek bar's position back into its RangeEntry when the user lets go of the bar. It adds
 * the entry's min back to the bar's offset and rewrites the caption held in the bar's tag.
 */
package ru.calbeto.taxi.driver.connected;

import android.widget.SeekBar;
import android.widget.TextView;

import ru.calbeto.taxi.driver.ui.RangeEntry;
import ru.calbeto.taxi.driver.media.ErrorLogger;

class RangeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final InputItemsAdapter adapter;
    /**
     * The entry is found through this bar's id, which getView sets to the row position.
     */
    SeekBar seekBar;

    public RangeSeekListener(InputItemsAdapter adapter, SeekBar seekBar) {
        this.adapter = adapter;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int position = this.seekBar.getId();

        if (position >= adapter.items.size()) {
            return;
        }

        try {
            RangeEntry item = (RangeEntry) adapter.items.get(position);
            // For example, min 10 and progress 15 store 25, and the caption becomes "title: 25".
            item.setValue(((item.min + seekBar.getProgress())));
            ((TextView) seekBar.getTag()).setText(String.format("%s: %d", item.getTitle(), item.getRawValue()));
        }
        catch (Exception e) {
            // A failed cast or update is shown to the user rather than thrown.
            ErrorLogger.show("Ошибка при обновлении элемента", e);
        }
    }
}
