/*
 * Adapter for a list of ItemExtra entries, where each entry supplies its own layout, view type and
 * binding. Row views are recycled through convertView, and the holder is kept in the view's tag so
 * that later calls can find the inflated view.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Vector;

import ru.calbeto.taxi.driver.ui.ItemExtra;
import ru.calbeto.taxi.driver.ui.ViewTypes;

public class SimpleItemAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List items;

    public SimpleItemAdapter(LayoutInflater inflater, List items) {
        this.inflater = inflater;
        this.items = items;
    }

    public void setItems(Vector items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reporting the item's own view type means the list only hands back a convertView inflated for
     * the same kind of layout.
     */
    @Override
    public int getItemViewType(int position) {
        return ((ItemExtra)getItem(position)).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return ViewTypes.count();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ItemExtra item = (ItemExtra)getItem(position);
        // A new row is inflated only when there is no view to recycle; the item's bindView then
        // fills either the new view or the recycled one.
        if (convertView == null){
            ViewHolder holder = new ViewHolder(this);
            convertView = holder.view = inflater.inflate(item.getLayoutId(), parent, false);
            convertView.setTag(holder);
        }
        item.bindView(((ViewHolder)convertView.getTag()).view);
        return convertView;
    }
}
