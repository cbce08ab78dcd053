package ru.calbeto.taxi.driver.response;

/**
 * Параметры текстового запроса: адрес, тело ("ключ=значение" по строкам) и получатель ответа.
 */
public class TaskRequest {
    public final String url;
    public final String parameters;
    public final ServerResponseListener callback;

    public TaskRequest(String url, String parameters, ServerResponseListener callback) {
        this.url = url;
        this.parameters = parameters;
        this.callback = callback;
    }
}
