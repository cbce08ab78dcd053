/*
 * Fetches a photo from a Picasso request and hands it to the UI thread. run blocks in
 * RequestCreator.get(), which Picasso does not allow on the main thread, and then posts a
 * PhotoShower carrying the bitmap to the activity's handler. Any failure shows the load-error
 * message through showMessageOnUi.
 */
package ru.calbeto.taxi.driver.activity;

import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.Logger;

class PhotoLoader implements Runnable {

	final ActivityImageWithComments activity;
	final com.squareup.picasso.RequestCreator photoSource;
	
	PhotoLoader(ActivityImageWithComments activity,
			com.squareup.picasso.RequestCreator photoSource) {
		super();
		this.activity = activity;
		this.photoSource = photoSource;
	}

	@Override
	public void run() {
		try {
			Bitmap photo = photoSource.get();
			activity.handler.post(new PhotoShower(this, photo));
		} catch (Exception e) {
			try {
				String message = activity.getString(R.string.error__load_photo_failure);
				activity.showMessageOnUi(message);
			} catch (Exception e2) {
				Logger.log(e2);
			}
		}	
	}
	
}
