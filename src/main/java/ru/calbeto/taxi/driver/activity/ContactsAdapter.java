/*
 * Backs a contact list view with selectable rows. The items list supplies the rows, and a separate
 * selected vector records which items are checked. toggleSelection adds or removes an item,
 * refreshes the list and reports the whole selected vector to the listener. getView then shows the
 * check mark only for rows found in that vector.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

final class ContactsAdapter extends BaseAdapter {
	/**
	 * Starts as an empty Vector, so getCount returns 0 rather than failing before setItems is
	 * called.
	 */
	private List items;
	private Vector selected;
	private ContactSelectionListener listener;
	Context context;
	
	public ContactsAdapter(Context context) {
		this.context = context;
		this.selected = new Vector();
		this.items = new Vector();
	}
	
	/**
	 * Returns the live vector rather than a copy, so callers see later toggles and clears.
	 */
	public Vector getSelected() {
		return this.selected;
	}
	
	public void setItems(List items) {
		// Keeps the caller's list object itself, so later changes the caller makes to it show up
		// in the rows.
		this.items = items;
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	public void toggleSelection(ContactItem item) {
		// Membership is decided by Vector.contains, which relies on ContactItem.equals.
		if (this.selected.contains(item)) {
			this.selected.remove(item);
		} else {
			this.selected.add(item);
		}
		notifyDataSetChanged();
		notifyDataSetInvalidated();
		// The listener receives the same vector the adapter keeps mutating.
		if (listener != null) this.listener.onSelectionChanged(this.selected);
	}
	
	public void setSelectionListener(ContactSelectionListener listener) {
		this.listener = listener;
	}
	
	public void clearSelection() {
		// Unlike toggleSelection, this does not notify the selection listener.
		this.selected.removeAllElements();
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int idx) {
		return this.items.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		// The row position serves as the id, so ids change when the items list changes.
		return idx;
	}

	@Override
	public View getView(int idx, View container, ViewGroup par) {
		ContactItem item = (ContactItem)getItem(idx);
		// Inflates a new row only when the list has no recycled view to reuse.
		if (container == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			container = inflater.inflate(R.layout.list_item__contact__with_selection, par, false);
		}
		
		final View check = container.findViewById(R.id.check);
		
		// A recycled row may still show an old check mark, so its visibility is set on every call.
		if (this.selected.contains(item)) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}
		
		TextView v;
		v = (TextView)container.findViewById(R.id.name);
		v.setText(item.getName());
		v = (TextView)container.findViewById(R.id.phone);
		v.setText(item.getPhone());
		
		return container;
	}
	
	
}
