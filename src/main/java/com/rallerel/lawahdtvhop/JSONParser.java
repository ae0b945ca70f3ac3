/*
 * Makes a blocking HttpURLConnection request and reads the whole body as UTF-8 text. The status of
 * that request stays in statusCode, and getStatusCode reports it afterwards for the last call on
 * this instance.
 */
package com.rallerel.lawahdtvhop;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches a URL with the given request headers and hands back the answer's text, keeping the HTTP
 * status of the last request (-1 when no answer came).
 */
public class JSONParser {
    static final String TAG = "JSONParser";
    int statusCode;

    public String getResponse(String url, Map<String, String> headers) {
        HttpURLConnection connection = null;
        // Reset first, so a failure before any response leaves -1 instead of the previous call's
        // code.
        statusCode = -1;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }
            statusCode = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream. That stream can be null, and
            // the body is then returned as an empty string.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
            }
            // Null is returned only when an exception is thrown; an answer with no body gives an
            // empty string.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "getResponse: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }
}
