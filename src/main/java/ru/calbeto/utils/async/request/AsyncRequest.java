/*
 * Runs one HTTP GET on its own thread and gives the listener either the UTF-8 body or an error
 * text. The caller starts the thread. run connects with 15 s timeouts, treats any status but 200
 * as an error, reads the whole body into response and then calls onComplete. No callback is made
 * while the listener reports itself inactive.
 */
package ru.calbeto.utils.async.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET в отдельном потоке; результат получает слушатель.
 */
public class AsyncRequest extends Thread {
    final String url;
    final AsyncRequestListener listener;
    /**
     * Set only after a full 200 body has been read, so it stays null on any failure.
     */
    String response;

    public AsyncRequest(String url, AsyncRequestListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                if (listener.isActive()) {
                    listener.onError(this, "HTTP " + code);
                }
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            response = out.toString("UTF-8");
            if (listener.isActive()) {
                listener.onComplete(this);
            }
        } catch (Exception e) {
            if (listener.isActive()) {
                listener.onError(this, e.getMessage());
            }
        } finally {
            // The connection is released on every path, including the early return for a non-200
            // code.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
