package com.lantelix.tv.util;

/** Told the value of a CrystalSeekbar when the thumb is let go (as a Long). */
public interface SeekbarValueListener {
    void onFinalValue(Number value);
}
