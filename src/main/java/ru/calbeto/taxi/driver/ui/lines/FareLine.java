/*
 * Formats one line from values that are already converted: an optional tariff prefix, the cost,
 * then distance and time with one decimal each.
 */
package ru.calbeto.taxi.driver.ui.lines;

import android.content.Context;

import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.tablecache.StringResources;

/**
 * Zone taxometer line with one zone: tariff text, the taxometer cost, and the km and minutes it
 * covers.
 */
public class FareLine extends TextLine {
	String tariff;
	double price;
	double distance;
	double time;
	double cost;
	double moneyStep;

	public FareLine(String tariff, double price, double distance, double time, double cost, double moneyStep) {
		super(tariff);
		this.tariff = tariff;
		this.price = price;
		this.distance = distance;
		this.time = time;
		this.cost = cost;
		this.moneyStep = moneyStep;
	}

	@Override
	public String getText(Context context) {
		StringBuilder line = new StringBuilder();
		// A tariff that TextFormat.isEmptyString reports empty drops the "name: " prefix, so the
		// line starts with the cost.
		if (!TextFormat.isEmptyString(tariff)) {
			line.append(tariff).append(": ");
		}
		// The cost's decimal count comes from moneyStep through NumberUtils.decimalDigits, so cost
		// digits follow the money step while distance and time always get one decimal.
		line.append(TextFormat.formatDecimal(cost, NumberUtils.decimalDigits(moneyStep)))
				.append(StringResources.get(context, (short) 60)).append(" (")
				.append(TextFormat.formatDecimal(distance, 1)).append(StringResources.get(context, (short) 68)).append(" + ")
				.append(TextFormat.formatDecimal(time, 1)).append(StringResources.get(context, (short) 80)).append(')');
		return line.toString();
	}
}
