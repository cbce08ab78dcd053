/*
 * Taxometer segment of type 2 whose value is its distance in metres; it also keeps the last
 * position the caller set.
 */
package ru.calbeto.taxi.driver.ui.segment;

public class DistanceSegment extends Segment {
	public Double lastLatitude;
	public Double lastLongitude;

	public DistanceSegment(double price, int interval) {
		super(price, interval);
	}

	public byte getType() {
		return 2;
	}

	public long getValue() {
		// distance is in kilometres, so 1.2345 km gives 1235 m.
		return Math.round(distance * 1000);
	}

	public void setLastPosition(Double latitude, Double longitude) {
		lastLatitude = latitude;
		lastLongitude = longitude;
	}
}
