package ru.calbeto.utils.network.http;

import okhttp3.Request;

/**
 * Запрос, сам задающий адрес и тело (POST).
 */
public interface RequestTransform {
    Request.Builder transform(Request.Builder builder);
}
