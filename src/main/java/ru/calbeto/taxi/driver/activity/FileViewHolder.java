package ru.calbeto.taxi.driver.activity;

import android.widget.ImageView;
import android.widget.TextView;

class FileViewHolder {
	final FileListAdapter adapter;
	TextView label;
	ImageView icon;
	
	FileViewHolder(FileListAdapter adapter) {
		this.adapter = adapter;
	}
}
