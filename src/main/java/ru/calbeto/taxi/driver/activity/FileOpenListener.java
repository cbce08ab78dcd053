package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class FileOpenListener implements DialogInterface.OnClickListener {
	final ActivitySelectFile activity;
	final FileListItem item;
	
	FileOpenListener(ActivitySelectFile activity, FileListItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.adapter.loadDirectory(item.path);
	}
}
