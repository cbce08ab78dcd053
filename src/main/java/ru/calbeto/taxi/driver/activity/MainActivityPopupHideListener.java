/*
 * Hides the main activity's popup layer once the attached animation ends, logging any failure.
 * Start and repeat events do nothing.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.view.animation.Animation;

import ru.calbeto.taxi.driver.media.Logger;

class MainActivityPopupHideListener implements Animation.AnimationListener {
	final MainActivity activity;

	MainActivityPopupHideListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		try {
			// Setting GONE only at the end keeps the layer visible while the animation plays.
			activity.popupLayer.setVisibility(View.GONE);
		} catch(Exception e) {
			Logger.log(e);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
