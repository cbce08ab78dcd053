/*
 * Prices one metered quantity (minutes, idle minutes or kilometres) in whole or fractional steps,
 * depending on the order's interval mode, and formats a tariff segment as display text.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import android.content.Context;

import ru.calbeto.taxi.driver.app.order.Order;
import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;

public final class FareCalculator {
	public static double calculateSegment(Order order, double distance, double cost,
								   int step, int freeUnits, double roundingStep, byte roundingMode) {
		double result = 0.0;
		if (distance > 0) {
			double stepSize = step;
			// Part of the amount beyond the last whole step
			double frac = distance - step * Double.valueOf(distance / stepSize).intValue();
			// With frac 1.5, calcTypeNormal rounds 7.5 up to 8 (4 steps), and calcTypeDefault
			// rounds it down to 6 (3 steps). Under calcTypeIdle, the ratio stays fractional (3.75)
			// before NumberUtils.round applies.
			if (order.intervalMode == Order.calcTypeNormal) {
				if (frac > 0) {
					distance = distance - frac + stepSize;
				}
			} else if (order.intervalMode == Order.calcTypeDefault && frac > 0) {
				distance -= frac;
			}
			result = cost * NumberUtils.round(order.intervalMode != Order.calcTypeIdle
					? Double.valueOf(distance / stepSize).intValue()
					: distance / stepSize, roundingStep, roundingMode);
		}
		return result;
	}

	public static String formatSegment(Context context, String costTypeS, String desc,
									   double cost, int step, int free) {
		// A zero cost yields an empty string. Otherwise the text is an optional free-allowance
		// phrase, then the cost to 2 digits, costTypeS, "/", the step (omitted when it is 1) and
		// desc.
		if (cost == 0.0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();

		if (free != 0) {
			builder.append("первые");
			builder.append(" ");
			builder.append(free);
			builder.append(desc);
			builder.append(" ");
			builder.append("-");
			builder.append(" ");
			builder.append("бесплатно, далее ");
		}
		builder.append(TextFormat.formatFixedDigits(cost, 2));
		builder.append(costTypeS);
		if (step == 1) {
			builder.append("/");
		} else {
			builder.append("/");
			builder.append(step);
		}
		builder.append(desc);
		return builder.toString();
	}
}
