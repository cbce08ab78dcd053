package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ChangePhotoClickListener implements View.OnClickListener {
	final CommentsAdapter adapter;
	
	ChangePhotoClickListener(CommentsAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		// The view id holds the row position set in getView.
		adapter.selectedIndex = v.getId();
		adapter.requestPhotoPermissions();
	}
}
