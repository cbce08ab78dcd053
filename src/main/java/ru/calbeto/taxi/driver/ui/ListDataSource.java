package ru.calbeto.taxi.driver.ui;

/**
 * A list that shows counter rows (CounterEntry) by position.
 */
public interface ListDataSource {
    void showCounter(Indicator indicator, int position);

    void removeCounter(Indicator indicator);

    void resetCounter(int position);
}
