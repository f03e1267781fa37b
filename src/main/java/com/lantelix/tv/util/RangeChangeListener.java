package com.lantelix.tv.util;

/** Told the selected range of a CrystalRangeSeekbar whenever a thumb moves. */
public interface RangeChangeListener {
    void onRangeChanged(Number minValue, Number maxValue);
}
