// Stand-in for ExoPlayer's TrackSelectionArray: a type in listener signatures only.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
