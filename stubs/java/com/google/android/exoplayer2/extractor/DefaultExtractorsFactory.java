// Stand-in for ExoPlayer's DefaultExtractorsFactory: the stand-in player extracts nothing.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {

    public DefaultExtractorsFactory setMp4ExtractorFlags(int flags) {
        return this;
    }
}
