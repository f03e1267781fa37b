// Stand-in for Volley's NetworkResponse: status, body and headers of one HTTP answer.
package com.android.volley;

import java.util.Map;

public class NetworkResponse {
    /** HTTP status code. */
    public final int a;
    /** Response body. */
    public final byte[] b;
    /** Response headers, names case-insensitive. */
    public final Map<String, String> c;
    /** True for a 304 answered from the cached entry. */
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.a = statusCode;
        this.b = data;
        this.c = headers;
        this.notModified = notModified;
    }
}
