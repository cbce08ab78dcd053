package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

/**
 * Snapshot of the zone taxometer for the trip info: every zone's FareRule and the live result.
 */
public class OrderFareInfo {
	public Vector rules;
	public OrderInfo summary;

	public OrderFareInfo(Vector rules, OrderInfo summary) {
		this.rules = rules;
		this.summary = summary;
	}
}
