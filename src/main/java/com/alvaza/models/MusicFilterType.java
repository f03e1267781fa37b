package com.alvaza.models;

/**
 * Voice and room filters of the sound; the ordinal is the filter's index.
 */
public enum MusicFilterType {
    MUSIC_FILTER_NORMAL, MUSIC_FILTER_BOY, MUSIC_FILTER_GIRL, MUSIC_FILTER_MONSTER, MUSIC_FILTER_CARTOON,
    MUSIC_FILTER_REVERB, MUSIC_FILTER_ECHO, MUSIC_FILTER_ROOM, MUSIC_FILTER_DANCE, MUSIC_FILTER_KTV,
    MUSIC_FILTER_FACTORY, MUSIC_FILTER_ARENA, MUSIC_FILTER_CUSTOM;

    /**
     * Out-of-range ordinals map to MUSIC_FILTER_NORMAL.
     */
    public static MusicFilterType valueOf(int ordinal) {
        if (ordinal >= 0 && ordinal < values().length) {
            return values()[ordinal];
        }
        return MUSIC_FILTER_NORMAL;
    }

    /**
     * One reverb parameter of the custom filter.
     */
    public static class MusicReverbOption {
        public final int type;
        public final float value;

        public MusicReverbOption(int type, float value) {
            this.type = type;
            this.value = value;
        }
    }
}
