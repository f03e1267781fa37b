// Stand-in for ExoPlayer's DefaultExtractorsFactory under its R8 name extractor.h_2: the stand-in player extracts nothing.
package com.google.android.exoplayer2.extractor;

public class h_2 {

    /** setMp4ExtractorFlags. */
    public h_2 d(int flags) {
        return this;
    }
}
