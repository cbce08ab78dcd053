/*
 * Runs on the activity's handler with a loaded bitmap. It replaces the photo of the entry marked
 * by the adapter's selectedIndex, or appends a new entry with an empty comment when none is
 * marked. Errors show a toast.
 */
package ru.calbeto.taxi.driver.activity;

import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

class PhotoShower implements Runnable {
	
	final PhotoLoader loader;
	final Bitmap bitmap;
	
	PhotoShower(PhotoLoader loader, Bitmap bitmap) {
		super();
		this.loader = loader;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		try {
			if (loader.activity.commentsAdapter.selectedIndex >= 0) {
				loader.activity.commentsAdapter.setSelectedPhoto(bitmap);
			} else {
				loader.activity.commentsAdapter.addItem(bitmap, "");
			}
		} catch (Exception e) {
			loader.activity.showToast(loader.activity.getString(R.string.error__load_photo_failure));
		}
	}
	
}
