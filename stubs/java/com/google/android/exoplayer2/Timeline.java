// Stand-in for ExoPlayer's Timeline: a type in listener signatures only.
package com.google.android.exoplayer2;

public class Timeline {
}
