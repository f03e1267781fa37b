/*
 * Posts a request body to a URL with an access token and returns the whole response as a string.
 * postForm sets a form content type and postWithContentType chooses a charset from the URL.
 * postWithAccessToken appends the token as a query parameter, and doPost performs the blocking
 * HttpURLConnection exchange. Every method declares Exception, so network and HTTP errors go to
 * the caller.
 */
package com.dordavia.ai;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
    /**
     * form表单形式请求
     */
    public static String postForm(String requestUrl, String accessToken, String params) throws Exception {
        return postWithContentType(requestUrl, accessToken, "application/x-www-form-urlencoded", params);
    }

    /**
     * 通用的处理
     */
    public static String postWithContentType(String requestUrl, String accessToken, String contentType, String params) throws Exception {
        String encoding = "UTF-8";
        // URLs containing "nlp" use GBK for both the body and the response; all others use UTF-8.
        if (requestUrl.contains("nlp")) {
            encoding = "GBK";
        }
        return postWithAccessToken(requestUrl, accessToken, contentType, params, encoding);
    }

    public static String postWithAccessToken(String url, String accessToken, String contentType, String params, String encoding) throws Exception {
        // The token is appended as is, so the URL is expected to carry no query string of its own.
        String urlStr = url + "?access_token=" + accessToken;//拼接accessToken
        return doPost(urlStr, contentType, params, encoding);
    }

    /**
     * Writes params in the given charset as the POST body and reads the reply in the same charset.
     * A non-success status makes getInputStream throw an IOException.
     */
    public static String doPost(String url, String contentType, String params, String charset) throws Exception {
        String result = "";
        HttpURLConnection conn = null;
        URL realUrl = new URL(url);
        // The connection is wrapped by Firebase Performance so the request is recorded by that
        // library.
        conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(realUrl.openConnection());
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType);
        conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);

        // Opening the output stream starts the connection, so the body is sent before connect is
        // reached.
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        out.write(params.getBytes(charset));
        out.flush();
        out.close();
        // 建立连接
        conn.connect();
        // 响应头部获取
        conn.getHeaderFields();
        // 定义BufferedReader输入流来读取URL的响应,设置编码方式
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
        try {
            // 读取返回结果
            String line;
            // Lines are joined with no separator, so line breaks in the response are dropped. This
            // is harmless for JSON.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } finally {
            in.close();
        }
        return result;
    }
}
