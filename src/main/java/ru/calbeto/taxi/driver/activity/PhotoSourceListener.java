/*
 * Handles the choice in the photo source dialog: item 0 starts the camera and item 1 the gallery
 * picker through ImageUtils, each with its own request code. A click on the negative button
 * returns without cancelling the dialog, while every other click cancels it first.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.ImageUtils;

class PhotoSourceListener implements DialogInterface.OnClickListener {
	final ActivityImageWithComments activity;
	
	PhotoSourceListener(ActivityImageWithComments activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			return;
		}
		
		dialog.cancel();
		try {
			// 65282 and 65283 are the request codes for camera and gallery
			switch (which) {
			case 0: {
				ImageUtils.takePhoto(activity.instance, 65282, activity.instance);
				break;
			}
			
			case 1: {
				ImageUtils.pickFromGallery(activity.instance, 65283);
				break;
			}
			}
		} catch (Exception e) {
			// Failures are logged with the message that matches the chosen source; a failure with
			// any other which value returns without logging.
			int messageId;
			switch (which) {
			case 0: {
				messageId = R.string.error__get_image_from_camera;
				break;
			}
			case 1: {
				messageId = R.string.error__get_image_from_gallery;
				break;
			}
			default: {
				return;
			}
			}
			ErrorLogger.log(activity.getString(messageId), e);
		}
	}
	
}
