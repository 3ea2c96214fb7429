package com.caldeno.user.tasks;

import android.util.Log;

import com.caldeno.user.BuildConfig;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The HTTP call of the tasks, with the headers CaldenoClient sends. A path is resolved against
 * BuildConfig.serverUrl, so a full URL given by the server is used as it is.
 */
class ServerCall {

    private static final String TAG = "ServerCall";

    /**
     * Returns the body of a 2xx answer ("" when there is none), or null. With errorBody the body
     * of any answer is returned; null then means no answer.
     */
    static String call(String method, String path, String token, String body, boolean errorBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(BuildConfig.serverUrl), path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", token);
            connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            connection.setRequestProperty("CaldeNo-Package-Name", "com.caldeno.marketplace.android");
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            boolean success = code >= 200 && code < 300;
            Log.d(TAG, method + " " + path + " -> " + code);
            if (!success && !errorBody) {
                return null;
            }
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    result.write(buffer, 0, n);
                }
                in.close();
            }
            return result.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, method + " " + path, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A JSON object of the given keys and values, null values left out, inside an object under
     * wrapper unless wrapper is null.
     */
    static String body(String wrapper, String... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        if (wrapper == null) {
            return object.toString();
        }
        JsonObject outer = new JsonObject();
        outer.add(wrapper, object);
        return outer.toString();
    }
}
