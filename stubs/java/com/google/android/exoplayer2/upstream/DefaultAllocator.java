// Stand-in for ExoPlayer's DefaultAllocator: holds the allocation sizes; the stand-in player buffers nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultAllocator {
    public final boolean trimOnReset;
    public final int individualAllocationSize;
    public final int initialAllocationCount;

    /**
     * Only the sizes are kept; ExoPlayer's allocator also preallocates the initial blocks in its
     * constructor.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize, int initialAllocationCount) {
        if (individualAllocationSize <= 0 || initialAllocationCount < 0) {
            throw new IllegalArgumentException();
        }
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
        this.initialAllocationCount = initialAllocationCount;
    }
}
