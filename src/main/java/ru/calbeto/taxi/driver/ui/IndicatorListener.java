package ru.calbeto.taxi.driver.ui;

/**
 * Told when a time indicator crosses zero.
 */
public interface IndicatorListener {
    void indicatorTimeChanged(Indicator indicator);
}
