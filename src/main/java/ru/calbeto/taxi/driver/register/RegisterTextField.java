package ru.calbeto.taxi.driver.register;

/**
 * Position of a single value step; the prefix goes before the value sent.
 */
public class RegisterTextField extends RegisterField {
    private final String prefix;
    private final boolean emptyAllowed;

    public RegisterTextField(String registrationId, String login, String password, int prevStep, int nextStep,
                             String prefix, boolean emptyAllowed) {
        super(registrationId, login, password, prevStep, nextStep);
        this.prefix = prefix;
        this.emptyAllowed = emptyAllowed;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isEmptyAllowed() {
        return emptyAllowed;
    }
}
