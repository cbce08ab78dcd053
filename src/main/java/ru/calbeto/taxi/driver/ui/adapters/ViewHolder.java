/*
 * Caches the row view and its title, extra, value, icon and check-box views for one list row,
 * together with the adapter it belongs to; the fields are public and assigned from outside.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one list row.
 */
public class ViewHolder {
    final BaseAdapter adapter;
    public View view;
    public TextView titleView;
    public TextView extraView;
    public TextView valueView;
    public ImageView iconView;
    public CheckBox checkBox;

    public ViewHolder(BaseAdapter adapter) {
        this.adapter = adapter;
    }
}
