/*
 * Time-priced taxometer segment, type 1, valued in elapsed milliseconds by Segment.
 */
package ru.calbeto.taxi.driver.ui.segment;

public class TimeSegment extends Segment {
	public TimeSegment(double price, int interval) {
		super(price, interval);
	}

	public byte getType() {
		return 1;
	}
}
