/*
 * Stand-in for Fast Android Networking's ANRequest (the library is not served): only the members the
 * app calls. Form POSTs over HttpURLConnection, either synchronously (executeForString) or on a
 * background thread with the answer handed to the listener on the main thread (getAsString).
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ANRequest<T extends ANRequest> {
    private final String url;
    private final Map<String, String> bodyParameters;

    public ANRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.bodyParameters = builder.bodyParameters;
    }

    public ANResponse<String> executeForString() {
        try {
            return new ANResponse<>(post(), null);
        } catch (ANError error) {
            return new ANResponse<>(null, error);
        }
    }

    public void getAsString(StringRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String body = post();
                main.post(() -> listener.onResponse(body));
            } catch (ANError error) {
                main.post(() -> listener.onError(error));
            }
        }).start();
    }

    /**
     * The stub posts the form itself over HttpURLConnection, where the library sends its requests
     * through OkHttp.
     */
    private String post() throws ANError {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : bodyParameters.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(buffer);
                }
            }
            String body = buffer.toString("UTF-8");
            // An HTTP status of 400 or more becomes an ANError whose message holds the code and
            // body; the library's ANError gives them through getErrorCode and getErrorBody, which
            // this stub lacks.
            if (code >= 400) throw new ANError("HTTP " + code + ": " + body);
            return body;
        } catch (ANError error) {
            throw error;
        } catch (Exception e) {
            throw new ANError(e.toString());
        }
    }

    public static class PostRequestBuilder<T extends PostRequestBuilder> {
        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        public T addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return (T) this;
        }
    }
}
