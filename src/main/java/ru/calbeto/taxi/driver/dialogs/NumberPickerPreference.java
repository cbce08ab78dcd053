/*
 * A dialog-backed preference that lets the user pick an integer with a seek bar, between bounds
 * read from android-namespace XML attributes. The seek bar works in offsets from minValue:
 * progress 0 to max-min stands for values min to max, and onProgressChanged turns progress back
 * into currentValue and shows it with an optional suffix. persistedValue seeds the bar each time
 * the dialog is built, while currentValue is saved and sent to change listeners only when the
 * positive button is pressed.
 */
package ru.calbeto.taxi.driver.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class NumberPickerPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView messageView;
    private TextView valueView;
    private Context context;

    private String dialogMessage;
    private String suffix;
    private int defaultValue, minValue, maxValue, persistedValue = 0;
    private int currentValue = 0;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
        // A dialogMessage given as a string resource is resolved through the context; otherwise
        // the literal attribute text is used, which may be null.
        dialogMessage = id == 0 ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage") : context.getString(id);
        suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","min" , 0);
        // The default is raised to at least minValue but not capped at maxValue; for example min 5
        // with default 2 gives 5.
        defaultValue = Math.max(minValue, attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","defaultValue" , 0));
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","max", 100);
    }

    public int getValue() {
        // Reads stored data rather than currentValue, so a value dragged to but not confirmed is
        // not returned.
        return this.getPersistedInt(defaultValue);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // Repeats the range setup from onCreateDialogView, which must already have created
        // seekBar; for example min 10 and persisted 25 give max-offset range and progress 15.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(persistedValue - minValue);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (shouldPersist()) {
                // The value is stored before listeners are told, and the listener's return value
                // does not stop the save.
                persistInt(currentValue);
            }
            callChangeListener(Integer.valueOf(currentValue));
        }
        super.onClick(dialog, which);
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);

        messageView = new TextView(context);
        if (dialogMessage != null) {
            messageView.setText(dialogMessage);
        }
        layout.addView(messageView);

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(32);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, params);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Re-reading the stored value on every open discards a previous cancelled drag; without
        // persistence the fields keep what onSetInitialValue or earlier drags left.
        if (shouldPersist()) {
            persistedValue = this.getPersistedInt(Math.max(minValue, defaultValue));
            currentValue = persistedValue;
        }
        seekBar.setMax(maxValue - minValue);
        // valueView is built before this call because a progress change invokes onProgressChanged,
        // which writes to it.
        seekBar.setProgress(persistedValue - minValue);
        return layout;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Progress is an offset from minValue: progress 15 with min 10 gives 25, shown as "25 km"
        // when the suffix is " km".
        currentValue = value + minValue;
        String t = String.valueOf(currentValue);
        valueView.setText(suffix == null ? t : t.concat(suffix));
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // On restore the stored value is used, or 0 when nothing is persisted; otherwise the
        // supplied default is cast to Integer.
        int temp = restore ? (shouldPersist() ? getPersistedInt(this.defaultValue) : 0) : (Integer) defaultValue;
        persistedValue = temp;
        currentValue = temp;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }
}
