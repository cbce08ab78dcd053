/*
 * Holds nothing beyond RegisterField; only its type tells a form step apart from the other steps.
 */
package ru.calbeto.taxi.driver.register;

/**
 * Position of a form step.
 */
public class RegisterListField extends RegisterField {
    public RegisterListField(String registrationId, String login, String password, int prevStep, int nextStep) {
        super(registrationId, login, password, prevStep, nextStep);
    }
}
