/*
 * Wraps a login and a password as a bus message with code 57; both values are final and are read
 * only through the getters.
 */
package ru.calbeto.core.messages;

import ru.calbeto.observer.BusMessage;

/**
 * Bus message 57: login and password that arrived by SMS.
 */
public class DataMessage extends BusMessage {
    final String login;
    final String password;

    public DataMessage(String login, String password) {
        super(57);
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
