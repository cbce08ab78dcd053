/*
 * Lets the user browse folders and pick a file or, in folders-only mode, a folder, and returns the
 * chosen path to the caller. onCreate reads the start folder, the folders-only flag and the layout
 * and view ids from the launching intent's extras, builds a FileListAdapter and loads the start
 * folder into it. Each click goes through onItemClick, which browses into a folder, asks for
 * confirmation, or finishes with the path under the "result" extra.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.FileUtils;

public class ActivitySelectFile extends ListActivity implements
		AdapterView.OnItemClickListener {
	FileListAdapter adapter;
	/**
	 * Replaced in onCreate by the "start_folder" extra or, when that key is absent, by
	 * FileUtils.getDefaultFolder().
	 */
	String startFolder = "";
	/**
	 * Stays false unless the intent carries "show_folders_only".
	 */
	boolean foldersOnly;
	/**
	 * Read from the intent extras; Bundle.getInt yields 0 for any of these keys that is absent.
	 */
	int imageViewId, folderImageId, fileImageId, textViewId;
	int layoutId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure here, including an intent with no extras at all, is only logged, and the
		// screen is left without a loaded list.
		try {
			super.onCreate(savedInstanceState);
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey("start_folder"))
				startFolder = extras.getString("start_folder");
			else
				startFolder = FileUtils.getDefaultFolder();
			if (extras.containsKey("show_folders_only"))
				foldersOnly = extras.getBoolean("show_folders_only");

			layoutId = extras.getInt("list_layout");
			imageViewId = extras.getInt("list_id_image_view");
			folderImageId = extras.getInt("list_id_image_folder");
			fileImageId = extras.getInt("list_id_image_file");
			textViewId = extras.getInt("list_id_text_view");

			adapter = new FileListAdapter(this, this, layoutId,
					startFolder);
			setListAdapter(adapter);
			adapter.loadDirectory(startFolder);
			getListView().setOnItemClickListener(this);
		} catch (Exception e) {
			ErrorLogger.log("Ошибка при отображении окна со списком файлов", e);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		FileListItem item = (FileListItem) adapter.getItem(position);
		// type 2 is a folder
		if (!item.name.equalsIgnoreCase("..") && foldersOnly
				&& item.type == 2) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage("Вы хотите выбрать \"" + item.name + "\"?");
			dlgAlert.setCancelable(false);
			dlgAlert.setPositiveButton("Выбрать",
					new FileConfirmSelectListener(this, item));
			dlgAlert.setNeutralButton("Отмена", new FileSelectCancelListener(this));
			dlgAlert.setNegativeButton("Открыть",
					new FileOpenListener(this, item));
			dlgAlert.show();
		} else {
			// Otherwise folders, ".." included, are browsed into. A file returns its path only
			// when files are selectable; in folders-only mode a click on a file does nothing.
			if (item.type == 2) {
				adapter.loadDirectory(item.path);
			} else if (!foldersOnly) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", item.path);
				resultIntent.putExtras(bundle);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();

			}
		}
	}
}
