package ru.calbeto.taxi.driver.ui.controls;

/**
 * Gets what the driver does on a counter: an option (command code and number) and the UI state.
 */
public interface ListControl {
    void onStateChanged(byte code, int number);

    void onTick(int state);
}
