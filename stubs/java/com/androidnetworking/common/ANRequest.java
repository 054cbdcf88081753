/*
 * Sends the urlencoded form POST on a new thread of its own for each request and posts the parsed
 * JSON object, or an ANError, to the main thread; the library instead queues its requests on its
 * own executor.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the networking library's ANRequest: an urlencoded form POST over HttpURLConnection
 * on a background thread, its JSON object answer or its failure delivered on the main thread.
 */
public class ANRequest {

    private final String mUrl;
    private final Map<String, String> mBody;

    private ANRequest(PostRequestBuilder builder) {
        mUrl = builder.mUrl;
        mBody = builder.mBody;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                ANError error = null;
                try {
                    response = post();
                } catch (ANError e) {
                    error = e;
                }
                deliver(listener, response, error);
            }
        }).start();
    }

    private void deliver(final JSONObjectRequestListener listener, final JSONObject response, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onResponse(response);
                }
            }
        });
    }

    private JSONObject post() throws ANError {
        String body;
        int code;
        String status;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : mBody.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            code = connection.getResponseCode();
            status = "HTTP " + code + " " + connection.getResponseMessage();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? null : read(in);
            connection.disconnect();
        } catch (IOException e) {
            throw new ANError("connectionError", null, null, e);
        }
        if (code < 200 || code >= 300) {
            throw new ANError("responseFromServerError", body, status, null);
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new ANError("parseError", body, status, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    public static class PostRequestBuilder {

        private final String mUrl;
        private final Map<String, String> mBody = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            mUrl = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            mBody.put(key, value);
            return this;
        }

        /**
         * The priority is ignored here, so requests run in the order they are started, while the
         * library uses it to order its request queue.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
