/*
 * List adapter for a file picker. loadDirectory replaces the contents with a ".." parent entry
 * plus one FileListItem per entry from FileUtils.listFiles. getView renders each item with the
 * owner's layout, label and icon ids. Directories and ".." get type 2 and files get type 1, and
 * the type picks the folder or file icon.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.FileUtils;
import ru.calbeto.taxi.driver.media.TextFormat;

class FileListAdapter extends ArrayAdapter {

	final ActivitySelectFile owner;
	String path;
	Activity activity;

	public FileListAdapter(ActivitySelectFile owner, Activity activity, int resource, String path) {
		super(activity, resource, new Vector());
		this.owner = owner;
		this.path = path;
		this.activity = activity;
	}

	public void loadDirectory(String path) {
		this.path = path;
		clear();
		Vector files = FileUtils.listFiles(this.path, false, null);
		// There is no ".." entry for an empty path or the root. The parent is the text before the
		// last separator: "/sdcard/Download" gives "/sdcard", and "/sdcard" gives "", which
		// becomes "/".
		if(!TextFormat.isEmptyString(this.path) && !this.path.equalsIgnoreCase("/")) {
			String parentPath = this.path.substring(0, this.path.lastIndexOf(File.separator));
			if(TextFormat.isEmptyString(parentPath)) {
				parentPath = "/";
			}
			add(new FileListItem(owner, 2, "..", parentPath));
		}
		// A null listing leaves only the ".." entry, if there is one.
		if(files != null) {
			for(Object file : files) {
				File f = (File)file;
				if(f.isDirectory()) {
					add(new FileListItem(owner, 2, f.getName(), f.getAbsolutePath()));
				} else {
					add(new FileListItem(owner, 1, f.getName(), f.getAbsolutePath()));
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		FileViewHolder holder = null;
		try {
			FileListItem fe = (FileListItem)getItem(position);
			// A recycled view is reused only if its tag is a FileViewHolder. A zero id in the
			// owner leaves that widget null, so it is skipped below.
			if(v == null || !(v.getTag() instanceof FileViewHolder)) {
				LayoutInflater inflater = activity.getLayoutInflater();
				v = inflater.inflate(owner.layoutId, null, true);
				holder = new FileViewHolder(this);
				if(this.owner.textViewId != 0) {
					holder.label = (TextView)v.findViewById(owner.textViewId);
				}
				if(this.owner.imageViewId != 0) {
					holder.icon = (ImageView)v.findViewById(owner.imageViewId);
				}
				v.setTag(holder);
			} else {
				holder = (FileViewHolder)v.getTag();
			}
			if(holder.label != null) {
				holder.label.setText(fe.name);
			}
			if(holder.icon != null) {
				holder.icon.setImageResource(fe.type == 1 ? owner.fileImageId : owner.folderImageId);
			}
		} catch(Exception e) {
			ErrorLogger.log("Ошибка при получении представления для элемента списка файлов", e);
		}
		return v;
	}
}
