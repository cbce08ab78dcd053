/*
 * A list row that carries one Indicator and keeps the view built for it, which callers store
 * through setView.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;

/**
 * Row that shows an Indicator.
 */
public class CounterEntry extends ListItem {
    Indicator indicator;

    public CounterEntry(Indicator indicator) {
        super();
        this.indicator = indicator;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setView(View view) {
        this.view = view;
    }
}
