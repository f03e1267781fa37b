// Stand-in for ExoPlayer's MediaMetadata: a type in listener signatures only.
package com.google.android.exoplayer2;

public class MediaMetadata {
}
