// Stand-in for ExoPlayer's DefaultAllocator under its R8 name w2.t.
package com.google.android.exoplayer2.w2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class t extends DefaultAllocator {

    public t(boolean trimOnReset, int individualAllocationSize, int initialAllocationCount) {
        super(trimOnReset, individualAllocationSize, initialAllocationCount);
    }
}
