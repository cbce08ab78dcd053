/*
 * Copies a comment field's text into the adapter's item list when the field loses focus. The
 * view's id serves as the item index, as set by CommentsAdapter.getView, and ids at or beyond the
 * item count are ignored.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

import ru.calbeto.taxi.driver.AppConfig;

class CommentFocusListener implements View.OnFocusChangeListener {

	final CommentsAdapter adapter;
	final Map item;
	
	CommentFocusListener(CommentsAdapter adapter, Map item) {
		super();
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			EditText et = (EditText)v;
			int ind = v.getId();
			if (ind >= adapter.items.size()) {
				return;
			}								
			if (AppConfig.isDebug()) {
				String oldText = (String)item.get("comment");
				String newText = et.getText().toString();
			}
			((Map)adapter.items.get(ind)).put("comment", et.getText().toString());
		}
	}

}
