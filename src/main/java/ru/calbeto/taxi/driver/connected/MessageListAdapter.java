/*
 * Renders each NotificationEntry of the given list as a message row showing its title, its content
 * after Templates.expand, and its time. Rows come from the list_item__message layout, and getView
 * reuses a recycled row when the list view offers one.
 */
package ru.calbeto.taxi.driver.connected;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.NotificationEntry;
import ru.calbeto.taxi.driver.media.Templates;

class MessageListAdapter extends ArrayAdapter<NotificationEntry>{

	final MessageListFragment fragment;
	LayoutInflater inflater;
	
	public MessageListAdapter(MessageListFragment fragment, Context context, LayoutInflater inflater, List<NotificationEntry> items) {
		super(context, R.layout.list_item__message, items);
		this.fragment = fragment;
		this.inflater = inflater;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View result = convertView;
		
		// Only a null convertView is inflated; every field is rewritten on each call, so a reused
		// row never shows the previous entry's text.
		if (result == null) {
			result = inflater.inflate(R.layout.list_item__message, parent, false);
		}
		
		NotificationEntry item = getItem(position);
		((TextView) result.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) result.findViewById(R.id.content)).setText(Templates.expand(item.getContent()));
		((TextView) result.findViewById(R.id.time)).setText(item.getTime());
		return result;
	}
}
