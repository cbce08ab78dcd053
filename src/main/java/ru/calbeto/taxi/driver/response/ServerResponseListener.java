/*
 * Callback that receives the ServerResponse of a text request, as carried by TaskRequest.
 */
package ru.calbeto.taxi.driver.response;

public interface ServerResponseListener {
    void onResponse(ServerResponse response);
}
