/*
 * Sorts tariff zones by polygon area, smallest first, so nested zones come before the zones around
 * them.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Comparator;
import java.util.Vector;

import ru.calbeto.utils.geo.LatLon;

/**
 * Orders zones so that where polygons overlap the smaller (more specific) zone is found first.
 */
class ZoneComparator implements Comparator<ZoneEntry> {
	final TaxometerController controller;

	ZoneComparator(TaxometerController controller) {
		this.controller = controller;
	}

	public int compare(ZoneEntry first, ZoneEntry second) {
		return Double.compare(area(first.info.points), area(second.info.points));
	}

	/**
	 * This is the shoelace formula with longitude as x and latitude as y, in square degrees, and
	 * the last point wraps to the first; for example, the triangle (0,0),(2,0),(0,2) sums to 4 and
	 * gives 2.
	 */
	static double area(Vector points) {
		double sum = 0;
		for (int i = 0; i < points.size(); i++) {
			LatLon a = (LatLon) points.elementAt(i);
			LatLon b = (LatLon) points.elementAt((i + 1) % points.size());
			sum += a.longitude * b.latitude - b.longitude * a.latitude;
		}
		return Math.abs(sum) / 2;
	}
}
