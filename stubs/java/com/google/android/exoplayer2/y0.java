// Stand-in for ExoPlayer's DefaultLoadControl under its R8 name y0, with its renamed builder a.
package com.google.android.exoplayer2;

public class y0 extends DefaultLoadControl {

    y0(DefaultLoadControl.Builder builder) {
        super(builder);
    }

    public static class a extends DefaultLoadControl.Builder {

        /** setPrioritizeTimeOverSizeThresholds. */
        public a d(boolean prioritizeTimeOverSizeThresholds) {
            setPrioritizeTimeOverSizeThresholds(prioritizeTimeOverSizeThresholds);
            return this;
        }

        /** setBufferDurationsMs. */
        public a c(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
            return this;
        }

        /** build. */
        public y0 a() {
            return new y0(this);
        }
    }
}
