/*
 * Sends HTTP GET requests with URL-encoded query parameters and returns the body as UTF-8 text.
 * get builds the URL through withQuery and opens a connection with 15-second timeouts. On an I/O
 * failure or a non-2xx status it returns null instead of throwing.
 */
package com.alvaza.base.net;

import com.alvaza.base.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP GET helper.
 */
public class HttpClient {
    /**
     * In milliseconds; the same value serves as both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * GETs url with the parameters in its query.
     *
     * @return the response body, or null on a network error or a status other than 2xx
     */
    public static String get(String url, NameValuePair... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                // disconnect in finally releases the connection on every path, including the early
                // null returns.
                connection.disconnect();
            }
        }
    }

    private static String withQuery(String url, NameValuePair... params) throws UnsupportedEncodingException {
        if (params == null || params.length == 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            // A null value is encoded as an empty value, giving "name=".
            sb.append(URLEncoder.encode(params[i].getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i].getValue() == null ? "" : params[i].getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
