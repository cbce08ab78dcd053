/*
 * Builds the rows of the registration fields list from a Vector of FieldItem, one inflated row per
 * field. Each editor is wired to a listener that writes edits back into that same Vector. Rows
 * come in three view types: text-like editors, checkboxes and date pickers. Each listener finds
 * its item by row position, stored in a view tag or, for text, in the view id. Positions past the
 * current size are ignored.
 */
package ru.calbeto.taxi.driver.fields;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.model.FieldItem;

class FieldsAdapter extends BaseAdapter {
  final FieldsStepFragment fragment;
  private LayoutInflater inflater;
  /**
   * The step's own item list, passed in by FieldsStepFragment. Listeners cast each element to
   * FieldItem and change it in place, so the submit callback sees the edits.
   */
  Vector items;
  Context context;
  /**
   * Today's date, read once when the adapter is created. It only seeds DatePicker.init; updateDate
   * then moves the picker to the item's value.
   */
  final Calendar calendar = Calendar.getInstance();
  int year = calendar.get(Calendar.YEAR);
  int month = calendar.get(Calendar.MONTH);
  int day = calendar.get(Calendar.DAY_OF_MONTH);

  public FieldsAdapter(FieldsStepFragment fragment, Context context, Vector items) {
    this.fragment = fragment;
    inflater = (LayoutInflater) context.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.items = items;
    this.context = context;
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

  @Override
  public int getViewTypeCount() {
    // Must match the distinct values getItemViewType returns: 0, 1 and 2.
    return 3;
  }

  @Override
  public int getItemViewType(int position) {
    FieldItem fi = (FieldItem) items.get(position);
    // Phone, Text, Int and Decimal share the string row (0), as does any type not listed. Bool
    // maps to 1 and Date to 2.
    switch (fi.getType()) {
      case Phone:
      case Text:
      case Int:
      case Decimal:
        return 0;

      case Bool:
        return 1;

      case Date:
        return 2;

      default:
        return 0;
    }
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (context instanceof Activity) {
      View v = ((Activity) context).getCurrentFocus();
      if (v != null)
        v.clearFocus();
    }

    final int type = getItemViewType(position);

    FieldItem fi = (FieldItem) items.get(position);
    // A new holder and a newly inflated row are made on every call. The recycled view argument is
    // overwritten, so no row is reused.
    ViewHolder holder = new ViewHolder();

    switch (type) {
      case 0:
        view = inflater.inflate(R.layout.input_item_string, null);
        holder.caption = (TextView) view.findViewById(R.id.ii_caption);
        holder.editText = (EditText) view.findViewById(R.id.ii_value);
        // Phone, Int and Decimal get a matching keyboard. Text keeps the layout's default input
        // type.
        if (fi.getType() == FieldType.Phone) {
          holder.editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (fi.getType() == FieldType.Int) {
          holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (fi.getType() == FieldType.Date) {
          holder.editText.setInputType(InputType.TYPE_CLASS_DATETIME);
        } else if (fi.getType() == FieldType.Decimal) {
          // Decimal allows a sign and a decimal point on the numeric keyboard, for example -12.5.
          holder.editText
              .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                  | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (fi.getType() == FieldType.Bool) {
          holder.editText.setInputType(InputType.TYPE_CLASS_DATETIME);
        }

        holder.editText.addTextChangedListener(new FieldTextWatcher(this, holder.editText));
        break;

      case 1:
        view = inflater.inflate(R.layout.input_item_boolean, null);
        holder.caption = (TextView) view.findViewById(R.id.ii_caption);
        holder.checkBox = (CheckBox) view.findViewById(R.id.ii_value);
        // CheckedChangeListener reads this tag to find the item.
        holder.checkBox.setTag(position);

        holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
        break;

      case 2:
        view = inflater.inflate(R.layout.input_item_date, null);
        holder.caption = (TextView) view.findViewById(R.id.ii_caption);
        holder.datePicker = (DatePicker) view.findViewById(R.id.ii_value);
        // DateChangedListener reads this tag to find the item.
        holder.datePicker.setTag(position);

        // init attaches the change listener and shows today's date until updateDate below applies
        // the item's value.
        holder.datePicker.init(year, month, day, new DateChangedListener(this));
        break;

      default:
        view = inflater.inflate(R.layout.input_item__not_supported, null);
        holder.caption = (TextView) view.findViewById(R.id.ii_caption);
        break;
    }

    view.setTag(holder);
    if (holder != null) {
      holder.caption.setText(fi.getTitle());
      holder.caption.setId(position);

      FieldType fieldType = fi.getType();
      // Each editor is filled from the item's stored string value, using the parse that matches
      // how its listener writes it.
      if (fieldType == FieldType.Text
          || fieldType == FieldType.Decimal
          || fieldType == FieldType.Phone
          || fieldType == FieldType.Int) {
        holder.editText.setText(fi.getValue());
        // Replaces the layout id with the position that FieldTextWatcher reads as the item index.
        holder.editText.setId(position);
      } else if (fieldType == FieldType.Bool) {
        // parseBoolean reads the string form that CheckedChangeListener writes with formatBoolean.
        holder.checkBox.setChecked(FieldItem.parseBoolean(fi.getValue()));
      } else if (fieldType == FieldType.Date) {
        Calendar date;
        // An empty value shows today's date. Otherwise the value is parsed with the item's date
        // format, the same format DateChangedListener writes with.
        if (TextFormat.isEmptyString(fi.getValue())) {
          date = Calendar.getInstance();
        } else {
          date = FieldItem.parseDate(fi.getValue(), fi.getDateFormat());
        }

        holder.datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
      }
    }

    return view;
  }
}
