// Stand-in for Volley's VolleyError: a failed request, with the HTTP response when there was one.
package com.android.volley;

public class VolleyError extends Exception {
    /** The error response (status and body), or null when no response arrived. */
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        this.networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
