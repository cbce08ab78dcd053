/*
 * Hides the soft keyboard as soon as a wheel control starts scrolling, using the activity's input
 * method service.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import ru.calbeto.taxi.driver.ui.controls.wheel.AbstractWheelView;
import ru.calbeto.taxi.driver.ui.controls.wheel.OnWheelScrollListener;

class WheelScrollListener implements OnWheelScrollListener {
	final SeviceDeskActivity activity;
	
	WheelScrollListener(SeviceDeskActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The keyboard opened with the screen is hidden while the driver picks a category.
	 */
	@Override
	public void onScrollingStarted(AbstractWheelView wheel) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The wheel's window token picks the window whose keyboard closes; flags of 0 set no
		// restriction such as HIDE_IMPLICIT_ONLY.
		imm.hideSoftInputFromWindow(wheel.getWindowToken(), 0);
	}
}
