/*
 * Adds no state of its own: the subtype alone marks this step kind, and the constructor hands
 * every value to RegisterField.
 */
package ru.calbeto.taxi.driver.register;

/**
 * Position of a text step.
 */
public class RegisterCountField extends RegisterField {
    public RegisterCountField(String registrationId, String login, String password, int prevStep, int nextStep) {
        super(registrationId, login, password, prevStep, nextStep);
    }
}
