/*
 * Deletes the entry whose index is stored as the clicked button's id, then updates the send button
 * and refreshes the list.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
	
	final CommentsAdapter adapter;
	
	RemoveClickListener(CommentsAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int ind = v.getId();
		adapter.items.remove(ind);
		
		adapter.activity.updateSendButton();		
		adapter.notifyDataSetChanged();
	}

}
