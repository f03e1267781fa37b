package com.lantelix.tv.segmentProgress;

/**
 * Tick listener
 */
public interface TickListener {
    /**
     * On tick
     * @param millisUntilFinished The amount of time until finished.
     */
    void onTick(long millisUntilFinished);
}
