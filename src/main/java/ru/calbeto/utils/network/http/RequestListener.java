package ru.calbeto.utils.network.http;

/**
 * Получатель результата HTTP-запроса (вызывается в сетевом потоке).
 */
public interface RequestListener {
    void onRequestCompleted(BaseRequest request);

    void onRequestFailed(BaseRequest request, String error);
}
