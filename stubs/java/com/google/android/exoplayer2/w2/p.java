// Stand-in for ExoPlayer's DataSource under its R8 name w2.p, with its renamed factory a.
package com.google.android.exoplayer2.w2;

import com.google.android.exoplayer2.upstream.DataSource;

public interface p extends DataSource {

    interface a extends DataSource.Factory {
        /** createDataSource. */
        p a();

        @Override
        default DataSource createDataSource() {
            return a();
        }
    }
}
