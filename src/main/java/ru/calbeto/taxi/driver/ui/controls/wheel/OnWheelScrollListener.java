package ru.calbeto.taxi.driver.ui.controls.wheel;

/**
 * Told when the user starts scrolling a wheel.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheelView wheel);
}
