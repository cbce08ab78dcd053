/*
 * State of one HttpRequester call: a fixed id, URL and listener, the flags set before execute, and
 * the reply it fills in.
 */
package ru.calbeto.utils.network.http;

/**
 * HTTP-запрос: id, адрес, слушатель и полученный ответ. Без RequestTransform - GET по адресу.
 */
public class BaseRequest {
    final long id;
    final String url;
    final RequestListener listener;
    /**
     * Makes HttpRequester use the client with the 120 s write timeout.
     */
    boolean fileUpload;
    /**
     * When set, the body is kept as bytes in responseData instead of as text in response.
     */
    public boolean rawResponse;
    byte[] responseData;
    String response;

    public BaseRequest(long id, String url, RequestListener listener) {
        this.id = id;
        this.url = url;
        this.listener = listener;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setFileUpload(boolean fileUpload) {
        this.fileUpload = fileUpload;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public String getResponse() {
        return response;
    }
}
