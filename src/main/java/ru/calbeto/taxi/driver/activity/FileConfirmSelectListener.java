package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class FileConfirmSelectListener implements DialogInterface.OnClickListener {
	final ActivitySelectFile activity;
	final FileListItem item;
	
	FileConfirmSelectListener(ActivitySelectFile activity, FileListItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", item.path);
		resultIntent.putExtras(bundle);
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
