/*
 * Holds the chosen sound filter type, a strength, and the reverb and echo options of a custom
 * filter; a null type always maps back to normal.
 */
package com.alvaza.models.internal;

import com.alvaza.models.MusicFilterType;

/**
 * The sound filter of the whole video: its type, strength and the custom reverb options.
 */
public class AudioFilterState {
    private MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float strength;
    private MusicFilterType.MusicReverbOption[] reverbOptions;
    private MusicFilterType.MusicReverbOption[] echoOptions;

    public MusicFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(MusicFilterType type) {
        filterType = type == null ? MusicFilterType.MUSIC_FILTER_NORMAL : type;
    }

    public void setCustomOptions(float strength, MusicFilterType.MusicReverbOption[] reverb,
                                 MusicFilterType.MusicReverbOption[] echo) {
        this.strength = strength;
        // The arrays are cloned so later changes to the caller's arrays do not show here; the
        // option objects themselves are shared.
        reverbOptions = reverb == null ? null : reverb.clone();
        echoOptions = echo == null ? null : echo.clone();
    }

    public float getStrength() {
        return strength;
    }
}
