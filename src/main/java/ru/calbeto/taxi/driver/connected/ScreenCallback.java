package ru.calbeto.taxi.driver.connected;

import java.util.Vector;

import ru.calbeto.taxi.driver.tablecache.OptionGroup;

/**
 * Callbacks from the zone grid to the screen that hosts it.
 */
public interface ScreenCallback {

	void refresh();
	void requestZones();
	void selectZone(String zoneId, int action);
	OptionGroup getZones();
	Vector getCellValues();
}
