package ru.calbeto.taxi.driver.media;

public final class NumberUtils {
    static final double EPSILON = 0.000001;

    public static boolean isZero(double value) {
        return Math.abs(value) < EPSILON;
    }

    public static boolean isEqual(double a, double b) {
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * Brings the value to a multiple of step: mode 1 rounds up, 0 down, 2 keeps fractional steps
     * (the value as it is). A step of zero or less keeps the value.
     */
    public static double round(double value, double step, int mode) {
        if (step <= 0 || mode == 2) {
            return value;
        }
        double steps = value / step;
        // a value a hair above a whole step is that step
        if (isEqual(steps, Math.rint(steps))) {
            steps = Math.rint(steps);
        }
        return (mode == 1 ? Math.ceil(steps) : Math.floor(steps)) * step;
    }

    /**
     * Number of decimals of a step: 1 gives 0, 0.5 gives 1, 0.01 gives 2 (at most 6).
     */
    public static int decimalDigits(double step) {
        int digits = 0;
        double v = Math.abs(step);
        while (digits < 6 && !isEqual(v, Math.rint(v))) {
            v *= 10;
            digits++;
        }
        return digits;
    }

    /**
     * The value with as many decimals as it has, with a point: 5.0 gives "5", 2.5 gives "2.5".
     */
    public static String formatNumber(double value) {
        return TextFormat.formatNumber(value, '.', decimalDigits(value));
    }
}
