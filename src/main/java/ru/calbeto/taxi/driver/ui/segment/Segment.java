package ru.calbeto.taxi.driver.ui.segment;

import ru.calbeto.taxi.driver.ServerConfig;

/**
 * One piece of a taxometer trip priced in one way: 1 time, 2 distance, 3 idle, 4 manual,
 * 5 fixed. It starts when it is created.
 */
public abstract class Segment {
	public long startTime;
	public long endTime;
	public boolean coordsInvalid;
	public String speedText;
	public double speed;
	/** Distance driven in the segment, km. */
	public double distance;
	public double price;
	public int interval;

	Segment(double price, int interval) {
		this.price = price;
		this.interval = interval;
		startTime = endTime = ServerConfig.getInstance().getCurrentTime();
	}

	public abstract byte getType();

	/**
	 * Milliseconds for the time kinds, metres for distance.
	 */
	public long getValue() {
		return endTime - startTime;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}
}
