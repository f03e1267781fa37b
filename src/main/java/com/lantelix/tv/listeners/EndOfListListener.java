package com.lantelix.tv.listeners;

/** The choices of the sheet shown at the end of a feed: watch the next feed now, or close the sheet. */
public interface EndOfListListener {
    void watchNow();

    void close();
}
