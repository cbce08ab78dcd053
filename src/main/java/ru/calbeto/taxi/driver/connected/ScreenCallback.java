package ru.calbeto.taxi.driver.connected;

import java.util.Vector;

import ru.calbeto.taxi.driver.tablecache.OptionGroup;

/**
 * Callbacks from popups to the screen that hosts them.
 */
public interface ScreenCallback {

	void refresh();
	void onDismiss();
	void handleSign(String orderId, int answer);
	OptionGroup getSession();
	Vector getCellValues();
}
