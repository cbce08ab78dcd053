package ru.calbeto.taxi.driver.ui.segment;

/**
 * A fixed span of free minutes; the controller ends it at pauseStartTime.
 */
public class FixedSegment extends Segment {
	public int minutes;

	public FixedSegment(int minutes) {
		super(0, 0);
		this.minutes = minutes;
	}

	public byte getType() {
		return 5;
	}
}
