// Stand-in for ExoPlayer's DataSource: opens a DataSpec and reads its bytes.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    /** Opens the spec and returns how many bytes it will give, or C.LENGTH_UNSET if not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to length bytes, or returns C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
