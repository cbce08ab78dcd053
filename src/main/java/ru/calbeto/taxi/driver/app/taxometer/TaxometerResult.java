package ru.calbeto.taxi.driver.app.taxometer;

/**
 * Tariff values of one zone (or of the order's default zone): price per time interval (minutes)
 * after minutesFrom free minutes, price per distance interval (km) after distanceFrom free km,
 * the speeds (km/h) and delays (s) of automatic switching, and price per idle interval.
 */
public class TaxometerResult {
	double minutePrice;
	public int minuteInterval;
	public int minutesFrom;
	double distancePrice;
	public int distanceInterval;
	public int distanceFrom;
	public int waitSpeed;
	public int driveSpeed;
	public int waitDelay;
	public int driveDelay;
	double idlePrice;
	public int idleInterval;

	public TaxometerResult(double minutePrice, int minuteInterval, int minutesFrom,
						   double distancePrice, int distanceInterval, int distanceFrom,
						   int waitSpeed, int driveSpeed, int waitDelay, int driveDelay,
						   double idlePrice, int idleInterval) {
		this.minutePrice = minutePrice;
		this.minuteInterval = minuteInterval;
		this.minutesFrom = minutesFrom;
		this.distancePrice = distancePrice;
		this.distanceInterval = distanceInterval;
		this.distanceFrom = distanceFrom;
		this.waitSpeed = waitSpeed;
		this.driveSpeed = driveSpeed;
		this.waitDelay = waitDelay;
		this.driveDelay = driveDelay;
		this.idlePrice = idlePrice;
		this.idleInterval = idleInterval;
	}

	public double getMinutePrice() {
		return minutePrice;
	}

	public double getDistancePrice() {
		return distancePrice;
	}

	public double getIdlePrice() {
		return idlePrice;
	}
}
