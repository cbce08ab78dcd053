/*
 * Adapter over a fixed String array for a wheel list, where each position shows items[position].
 * The layout and text view ids must be set before the list draws. getView inflates the layout when
 * no recycled row is given and writes the text into it.
 */
package ru.calbeto.taxi.driver.ui.controls.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Texts of a wheel, each shown in an item layout (setItemResource) in its text view (setItemTextResource).
 */
public class WheelViewAdapter extends BaseAdapter {

    final Context context;
    final String[] items;
    int itemResource;
    int itemTextResource;
    boolean textCentered;

    public WheelViewAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setTextCentered(boolean textCentered) {
        this.textCentered = textCentered;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; otherwise itemResource is inflated against parent
        // without attaching, so it must be set before the first getView.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResource, parent, false);
        // With itemTextResource 0 the whole row view must itself be a TextView, because it is cast
        // directly.
        TextView text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
        text.setText(items[position]);
        if (textCentered) {
            text.setGravity(Gravity.CENTER);
        }
        return view;
    }
}
