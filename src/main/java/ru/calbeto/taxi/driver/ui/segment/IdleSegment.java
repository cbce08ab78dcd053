/*
 * Idle taxometer segment, type 3, valued in elapsed milliseconds by Segment.
 */
package ru.calbeto.taxi.driver.ui.segment;

public class IdleSegment extends Segment {
	public IdleSegment(double price, int interval) {
		super(price, interval);
	}

	public byte getType() {
		return 3;
	}
}
