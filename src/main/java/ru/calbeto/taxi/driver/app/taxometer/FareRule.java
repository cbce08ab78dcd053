package ru.calbeto.taxi.driver.app.taxometer;

import android.content.Context;

import ru.calbeto.taxi.driver.app.order.Order;
import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

/**
 * One zone's accumulated distance and times, priced with the rates of its TaxometerResult.
 */
public class FareRule {
    public String code;
    public double distance;
    public double minutes;
    public double idle;
    public TaxometerResult params;

    public FareRule(String zoneName,
                    double dist, double travelTimeMs, double idleTimeMs,
                    TaxometerResult r) {
        this.code = zoneName;
        this.distance = dist;
        this.minutes = travelTimeMs;
        this.idle = idleTimeMs;
        this.params = r;
    }

    /**
     * Sum of three segments: travel minutes beyond freeMinutes, all idle minutes, and km beyond
     * freeKm. E.g. 600000 ms with 3 free minutes charges 7 minutes. If the free allowance exceeds
     * usage, the amount is not positive and calculateSegment prices it at 0. order.timeStep and
     * order.distanceStep are unboxed, so they must be non-null.
     */
    public double calculateCost(Order order) {
        return FareCalculator.calculateSegment(
                order,
                (minutes / 60000) - params.minutesFrom,
                params.getMinutePrice(),
                params.minuteInterval,
                params.minutesFrom,
                order.timeStep.doubleValue(),
                order.timeMode) +
                FareCalculator.calculateSegment(
                order,
                idle / 60000,
                params.getIdlePrice(),
                params.idleInterval,
                0,
                order.timeStep.doubleValue(),
                order.timeMode)
                +
                FareCalculator.calculateSegment(
                order,
                (distance / 1000) - params.distanceFrom,
                params.getDistancePrice(),
                params.distanceInterval,
                params.distanceFrom,
                order.distanceStep.doubleValue(),
                order.distanceMode);
    }

    public boolean hasActivity() {
        // Times of 5 s or less do not count as activity; any positive distance does.
        return idle > 5000 || minutes > 5000 || distance > 0;
    }

    public String describe(Context context, double timeStep, int timeMode, double distanceStep, int distanceMode) {
        StringBuilder ruleStrBld = new StringBuilder();
        boolean km = false;
        // The check uses whole kilometres, but the text shows fractional km to one decimal.
        if (!NumberUtils.isZero(Double.valueOf(distance / 1000).intValue())) {
            ruleStrBld.append(TextFormat.formatDecimal(NumberUtils.round(distance / 1000, distanceStep, distanceMode),
                    1) + context.getString(R.string.km_short));
            km = true;
        }

        if (!NumberUtils.isZero(minutes / 60000)) {
            if (km) ruleStrBld.append("+");
            ruleStrBld.append(TextFormat.formatDecimal(NumberUtils.round(minutes / 60000,
                    timeStep, timeMode), 1)
                    + context.getString(R.string.minute_short));
            // From here km only means something was appended, so later parts get a separator.
            km = true;
        }

        // Idle time is priced with timeStep and timeMode, like travel time. It gets the idle label
        // only after an earlier part.
        if (!NumberUtils.isZero(idle / 60000)) {
            if (km) {
                ruleStrBld.append(",");
                ruleStrBld.append(context.getString(R.string.idle_short));
            }
            ruleStrBld.append(TextFormat.formatDecimal(NumberUtils.round(idle / 60000,
                    timeStep, timeMode), 1)
                    + context.getString(R.string.minute_short));
        }

        return ruleStrBld.toString();
    }
}
