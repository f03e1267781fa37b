// Stand-in for Volley's ParseError: a response body that could not be parsed.
package com.android.volley;

public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
