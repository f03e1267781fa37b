/*
 * Serializable holder for a section's details; its sounds and playlists lists start empty rather
 * than null.
 */
package com.lantelix.tv.audioGallery;

import java.io.Serializable;
import java.util.ArrayList;

public class AudioSection implements Serializable {
    public String id;
    public String title;
    public String subtitle;
    public String thumbUrl;
    public int count;
    public ArrayList<AudioTrack> sounds = new ArrayList<>();
    public ArrayList<KeyValue> playlists = new ArrayList<>();
}
