/*
 * Shows a query's field entries as list rows and picks one of eight row layouts from each field's
 * type. Each row's editable widget gets the row position as its view id. The listeners created
 * here (TextChangeWatcher, BooleanClickListener and RangeSeekListener) use that id to find the
 * entry to update in the shared items vector. So the id must be set on every bind before a value
 * is pushed into the widget. Recycled rows reuse the ItemHolder stored as their tag instead of
 * looking their widgets up again.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.ChoiceItem;
import ru.calbeto.taxi.driver.ui.FieldEntry;
import ru.calbeto.taxi.driver.ui.RangeEntry;
import ru.calbeto.taxi.driver.ui.StringEntry;

class InputItemsAdapter extends BaseAdapter {
    Context context;
    /**
     * This is the vector given to the constructor, held by reference. The row listeners index into
     * it by view id, so changes they make reach the owner's field list through this reference.
     */
    Vector items;
    private LayoutInflater inflater;
    /**
     * The owning fragment, whose activity is passed to getDisplayValue when text rows are bound.
     */
    final InputQueryFragment owner;

    public InputItemsAdapter(InputQueryFragment owner, Activity context, Vector items) {
        super();

        this.owner = owner;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, 0 through 7, because the list keeps a
        // separate pool of recycled rows for each view type.
        return 8;
    }

    // Maps the field type to one of the row layouts built in getView
    @Override
    public int getItemViewType(int i) {
        // For example, field type 3 becomes view type 0, a plain text row. Field type 1 becomes
        // view type 1, signed decimal input, and field type 0 becomes view type 2, signed whole
        // numbers. Field type 5 and any unlisted type become view type 4, the delimiter row.
        switch (((FieldEntry) items.get(i)).getType()) {
            case 0:
                return 2;
            case 1:
            case 2:
                return 1;
            case 3:
                return 0;
            case 4:
                return 3;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 7;
            default:
                return 4;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call clears focus from whichever view in the activity holds it, including a text
        // field the user is typing in.
        View focused = ((Activity) context).getCurrentFocus();

        if (focused != null) {
            focused.clearFocus();
        }

        int type = getItemViewType(position);
        View v = null;
        ItemHolder holder;
        FieldEntry entry = (FieldEntry) items.get(position);

        // Listeners are attached only when a row is first built. They look up their entry at event
        // time through the widget id, so one listener serves every position the row later shows.
        if (convertView == null) {
            holder = new ItemHolder();

            switch (type) {
                case 1:
                case 2:
                case 0:
                    v = inflater.inflate(R.layout.input_item_string, null);
                    holder.caption = (TextView) v.findViewById(R.id.ii_caption);
                    holder.editText = (EditText) v.findViewById(R.id.ii_value);

                    // View type 0 keeps the input type from the layout; only the two numeric types
                    // override it.
                    if (type == 1) {
                        holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                    else if (type == 2) {
                        holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    }

                    // Only one watcher is added per EditText, because this runs only when the row
                    // is new.
                    holder.editText.addTextChangedListener(new TextChangeWatcher(InputItemsAdapter.this, holder.editText));

                    break;
                case 3:
                    v = inflater.inflate(R.layout.input_item_boolean, null);
                    holder.caption = (TextView) v.findViewById(R.id.ii_caption);
                    holder.checkBox = (CheckBox) v.findViewById(R.id.ii_value);

                    holder.checkBox.setOnClickListener(new BooleanClickListener(InputItemsAdapter.this));

                    break;
                case 4:
                    // Delimiter rows hold no widgets that need binding, so only the view itself is
                    // kept.
                    v = inflater.inflate(R.layout.delimeter, null);
                    holder.delimiter = v;
                    break;
                case 5:
                    v = inflater.inflate(R.layout.group, null);
                    holder.groupText = (TextView) v.findViewById(R.id.id_gr_text);
                    break;
                case 6:
                    v = inflater.inflate(R.layout.input_item_number_range, null);
                    holder.caption = (TextView) v.findViewById(R.id.ivnr_top_text);
                    holder.rangeMinText = (TextView) v.findViewById(R.id.ivnr_left_text);
                    holder.rangeMaxText = (TextView) v.findViewById(R.id.ivnr_right_text);
                    holder.seekBar = (SeekBar) v.findViewById(R.id.ivnr_seek_bar);

                    holder.seekBar.setOnSeekBarChangeListener(new RangeSeekListener(InputItemsAdapter.this, holder.seekBar));

                    break;
                case 7:
                    v = inflater.inflate(R.layout.input_item_selector, null);
                    ((LinearLayout)v).setOnTouchListener(new SelectorTouchListener(InputItemsAdapter.this));
                    holder.caption = (TextView) v.findViewById(R.id.iis_caption);
                    holder.selectorValue = (TextView) v.findViewById(R.id.iis_value);
                    break;
            }

            // v stays null only for a type outside 0 to 7, which getItemViewType never returns.
            if (v != null) {
                v.setTag(holder);
            }
        }
        else {
            v = convertView;
            holder = (ItemHolder) v.getTag();
        }

        // holder is null only when a recycled view carries no tag; such a view is returned
        // unbound.
        if (holder == null) {
            return v;
        }

        // Delimiter entries (type 5) need no data, and group entries (type 6) show only their
        // title.
        if (entry.getType() == 5) {
            return v;
        }
        else if (entry.getType() == 6) {
            holder.groupText.setText(entry.getTitle());
            return v;
        }
        else if (entry.getType() == 7) {
            RangeEntry rangeEntry = (RangeEntry) entry;
            // The raw value of a range entry must be an Integer, or the %d format throws.
            holder.caption.setText(String.format("%s: %d", entry.getTitle(), entry.getRawValue()));
            holder.rangeMinText.setText("" + rangeEntry.min);
            holder.rangeMaxText.setText("" + rangeEntry.max);
            // The seek bar works in offsets from min. For example, min 10, max 50 and value 25
            // give a bar max of 40 and a progress of 15; RangeSeekListener adds min back. The
            // caption is stored as the bar's tag so that listener can rewrite it.
            holder.seekBar.setMax(rangeEntry.max - rangeEntry.min);
            holder.seekBar.setProgress(((Integer) rangeEntry.getRawValue()) - rangeEntry.min);
            holder.seekBar.setId(position);
            holder.seekBar.setTag(holder.caption);
            return v;
        }
        else if (entry.getType() == 8) {
            ChoiceItem choiceItem = (ChoiceItem) entry;

            holder.caption.setText(choiceItem.getTitle());
            // Choice rows show the value text from getDisplayValue called with a null context,
            // unlike text rows.
            holder.selectorValue.setText(choiceItem.getDisplayValue(null));

            return v;
        }

        // What remains are the text, numeric and Boolean rows, which all bind their caption the
        // same way.
        holder.caption.setText(entry.getTitle());
        holder.caption.setId(position);

        if (entry.getType() == 4) {
            // The raw value must be a Boolean here. The checkbox id tells BooleanClickListener
            // which entry to flip.
            holder.checkBox.setChecked((Boolean) entry.getRawValue());
            holder.checkBox.setId(position);

            return v;
        }

        // A recycled text row keeps the filter of the entry it showed before, so it is set on
        // every bind. A maxLength of 0 or less means no length limit.
        if (type == 0) {
            int maxLength = entry instanceof StringEntry ? ((StringEntry) entry).maxLength : 0;
            holder.editText.setFilters(maxLength > 0 ? new InputFilter[] {new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
        }

        // The id is set first: setText fires the watcher, which writes into the entry at the id.
        holder.editText.setId(position);
        // Rows of type 0 have had their length filter reset above, so the text set here is already
        // limited by the current entry's filter.
        holder.editText.setText(entry.getDisplayValue(owner.getActivity()));
        return v;
    }
}
