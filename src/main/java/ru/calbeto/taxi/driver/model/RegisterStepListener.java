package ru.calbeto.taxi.driver.model;

/**
 * Шаги саморегистрации водителя.
 */
public interface RegisterStepListener {
}
