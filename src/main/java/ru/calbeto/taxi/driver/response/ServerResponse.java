package ru.calbeto.taxi.driver.response;

/**
 * Ответ сервера на текстовый запрос: тело или ошибка с сообщением.
 */
public class ServerResponse {
    public boolean error;
    public String body;
    public String message;

    public ServerResponse(String body) {
        this.body = body;
    }

    public ServerResponse(boolean error, String message) {
        this.error = error;
        this.message = message;
    }
}
