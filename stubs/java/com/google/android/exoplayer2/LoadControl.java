// Stand-in for ExoPlayer's LoadControl: the buffering policy handed to the player builder.
package com.google.android.exoplayer2;

public interface LoadControl {
}
