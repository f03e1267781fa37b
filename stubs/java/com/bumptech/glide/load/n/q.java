// Stand-in for Glide's GlideException (renamed): why a request failed.
package com.bumptech.glide.load.n;

public class q extends Exception {

    public q(String message, Throwable cause) {
        super(message, cause);
    }
}
