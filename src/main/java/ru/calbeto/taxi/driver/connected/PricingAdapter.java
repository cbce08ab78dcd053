/*
 * Adapts a list of TextLine rows for a ListView, letting each row choose its own layout and view
 * holder. getItemViewType sorts rows into four kinds by class, so the list hands getView a
 * recycled view only from a row of the same kind. On first use getView inflates the row's layout
 * and stores the holder the row creates in the view's tag; on reuse it reads the holder back. In
 * both cases the holder then binds the current row.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.calbeto.taxi.driver.ui.lines.DistanceLine;
import ru.calbeto.taxi.driver.ui.lines.FareDetailLine;
import ru.calbeto.taxi.driver.ui.lines.FareLine;
import ru.calbeto.taxi.driver.ui.lines.TextLine;
import ru.calbeto.taxi.driver.ui.pricing.PricingRowHolder;

class PricingAdapter extends ArrayAdapter
{
    final PricingFragment _t;  // outer class reference
    Activity activity;
    int layoutId, textFieldId;

    public PricingAdapter(PricingFragment t, Activity activity, int layoutId, int textFieldId, List items)
    {
        super(activity, layoutId, items);
        this._t = t;
        this.activity = activity;
        this.layoutId = layoutId;
        this.textFieldId = textFieldId;
    }

    /**
     * Returns 1 to 3 for distance (waiting), fare and fare detail lines, and 0 for any other line. Every value must
     * stay below getViewTypeCount.
     */
    public int getItemViewType(int position)
    {
        TextLine row = (TextLine)getItem(position);
        if (row instanceof DistanceLine)
            return 1;
        if (row instanceof FareLine)
            return 2;
        if (row instanceof FareDetailLine)
            return 3;
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
    	TextLine row;
        PricingRowHolder holder;

        if (convertView == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = (TextLine)getItem(position);

            // The layout comes from the row itself, which is why recycled views must stay within
            // one row class.
            convertView = inflater.inflate(row.getLayoutId(), null, true);
            holder = row.createHolder(convertView);

            convertView.setTag(holder);
        }
        else
        {
            row = (TextLine)getItem(position);
            // The tag was set by the first branch for a row of the same view type, so the holder
            // matches the row's layout.
            holder = (PricingRowHolder)convertView.getTag();
        }

        holder.bind(activity, row);

        return convertView;
    }
    
    public int getViewTypeCount()
    {
        // ListView reads this count when the adapter is set and keeps one pool of recycled views
        // per type.
        return 4;
    }
}
