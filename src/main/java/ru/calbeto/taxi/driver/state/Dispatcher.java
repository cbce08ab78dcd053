package ru.calbeto.taxi.driver.state;

/**
 * Владелец подключения к серверу.
 */
public interface Dispatcher {
	void disconnect();
}
