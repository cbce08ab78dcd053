/*
 * Holds the data of one fare entry shown in a panel of view type 10: the fare parts, a discount, a
 * zone range, a label, a trip duration and an optional location. Each group has its own setter
 * that also sets a flag saying the group was filled, and getters read the values back. getTotal
 * needs setFare to have been called first with non-null values.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Hashtable;

import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.NumberUtils;

public class FareItem extends CustomizableContentPanel {
	/**
	 * All null until setFare or setDiscount runs; hasFare tells whether setFare was called.
	 */
	Double baseFare, extraFare, discount;
	boolean hasFare = false;
	Double zoneRate, zoneStart, zoneEnd;
	boolean hasZone = false;
	String labelText;
	boolean hasLabel = false;
	int labelCode;
	byte labelKind;
	Double labelAmount;
	/**
	 * Plain double, so it reads 0.0 until setDuration is called.
	 */
	double duration;

	public FareItem(String label, Hashtable content) {
		super(false, -1, label, null, null, 0, null, content, "", 0, (short) 88,
				ServerConfig.getInstance().fareTableHash, (short) 0, 0, false, false, (byte) 0);
		viewType = 10;
	}

	public Double getTotal() {
		// Unboxes both parts, so it throws NullPointerException if setFare was never called or got
		// a null; for example, base 100.0 and extra 25.5 give 125.5.
		return Double.valueOf(baseFare.doubleValue() + extraFare.doubleValue());
	}
	
	public Double getExtraFare() {
		return extraFare;
	}

	public boolean isHasFare() {
		return hasFare;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	private double lat;
	private double lon;
	private boolean hasLocation;

	public boolean isHasLocation() {
		return hasLocation;
	}

	public Double getZoneRate() {
		return zoneRate;
	}

	public Double getZoneStart() {
		return zoneStart;
	}

	public Double getZoneEnd() {
		return zoneEnd;
	}

	public boolean isHasZone() {
		return hasZone;
	}

	public boolean isHasLabel() {
		return hasLabel;
	}

	public String getLabel() {
		return labelText;
	}

	public int getLabelCode() {
		return labelCode;
	}

	public byte getLabelKind() {
		return labelKind;
	}

	public Double getDiscount() {
		// Both an unset discount and one set to null fall back to AppConfig.DEFAULT_VALUE.
		return discount == null ? AppConfig.DEFAULT_VALUE : discount;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setLocation(double latitude, double longitude) {
		// Only the latitude decides the flag: a point with latitude 0 and a nonzero longitude
		// counts as having no location, though both values are still stored.
		hasLocation = !NumberUtils.isZero(latitude);
		lat = latitude;
		lon = longitude;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public void setFare(Double baseFare, Double extraFare) {
		// The flag is raised even when the arguments are null, so hasFare does not guarantee
		// getTotal will succeed.
		hasFare = true;
		this.baseFare = baseFare;
		this.extraFare = extraFare;
	}

	public void setZone(Double rate, Double start, Double end) {
		hasZone = true;
		zoneRate = rate;
		zoneStart = start;
		zoneEnd = end;
	}

	public void setLabel(String text, Double amount, byte kind, int code) {
		hasLabel = true;
		labelText = text;
		labelAmount = amount;
		labelKind = kind;
		labelCode = code;
	}

	public double getDuration() {
		return duration;
	}
}
