// Stand-in for ExoPlayer's TrackSelectionArray under its R8 name trackselection.k_2: a type in listener signatures only.
package com.google.android.exoplayer2.trackselection;

public class k_2 {
}
