package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.taxi.driver.ui.segment.Segment;

/**
 * Live result of the zone taxometer: the current zone's name and tariff, the running segment,
 * the pricing type (isTaxometer: 0 time and distance, 1 distance, 2 time) and the totals.
 */
public class OrderInfo {
	public String zoneName;
	public Segment pricingMode;
	public byte priceType;
	public TaxometerResult tariff;
	/** Km of all zones, each rounded to its intervals. */
	public double zonesDistance;
	/** Fee with charges and waiting, not below the minimal price. */
	public double total;
	/** Fee with charges, not below the minimal price. */
	public double price;
	/** Km, rounded to the distance step. */
	public double distance;
	/** Minutes of time pricing, rounded to the time step. */
	public double time;
	/** Idle minutes, rounded to the time step. */
	public double idleTime;
	/** Money step, sets the decimals shown. */
	public Double moneyStep;

	public OrderInfo(String zoneName, Segment segment, byte isTaxometer, TaxometerResult tariff,
					 double zonesDistance, double total, double price, double distance, double time,
					 double idleTime, Double moneyStep) {
		this.zoneName = zoneName;
		this.pricingMode = segment;
		this.priceType = isTaxometer;
		this.tariff = tariff;
		this.zonesDistance = zonesDistance;
		this.total = total;
		this.price = price;
		this.distance = distance;
		this.time = time;
		this.idleTime = idleTime;
		this.moneyStep = moneyStep;
	}
}
