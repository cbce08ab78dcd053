/*
 * Sends BaseRequest objects through shared okhttp clients and reports to each request's listener,
 * or posts a form and blocks for the answer. execute builds the request: a RequestTransform
 * supplies its own URL and body, and any other request gets a GET of its URL. It then stores the
 * Call under the request id so that cancel can find it, and enqueues it. The callback removes that
 * entry before it reports, and a failure caused by cancel is not reported.
 */
package ru.calbeto.utils.network.http;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Выполнение HTTP-запросов (okhttp): асинхронно с отменой по id или синхронный POST.
 */
public final class HttpRequester {
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * newBuilder shares the base client's settings and connection pool and adds only the 120 s
     * write timeout for uploads.
     */
    static final OkHttpClient uploadClient = client.newBuilder()
            .writeTimeout(120, TimeUnit.SECONDS)
            .build();
    /**
     * Pending calls by request id. Hashtable is synchronized, which matters because okhttp
     * callbacks remove entries from its own threads.
     */
    static final Hashtable<Long, Call> calls = new Hashtable<Long, Call>();

    public static void execute(final BaseRequest request) {
        Request.Builder builder = new Request.Builder();
        builder = request instanceof RequestTransform
                ? ((RequestTransform) request).transform(builder)
                : builder.url(request.getUrl());
        Call call = (request.fileUpload ? uploadClient : client).newCall(builder.build());
        // Stored before enqueue, so a cancel made right after execute still finds the call.
        calls.put(Long.valueOf(request.getId()), call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                calls.remove(Long.valueOf(request.getId()));
                if (!call.isCanceled()) {
                    request.listener.onRequestFailed(request, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                calls.remove(Long.valueOf(request.getId()));
                try {
                    // A non-2xx status counts as a failure; finally still closes the response, and
                    // onRequestCompleted is not reached.
                    if (!response.isSuccessful()) {
                        request.listener.onRequestFailed(request, "HTTP " + response.code());
                        return;
                    }
                    if (request.rawResponse) {
                        request.responseData = response.body().bytes();
                    } else {
                        request.response = response.body().string();
                    }
                } finally {
                    response.close();
                }
                // Called after close, which is fine because the body has already been read fully
                // into the request.
                request.listener.onRequestCompleted(request);
            }
        });
    }

    /**
     * Ids that are unknown or already finished are ignored.
     */
    public static void cancel(long id) {
        Call call = calls.remove(Long.valueOf(id));
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * POST тела body (строки "ключ=значение") по адресу url в текущем потоке; возвращает ответ.
     */
    public static String request(String url, String body) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(FORM_TYPE, body)).build();
        Response response = client.newCall(request).execute();
        try {
            // A failed status comes back as an IOException carrying it, such as "HTTP 500".
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
