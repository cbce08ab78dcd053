package ru.calbeto.taxi.driver.media;

/**
 * Rounds an indicator value to a step with a rounding mode (see NumberUtils.round).
 */
public class ValueConverter {
    final double step;
    final byte mode;

    public ValueConverter(double step, byte mode) {
        this.step = step;
        this.mode = mode;
    }

    public double convert(double value) {
        return NumberUtils.round(value, step, mode);
    }
}
