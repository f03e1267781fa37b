package com.lantelix.tv.kotlin.utils

import com.google.android.exoplayer2.DefaultLoadControl

/** The players' load control: ExoPlayer's DefaultLoadControl, built with the allocator and buffer sizes each player sets. */
object LoadControlFactory {
    class Builder : DefaultLoadControl.Builder()
}
