package ru.calbeto.taxi.driver.connected;

/**
 * Told when the tariff grid has been updated.
 */
public interface UpdateListener {

    void onUpdate();
}
