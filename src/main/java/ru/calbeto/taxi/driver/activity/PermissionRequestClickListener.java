/*
 * Dialog button handler that requests the given runtime permissions through ActivityCompat, using
 * the given request code.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionRequestClickListener implements DialogInterface.OnClickListener {
	final boolean dismissOnClick;
	final String[] permissions;
	final int requestCode;
	final ActivityBase activity;
	
	PermissionRequestClickListener(ActivityBase activity, boolean dismissOnClick, String[] permissions, int requestCode) {
		this.activity = activity;
		this.dismissOnClick = dismissOnClick;
		this.permissions = permissions;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismisses the dialog here only when dismissOnClick is false; when it is true, this
		// handler leaves the dialog as it is.
		if (!this.dismissOnClick) dialog.dismiss();
		ActivityCompat.requestPermissions(activity.getActivity(), permissions, requestCode);
	}
}
