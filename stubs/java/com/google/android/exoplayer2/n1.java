// Stand-in for ExoPlayer's MediaMetadata under its R8 name n1: a type in listener signatures only.
package com.google.android.exoplayer2;

public class n1 {
}
