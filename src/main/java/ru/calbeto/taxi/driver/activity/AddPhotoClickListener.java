package ru.calbeto.taxi.driver.activity;

import android.view.View;

class AddPhotoClickListener implements View.OnClickListener {
	final CommentsAdapter adapter;
	
	AddPhotoClickListener(CommentsAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		adapter.requestPhotoPermissions();
	}
}
