/*
 * Sends form-encoded POST requests. request runs post on a worker thread, then posts either the
 * reply body or an error message to the main thread for the callback. post encodes the fields,
 * writes them, rejects any status but 200 and reads the whole reply as UTF-8 text.
 */
package com.pelraria.business.http;

import com.pelraria.lib.common.utils.MainHandler;
import com.pelraria.lib.common.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Form POSTs on a worker thread; the answer reaches the callback on the main thread. */
public final class HttpClient {

    public static void request(String url, Map<String, String> params, HttpCallback callback) {
        ThreadUtils.execute(() -> {
            String body = null;
            String error = null;
            try {
                body = post(url, params);
            } catch (IOException e) {
                // A null exception message becomes the text "null", so a caught failure always
                // reaches onFailure.
                error = String.valueOf(e.getMessage());
            }
            // With no callback the outcome is dropped; the report calls rely on this.
            if (callback == null) return;
            // Copied into effectively final locals so the main-thread lambda can capture them.
            String result = body;
            String failure = error;
            MainHandler.getHandler().post(() -> {
                if (failure == null) callback.onSuccess(result);
                else callback.onFailure(failure);
            });
        });
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries come in the map's iteration order; fields a = "x y" and b = null can give
            // a=x+y&b=, with null values sent as empty.
            if (form.length() > 0) form.append('&');
            String value = entry.getValue() == null ? "" : entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each for connecting and for reading; a timeout is an IOException and so ends
        // in onFailure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        // Any other status, even another 2xx, becomes an error such as "HTTP 500".
        if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read reports the end of the stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private HttpClient() {
    }
}
