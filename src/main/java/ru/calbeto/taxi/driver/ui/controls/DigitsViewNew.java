/*
 * Builds a vertical counter row in code and attaches it to the given frame. bind fills it from an
 * Indicator, and each ByteEvent in the indicator's items becomes a button whose tap passes its
 * code and number to the bound ListControl. setValue reads the bound indicator, so bind must run
 * before it.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.ui.ByteEvent;
import ru.calbeto.taxi.driver.ui.Indicator;
import ru.calbeto.taxi.driver.ui.adapters.CustomizingListAdapter;

/**
 * Counter row: the indicator's title, its value in large digits, its subtitle and a button per
 * option; a tapped option goes to the ListControl as (code, number).
 */
public class DigitsViewNew extends LinearLayout {
    final CustomizingListAdapter adapter;
    final Activity activity;
    public Indicator indicator;
    ListControl control;
    TextView titleView;
    TextView valueView;
    TextView subtitleView;
    LinearLayout options;

    public DigitsViewNew(CustomizingListAdapter adapter, Activity activity, FrameLayout parent) {
        super(activity);
        this.adapter = adapter;
        this.activity = activity;
        setOrientation(VERTICAL);
        titleView = new TextView(activity);
        valueView = new TextView(activity);
        valueView.setTextSize(32);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleView = new TextView(activity);
        options = new LinearLayout(activity);
        addView(titleView);
        addView(valueView);
        addView(subtitleView);
        addView(options);
        // The row attaches itself, so construction alone places it in the frame; adding it to
        // another parent would throw because a view has only one parent.
        parent.addView(this);
    }

    public void bind(Indicator indicator, ListControl control) {
        this.indicator = indicator;
        this.control = control;
        titleView.setText(indicator.getTitle());
        subtitleView.setText(indicator.getSubtitle());
        // Clears the buttons of an earlier bind so a reused row shows only this indicator's
        // options.
        options.removeAllViews();
        if (indicator.items != null) {
            for (Object item : indicator.items) {
                final ByteEvent option = (ByteEvent) item;
                Button button = new Button(activity);
                // Masks the byte code to 0..255 before using it as a string id, so a code of -1
                // looks up 255 rather than a negative id.
                button.setText(StringResources.get(activity, (short) (option.code & 0xFF)));
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DigitsViewNew.this.control.onStateChanged(option.code, option.number);
                    }
                });
                // Width 0 with weight 1 shares the row's width equally among the buttons.
                options.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    public void setValue(String value) {
        valueView.setText(value);
        // Negative indicator values use the signed color, zero and above the normal one; both are
        // color resource ids.
        valueView.setTextColor(getResources().getColor(indicator.value < 0 ? indicator.getSignedColor() : indicator.getNormalColor()));
    }
}
