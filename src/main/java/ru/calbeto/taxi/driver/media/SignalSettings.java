package ru.calbeto.taxi.driver.media;

/**
 * Whether event signals are on at the moment.
 */
public interface SignalSettings {
    boolean isActive();
}
