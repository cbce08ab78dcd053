/*
 * Turns successive coordinates into a speed, as GeoUtils.distance per hour, and keeps a short
 * moving average of it in static state shared by all callers. computeSpeed remembers the previous
 * point and carries forward the time of calls it could not measure. addSpeedSample averages the
 * latest samples, and reset clears them.
 */
package ru.calbeto.location;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.utils.geo.GeoUtils;

public class SpeedCalculator {
    static final Double ZERO = AppConfig.DOUBLE_ZERO;
    public static int maxSamples = 3;
    public static double minStepKm = 0.01;
    private static Double lastLat = ZERO;
    private static Double lastLng = ZERO;
    public static Double maxSpeed = ZERO;
    public static Double averageSpeed = ZERO;
    public static Double lastSpeed = ZERO;
    static double earthRadiusKm = 6371.01;
    public static Vector speedSamples = new Vector();

    static long deltaEvents;

    /**
     * Rescales the fractional part by 0.6: 55.5 gives 55 + 0.5 * 0.6 = 55.3, and -55.5 floors to
     * -56 and gives -55.7.
     */
    public static final Double convertCoordinate(Double coordinate) {
        double trunc = Math.floor(coordinate);
        return trunc + (coordinate - trunc) * 60 / 100;
    }

    /**
     * An average of exactly zero, of either sign, comes back as plain 0.
     */
    public static final double getAverageSpeed() {
        if (Math.abs(averageSpeed) < Double.MIN_VALUE) return 0;
        return averageSpeed;
    }

    /**
     * maxSpeed and the lastLat/lastLng reference point survive a reset, so the next computeSpeed
     * still measures from the earlier point.
     */
    public static void reset() {
        averageSpeed = ZERO;
        lastSpeed = ZERO;
        speedSamples = new Vector();
    }

    public static boolean isNearby(double lat1, double lng1, double lat2, double lng2) {
        return (GeoUtils.distance(lat1, lng1, lat2, lng2) < minStepKm);
    }

    /**
     * With no reference yet, the pair is stored and the call returns ZERO. A later non-ZERO point
     * is measured from the reference, which then moves there, and a step below minStepKm gives
     * ZERO. A ZERO coordinate keeps the reference and adds deltaMsecs to deltaEvents for the next
     * measurement.
     */
    public static final Double computeSpeed(Double latitude, Double longitude, long deltaMsecs) {
        if (!lastLat.equals(ZERO) && !lastLng.equals(ZERO)) {
            if (!latitude.equals(ZERO) && !longitude.equals(ZERO)) {
                Double distance = GeoUtils.distance(lastLat.doubleValue(), lastLng.doubleValue(),
                        latitude.doubleValue(), longitude.doubleValue());
                lastLat = latitude;
                lastLng = longitude;
                try {
                    if (!(distance < 0) && !(distance < minStepKm)) {
                        // прошедшее время в часах
                        double t = (deltaMsecs + deltaEvents) / 3.6E06;
                        if (Math.abs(t) < Double.MIN_VALUE) {
                            return ZERO;
                        }
                        return distance / t;
                    }
                    return ZERO;
                } finally {
                    SpeedCalculator.deltaEvents = 0;
                }
            }
        } else {
            lastLat = latitude;
            lastLng = longitude;
        }
        deltaEvents += deltaMsecs;
        return ZERO;
    }

    /**
     * Устанавливает среднюю скорость
     */
    public static final void setAverageSpeed(Double averageSpeed) {
        SpeedCalculator.averageSpeed = averageSpeed.doubleValue();
    }

    /**
     * Holds at most maxSamples + 1 samples: the oldest is dropped only when more than maxSamples
     * are already stored.
     */
    public static final void addSpeedSample(Double sample) {
        try {
            if (speedSamples.size() > maxSamples) {
                speedSamples.removeElementAt(0);
            }

            // A rejected value counts as ZERO in the average, pulling it down instead of being
            // skipped.
            if (sample.isNaN() || sample.isInfinite() || sample > 250) {
                sample = ZERO;
            }
            speedSamples.addElement(sample);

            lastSpeed = sample;
            Double currentAverage = ZERO;

            Enumeration e = speedSamples.elements();
            while (e.hasMoreElements()) {
                Double currentSample = (Double) e.nextElement();
                currentAverage += currentSample;
                // maxSpeed is a running maximum that reset leaves untouched.
                maxSpeed = Math.max(currentSample.doubleValue(), maxSpeed.doubleValue());
            }

            // Example: samples 30, 40 and 50 give 40.
            averageSpeed = currentAverage / speedSamples.size();
        } catch (Exception e) {
            ErrorLogger.log("Ошибка при расчёте среденей скорости", e);
        }
    }

    /**
     * Проверяет, что хотя бы одна из координат точки нулевая
     */
    public static final boolean isZeroPoint(double latitude, double longitude) {
        return Math.abs(latitude) < Double.MIN_VALUE || Math.abs(longitude) < Double.MIN_VALUE;
    }
}
