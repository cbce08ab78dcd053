package ru.calbeto.taxi.driver.ui.segment;

/**
 * Time set by hand: the segment counts the given minutes.
 */
public class ManualSegment extends Segment {
	public int minutes;

	public ManualSegment(int minutes) {
		super(0, 0);
		this.minutes = minutes;
	}

	public byte getType() {
		return 4;
	}

	public long getValue() {
		return minutes * 60000L;
	}
}
