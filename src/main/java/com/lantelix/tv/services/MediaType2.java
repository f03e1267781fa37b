/*
 * Names five media kinds as enum constants: Video, Thum, Gif, Data and Sound.
 */
package com.lantelix.tv.services;

public enum MediaType2 {
    Video,
    Thum,
    Gif,
    Data,
    Sound
}
