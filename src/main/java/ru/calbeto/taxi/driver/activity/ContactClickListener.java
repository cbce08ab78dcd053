package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.AdapterView;

class ContactClickListener implements AdapterView.OnItemClickListener {
	final ActivityContactSelector activity;
	
	ContactClickListener(ActivityContactSelector activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onItemPicked(parent, view, position, id);
	}
}
