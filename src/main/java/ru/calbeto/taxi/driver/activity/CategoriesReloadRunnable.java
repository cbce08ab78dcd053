/*
 * Runnable that reloads the service desk activity's categories, logging any exception instead of
 * letting it escape run().
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.media.Logger;

class CategoriesReloadRunnable implements Runnable {
	final SeviceDeskActivity activity;

	CategoriesReloadRunnable(SeviceDeskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.loadCategories();
		} catch(Exception e) {
			Logger.log(e);
		}
	}
}
