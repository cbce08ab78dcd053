/*
 * Supplies service desk message rows to a list. The constructor copies the initial items into the
 * adapter's own vector. addNewItems puts only entries whose ids are not yet present at the top,
 * and getView fills each row's title and content from a MessageItem.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import ru.calbeto.taxi.driver.app.MessageItem;

class MessagesAdapter extends BaseAdapter {
	Vector<MessageItem> items;
	Context context;
	final SeviceDeskMessagesActivity activity;
	
	public MessagesAdapter(SeviceDeskMessagesActivity activity, Context context, Vector<MessageItem> items) {
		super();
		this.activity = activity;
		this.items = new Vector<>();
		// A null initial vector simply leaves the list empty.
		if (items != null) this.items.addAll(items);
		this.context = context;
	}

	// Skips items whose non-zero id is already listed and puts the rest at the top
	public void addNewItems(Vector<MessageItem> items) {
		Vector<MessageItem> newItems = new Vector<>(); 
		// Works on a copy so that the caller's vector is left unchanged by the removals below.
		newItems.addAll(items);
		// Walks backwards so that removing an element does not shift the ones still to be checked.
		// For example, if the new ids are 5 and 7 and 7 is already listed, index 1 is dropped and
		// index 0 is still visited.
		for (int i = newItems.size() - 1; i >= 0; i--) {
			MessageItem item = newItems.elementAt(i);
			for (int j = 0; j < this.items.size(); j++) {
				MessageItem curr = this.items.elementAt(j);
				// Id 0 never counts as a duplicate, so every id-0 item is added. Duplicates within
				// the new batch itself are not compared.
				if ((item.id == curr.id) && (item.id != 0)) {
					newItems.removeElementAt(i);
					break;
				}
			}
		}
		if (newItems.size() > 0) {
			// Inserting at index 0 places the batch above the older rows while keeping its own
			// order.
			this.items.addAll(0, newItems);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int idx) {
		return items.elementAt(idx);
	}

	@Override
	public long getItemId(int idx) {
		// The message id serves as the row id, so several rows can share id 0.
		return items.elementAt(idx).id;
	}

	@Override
	public View getView(int idx, View container, ViewGroup parent) {
		if (container == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			container = inflater.inflate(R.layout.list_item__message, parent, false);
		}
		MessageItem item = (MessageItem)getItem(idx);
		((TextView)container.findViewById(R.id.title)).setText(item.title);
		((TextView)container.findViewById(R.id.content)).setText(item.content);
		return container;
	}

}
