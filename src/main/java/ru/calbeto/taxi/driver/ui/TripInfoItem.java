/*
 * Builds the lines of a trip fare breakdown panel of view type 12 in the lines vector, in the
 * order the add methods are called. Most methods turn the amount into an int with intValue, which
 * drops fractions, and append string 60 after it. Across addPriceLine, addDetail and addStatus,
 * baseAdded ensures the base rate line (string 69) is added only once.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.app.taxometer.FareRule;
import ru.calbeto.taxi.driver.app.taxometer.OrderFareInfo;
import ru.calbeto.taxi.driver.app.order.Order;
import ru.calbeto.taxi.driver.app.order.TariffTier;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.ui.lines.DistanceLine;
import ru.calbeto.taxi.driver.ui.lines.FareDetailLine;
import ru.calbeto.taxi.driver.ui.lines.FareLine;
import ru.calbeto.taxi.driver.ui.lines.TextLine;
import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;

public class TripInfoItem extends CustomizableContentPanel {
	Vector lines;
	/**
	 * Shared guard: the first of addPriceLine, addDetail or addStatus to add the rate line sets
	 * it, and the others then skip their rate line.
	 */
	boolean baseAdded = false;

	public TripInfoItem(String label, Vector ruleEntries, Vector raEntries, Hashtable actions) {
		super(-1, (byte) 0, 0, "", null, "", actions, ruleEntries, 0, raEntries, false);
		viewType = 12;

		lines = new Vector();
	}

	public Vector getLines() {
		return lines;
	}

	public void addPriceLine(Context context, Double rate, double precision) {
		if (!baseAdded) {
			baseAdded = true;
			// Unlike addDetail and addStatus, the rate keeps the decimals that
			// NumberUtils.decimalDigits derives from precision instead of being truncated.
			addLabeledText(context, StringResources.get(context, (short) 69),
					TextFormat.formatDecimal(rate.doubleValue(), NumberUtils.decimalDigits(precision)));
		}
	}

	public void addTripDetails(Context context, Double distKm, Double distPrev, Double distCurrent, Double extraLen,
			Double extraUnits, TariffTier extraTariff, Double waitLen, Double waitUnits, TariffTier waitTariff,
			Double total) {
		// When the previous and current distances are equal and distKm is nonzero, one line with
		// the total replaces the breakdown.
		if (NumberUtils.isEqual(distPrev.doubleValue(), distCurrent.doubleValue())
				&& !NumberUtils.isZero(distKm.doubleValue())) {
			addLine(context, StringResources.get(context, (short) 73), total.intValue());
		} else {
			// Each part is listed only when its length is nonzero. The extra step cost is
			// concatenated as it is, while the wait step cost goes through formatNumber.
			if (!NumberUtils.isZero(extraLen.doubleValue())) {
				addLine(context, StringResources.get(context, (short) 74), extraLen.intValue());
				addText(context, "(" + extraUnits.intValue() + StringResources.get(context, (short) 80) + " * "
						+ extraTariff.getStepCost() + StringResources.get(context, (short) 60) + ")");
			}
			if (!NumberUtils.isZero(waitLen.doubleValue())) {
				addLine(context, StringResources.get(context, (short) 75), waitLen.intValue());
				addText(context,
						"(" + waitUnits.intValue() + StringResources.get(context, (short) 80) + " * "
								+ NumberUtils.formatNumber(waitTariff.getStepCost()) + StringResources.get(context, (short) 60)
								+ ")");
			}
		}
	}

	public void addText(Context context, String text) {
		addTextItem(text, 0);
	}

	void addLine(Context context, String label, int amount) {
		// For example, label "A" and amount 120 give "A 120" followed by string 60; 120.9 would
		// also give 120 through intValue.
		addTextLine(new TextLine(label + " " + amount + StringResources.get(context, (short) 60)));
	}

	public void addAmount(Context context, String label, Double amount) {
		// Appends ": " to the label, so the line reads "Label:  120" with the space that addLine
		// adds.
		addLine(context, label + ": ", amount.intValue());
	}

	public void addDetail(Context context, String main, boolean primary, Double fixed, Double distKm, Double rate) {
		// Fixed and distance lines come first only for a primary entry; the rate line follows once
		// per panel, after a blank line.
		if (primary) {
			addLine(context, StringResources.get(context, (short) 79), fixed.intValue());
			addLine(context, StringResources.get(context, (short) 71), distKm.intValue());
		}
		if (!baseAdded) {
			baseAdded = true;
			addText(context, " ");
			addLine(context, StringResources.get(context, (short) 69), rate.intValue());
		}
		// An empty main text adds nothing.
		if (!TextFormat.isEmptyString(main)) {
			addText(context, main);
		}
	}

	public void addOrderDetails(Context context, Order orderModel, OrderFareInfo fareCalc, Double totalDist,
			Double distPrev, Double distCurrent, TariffTier tariff, Double extraLen, Double extraUnits) {
		// Records that a DistanceLine was added, so a blank line closes the block.
		boolean newLine = false;
		addText(context, StringResources.get(context, (short) 72));

		// One line with extraUnits is enough only when the summary distance equals the total, the
		// total is nonzero and the extra length covers all of it.
		if (NumberUtils.isEqual(fareCalc.summary.distance, totalDist.doubleValue())
				&& !NumberUtils.isZero(totalDist.doubleValue())
				&& NumberUtils.isEqual(extraLen.doubleValue(), totalDist.doubleValue())) {
			addLine(context, StringResources.get(context, (short) 73), extraUnits.intValue());
		} else {
			if (!NumberUtils.isZero(distPrev.doubleValue())) {
				addTextLine(new DistanceLine(distPrev.doubleValue(), distCurrent.doubleValue(), tariff));
				newLine = true;
			}
			if (fareCalc.rules != null) {
				// A single rule gives one FareLine built from the summary. Several rules give one
				// FareDetailLine per rule that has activity. An empty rule list adds nothing.
				if (fareCalc.rules.size() == 1) {
					FareRule rule = (FareRule) fareCalc.rules.get(0);
					double ruleUnits = rule.calculateCost(orderModel);

					addTextLine(new FareLine(orderModel.tariffZonesCalculation, fareCalc.summary.price, fareCalc.summary.distance,
							fareCalc.summary.time, ruleUnits, orderModel.moneyStep.doubleValue()));
				} else {
					for (Enumeration rules = fareCalc.rules.elements(); rules.hasMoreElements();) {
						FareRule rule = (FareRule) rules.nextElement();
						double ruleUnits = rule.calculateCost(orderModel);
						if (rule.hasActivity()) {
							addTextLine(new FareDetailLine(orderModel.getZoneName(rule.code), orderModel.tariffZonesCalculation, orderModel.timeStep
									.doubleValue(), orderModel.timeMode, orderModel.distanceStep
									.doubleValue(), orderModel.distanceMode, rule.distance,
									rule.minutes, rule.idle, ruleUnits,
									NumberUtils.decimalDigits(orderModel.moneyStep.doubleValue())));
						}
					}
				}
			}
		}
		if (newLine) {
			addText(context, " ");
		}
	}

	public void addNotice(Context context, boolean hasGPS) {
		// Writes to lines directly; the effect is the same as addTextLine.
		if (hasGPS)
			lines.add(new TextLine(StringResources.get(context, (short) 70)));
	}

	public void addStatus(Context context, boolean hasGPS, String main, boolean primary, Double fixed, Double distKm,
			Double rate) {
		// With GPS this follows addDetail but labels the fixed amount with string 70. Without GPS
		// only the one-time base line is added, and it carries the fixed amount rather than the
		// rate.
		if (hasGPS) {
			if (primary) {
				addLine(context, StringResources.get(context, (short) 70), fixed.intValue());
				addLine(context, StringResources.get(context, (short) 71), distKm.intValue());
			}
			if (!baseAdded) {
				baseAdded = true;
				addText(context, " ");
				addLine(context, StringResources.get(context, (short) 69), rate.intValue());
			}
			if (!TextFormat.isEmptyString(main)) {
				addText(context, main);
			}
		} else {
			if (!baseAdded) {
				baseAdded = true;
				addText(context, " ");
				addText(context, StringResources.get(context, (short) 69) + " " + fixed.intValue()
						+ StringResources.get(context, (short) 60));
			}
		}
	}

	public void addTextItem(String text, int style) {
		this.lines.add(new TextLine(text, style));
	}

	void addTextLine(TextLine item) {
		lines.add(item);
	}

	public void addMarkedLine(Context context, String label, Double cost) {
		addLine(context, "(*)" + label + ": ", cost.intValue());
	}

	public void addMarkedFee(Context context, String label, Double cost) {
		// All three marked variants produce the same "(*)label: n" line.
		addLine(context, "(*)" + label + ": ", cost.intValue());
	}

	public void addMarkedTotal(Context context, String label, Double total) {
		addLine(context, "(*)" + label + ": ", total.intValue());
	}

	public void addNamedAmount(Context context, String label, Double total) {
		addLine(context, label + ": ", total.intValue());
	}

	void addLabeledText(Context context, String label, String value) {
		// The value string is used as given, with no truncation, so it can keep decimals.
		addTextLine(new TextLine(label + " " + value + StringResources.get(context, (short) 60)));
	}

}
