/*
 * Holds one timed track leg between two coordinates and derives its length and average speed using
 * GeoUtils.distance.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.utils.geo.GeoUtils;

class TrackSegment {
	final TaxometerController controller;
	public long startTime;
	public long endTime;
	public double startLon;
	public double startLat;
	public double endLon;
	public double endLat;

	public TrackSegment(final TaxometerController controller, long start1, long finish,
						double lon1, double lat1, double lon2, double lat2) {
		super();
		this.controller = controller;
		startTime = start1;
		endTime = finish;
		startLon = lon1;
		startLat = lat1;
		endLon = lon2;
		endLat = lat2;
	}

	public double averageSpeed() {
		long time = endTime - startTime;
		// A zero-length interval returns 0 instead of dividing by zero. The speed is distance
		// units per time unit of the stored timestamps.
		if (time == 0) {
			return 0;
		}
		return GeoUtils.distance(endLon, endLat, startLon, startLat) / time;
	}

	public double distance() {
		return GeoUtils.distance(endLon, endLat, startLon, startLat);
	}
}
