// Stand-in for Volley's NetworkResponse: status, body and headers of one HTTP answer.
package com.android.volley;

import java.util.Map;

public class NetworkResponse {
    /** HTTP status code. */
    public final int statusCode;
    /** Response body. */
    public final byte[] data;
    /** Response headers, names case-insensitive. */
    public final Map<String, String> headers;
    /** True for a 304 answered from the cached entry. */
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
    }
}
