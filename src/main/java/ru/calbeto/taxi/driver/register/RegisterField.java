package ru.calbeto.taxi.driver.register;

/**
 * Where a registration step stands: the registration id and the account it registers, and the
 * steps its back and next buttons open (zero or below ends the registration).
 */
public class RegisterField {
    private final String registrationId;
    private final String login;
    private final String password;
    private final int prevStep;
    private final int nextStep;

    public RegisterField(String registrationId, String login, String password, int prevStep, int nextStep) {
        this.registrationId = registrationId;
        this.login = login;
        this.password = password;
        this.prevStep = prevStep;
        this.nextStep = nextStep;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public int getPrevStep() {
        return prevStep;
    }

    public int getNextStep() {
        return nextStep;
    }
}
