package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class FileSelectCancelListener implements DialogInterface.OnClickListener {
	final ActivitySelectFile activity;
	
	FileSelectCancelListener(ActivitySelectFile activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
