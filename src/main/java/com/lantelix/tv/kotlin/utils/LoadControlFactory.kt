package com.lantelix.tv.kotlin.utils

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.upstream.DefaultAllocator

/** The players' load control: ExoPlayer's DefaultLoadControl, built with the allocator and buffer sizes each player sets. */
object LoadControlFactory {
    /** Hands each setting to ExoPlayer's DefaultLoadControl.Builder, a final class. */
    class Builder {
        private val builder = DefaultLoadControl.Builder()

        fun setAllocator(allocator: DefaultAllocator) = apply { builder.setAllocator(allocator) }

        fun setPrioritizeTimeOverSizeThresholds(prioritize: Boolean) =
            apply { builder.setPrioritizeTimeOverSizeThresholds(prioritize) }

        fun setBufferDurationsMs(minBufferMs: Int, maxBufferMs: Int, bufferForPlaybackMs: Int, bufferForPlaybackAfterRebufferMs: Int) =
            apply { builder.setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs) }

        fun setTargetBufferBytes(targetBufferBytes: Int) = apply { builder.setTargetBufferBytes(targetBufferBytes) }

        fun build(): DefaultLoadControl = builder.build()
    }
}
