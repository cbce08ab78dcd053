/*
 * Receives an AsyncRequest's outcome; isActive decides whether either callback is made.
 */
package ru.calbeto.utils.async.request;

public interface AsyncRequestListener {
    void onComplete(AsyncRequest request);

    void onError(AsyncRequest request, String error);

    boolean isActive();
}
