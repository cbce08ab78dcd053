/*
 * Immutable holder for the text body of a server reply.
 */
package ru.calbeto.utils.net.client;

/**
 * Текстовый ответ сервера.
 */
public class Response {
    final String body;

    public Response(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
