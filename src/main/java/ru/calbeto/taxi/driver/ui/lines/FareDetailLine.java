/*
 * Builds one zone's summary text from raw meters and milliseconds. It shows the cost with the
 * given digit count, then distance and time, each converted and rounded by NumberUtils.round with
 * its own step and mode.
 */
package ru.calbeto.taxi.driver.ui.lines;

import android.content.Context;

import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.tablecache.StringResources;

/**
 * Zone taxometer line of one of several zones: zone name, its cost and its km, minutes and idle
 * minutes, each rounded to the order's step and mode.
 */
public class FareDetailLine extends TextLine {
	String zoneName;
	String tariff;
	double timeStep;
	byte timeMode;
	double distanceStep;
	byte distanceMode;
	double distanceMeters;
	double timeMs;
	double idleMs;
	double cost;
	int digits;

	public FareDetailLine(String zoneName, String tariff, double timeStep, byte timeMode, double distanceStep,
						  byte distanceMode, double distanceMeters, double timeMs, double idleMs, double cost, int digits) {
		super(zoneName);
		this.zoneName = zoneName;
		this.tariff = tariff;
		this.timeStep = timeStep;
		this.timeMode = timeMode;
		this.distanceStep = distanceStep;
		this.distanceMode = distanceMode;
		this.distanceMeters = distanceMeters;
		this.timeMs = timeMs;
		this.idleMs = idleMs;
		this.cost = cost;
		this.digits = digits;
	}

	@Override
	public String getText(Context context) {
		StringBuilder line = new StringBuilder();
		// Distance is meters / 1000 and time is ms / 60000, each rounded before one decimal is
		// printed; for example 2500 m gives 2.5 and 90000 ms gives 1.5 before rounding.
		line.append(zoneName).append(": ").append(TextFormat.formatDecimal(cost, digits))
				.append(StringResources.get(context, (short) 60)).append(" (")
				.append(TextFormat.formatDecimal(NumberUtils.round(distanceMeters / 1000, distanceStep, distanceMode), 1))
				.append(StringResources.get(context, (short) 68)).append(" + ")
				.append(TextFormat.formatDecimal(NumberUtils.round(timeMs / 60000, timeStep, timeMode), 1))
				.append(StringResources.get(context, (short) 80));
		// Idle time is added only when positive, and it is rounded with the time step and mode
		// rather than a step of its own.
		if (idleMs > 0) {
			line.append(", ").append(StringResources.get(context, (short) 150)).append(' ')
					.append(TextFormat.formatDecimal(NumberUtils.round(idleMs / 60000, timeStep, timeMode), 1))
					.append(StringResources.get(context, (short) 80));
		}
		// The closing parenthesis comes after the optional idle part, so both forms end inside one
		// pair.
		return line.append(')').toString();
	}
}
