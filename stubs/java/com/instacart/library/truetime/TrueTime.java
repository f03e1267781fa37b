// Stand-in for TrueTime: no network time server is asked; after build().initialize() now() is the
// system clock, and before that now() throws, as the real one does.
package com.instacart.library.truetime;

import java.util.Date;

public class TrueTime {

    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile boolean initialized;

    public static TrueTime build() {
        return INSTANCE;
    }

    public void initialize() {
        initialized = true;
    }

    public static Date now() {
        if (!initialized) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }
        return new Date();
    }
}
