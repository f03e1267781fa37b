package com.dordavia.listener;

/**
 * The work of one thumbnail load (capture the frame, cache it, redraw).
 */
public interface ThumbLoadTask extends Runnable {
}
