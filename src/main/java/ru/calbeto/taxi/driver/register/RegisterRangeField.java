package ru.calbeto.taxi.driver.register;

/**
 * Position of a web page step.
 */
public class RegisterRangeField extends RegisterField {
    public RegisterRangeField(String registrationId, String login, String password, int prevStep, int nextStep) {
        super(registrationId, login, password, prevStep, nextStep);
    }
}
