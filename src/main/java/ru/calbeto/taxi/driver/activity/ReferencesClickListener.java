package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ReferencesClickListener implements OnClickListener {
	final ActivityReferences refs;

	ReferencesClickListener(ActivityReferences refs) {
		this.refs = refs;
	}

	/**
	 * Every click, whatever the view, opens the contact selector.
	 */
	@Override
	public void onClick(View view) {
		refs.openContactSelector();
	}
}
