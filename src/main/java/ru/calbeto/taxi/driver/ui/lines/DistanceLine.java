/*
 * Text line built from a cost, a minute count and an optional tariff tier, with its captions taken
 * from StringResources ids.
 */
package ru.calbeto.taxi.driver.ui.lines;

import android.content.Context;

import ru.calbeto.taxi.driver.app.order.TariffTier;
import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.tablecache.StringResources;

/**
 * Paid waiting line: its cost, then the minutes times the tariff's step cost.
 */
public class DistanceLine extends TextLine {
	double cost;
	double minutes;
	TariffTier tariff;

	public DistanceLine(double cost, double minutes, TariffTier tariff) {
		super("");
		this.cost = cost;
		this.minutes = minutes;
		this.tariff = tariff;
	}

	@Override
	public String getText(Context context) {
		StringBuilder line = new StringBuilder();
		// The (int) cast truncates toward zero, so a cost of 12.9 shows as 12, followed by string
		// 60 as its unit.
		line.append(StringResources.get(context, (short) 75)).append(' ').append((int) cost)
				.append(StringResources.get(context, (short) 60));
		// Without a tariff only the cost part is shown; with one, the truncated minutes times the
		// formatted step cost follow in parentheses.
		if (tariff != null) {
			line.append(" (").append((int) minutes).append(StringResources.get(context, (short) 80)).append(" * ")
					.append(NumberUtils.formatNumber(tariff.getStepCost())).append(StringResources.get(context, (short) 60))
					.append(')');
		}
		return line.toString();
	}
}
