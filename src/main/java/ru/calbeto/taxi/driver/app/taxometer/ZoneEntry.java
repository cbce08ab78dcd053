package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.taxi.driver.app.order.Route;

/**
 * A tariff zone with a polygon, as searched for the zone of a GPS fix.
 */
class ZoneEntry {
	final TaxometerController controller;
	public Route info;
	public Object shape;

	ZoneEntry(TaxometerController controller) {
		this.controller = controller;
	}
}
