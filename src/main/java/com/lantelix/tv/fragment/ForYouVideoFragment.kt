package com.lantelix.tv.fragment

import android.net.Uri
import android.util.Log
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.g1
import com.google.android.exoplayer2.k2
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.k0
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.y0
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.interfaces.CommentsActionListener
import com.lantelix.tv.kotlin.utils.BufferConfigUtils
import com.lantelix.tv.kotlin.utils.CacheUtils
import com.lantelix.tv.kotlin.utils.hide
import com.lantelix.tv.kotlin.utils.show
import com.lantelix.tv.utilities.AppConstants

class ForYouVideoFragment : BaseVideoFragment() {

    // ---------- Player ----------
    inner class PlayerBinder(private val autoplay: Boolean) {

        fun bind() {
            try {
                // The player is built only once. Later binds reuse it, so the media source,
                // controls and listener below are set up on the first bind only.
                if (player == null) {
                    val renderersFactory = DefaultRenderersFactory(Lantelix.getContext())
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                        .setEnableDecoderFallback(true)

                    val playerBuilder = k2.b_2(Lantelix.getContext(), renderersFactory)

                    // The loaded buffer config is reused; otherwise a fetch is tried. If both give
                    // null, no custom load control is set and the builder keeps its default.
                    val loadControlOptionsInstance = if (BufferConfigUtils.isBufferConfigLoaded) {
                        BufferConfigUtils.bufferConfig
                    } else {
                        BufferConfigUtils.fetchBufferConfig()
                    }
                    loadControlOptionsInstance?.let { opts ->
                        val loadControl = y0.a()
                            .d(true)
                            .c(opts.DEFAULT_MIN_BUFFER_MS,
                                opts.DEFAULT_MAX_BUFFER_MS,
                                opts.DEFAULT_MIN_BUFFER_FOR_PLAY_BACK,
                                opts.DEFAULT_MIN_BUFFER_AFTER_REBUFFER)
                            .a()

                        playerBuilder.z(loadControl)
                    }

                    player = playerBuilder.y(trackSelector).x()
                    player?.d(autoplay)

                    binding?.playerView?.setUseController(false)
                    binding?.playerView?.setKeepContentOnPlayerReset(true)

                    if (videoModel?.isFromAssets == true) {
                        val mediaItem = MediaItem.Builder().setUri(Uri.parse(videoModel?.assetURL)).build()
                        val mediaSource: k0 = k0.b_2(
                            CacheDataSource.Factory()
                                .setCache(CacheUtils.simpleCache)
                                .setUpstreamDataSourceFactory(ForYouVideoFragmentCacheFactory())
                        ).a(mediaItem)
                        player?.X0(mediaSource)
                    } else {
                        // The URL without its query string is used as cache key
                        val videoURLRendered =
                            if (videoModel?.video_url?.contains("?") == true) {
                                // Cuts at the first "?". For example, "a/v.mp4?t=1" becomes
                                // "a/v.mp4", so links that differ only in query share one cache
                                // entry.
                                videoModel?.video_url?.substring(
                                    0,
                                    videoModel?.video_url?.indexOf("?") ?: 1
                                )
                            } else {
                                videoModel?.video_url
                            }

                        // Connect and read timeouts are 8000 ms each. The final true allows
                        // redirects between http and https.
                        val dataSourceFactory = DefaultHttpDataSourceFactory(
                            g1.a,
                            8000,
                            8000,
                            true
                        )
                        val cacheSourceFactory = CacheDataSource.Factory()
                            .setCache(CacheUtils.simpleCache)
                            .setUpstreamDataSourceFactory(dataSourceFactory)

                        // Only an explicit false takes the progressive path. A null hls flag is
                        // treated as HLS, both here and below.
                        val mediaItem: MediaItem = if (videoModel?.hls == false) {
                            MediaItem.Builder().setUri(videoModel?.video_url)
                                .setCustomCacheKey(videoURLRendered).build()
                        } else {
                            MediaItem.Builder().setUri(videoModel?.video_url)
                                .setMimeType(MimeTypes.APPLICATION_M3U8)
                                .setCustomCacheKey(videoURLRendered).build()
                        }
                        val mediaSource = if (videoModel?.hls == false) {
                            k0.b_2(cacheSourceFactory).a(mediaItem)
                        } else {
                            HlsMediaSource.Factory(cacheSourceFactory)
                                .setAllowChunklessPreparation(true)
                                .createMediaSource(mediaItem)
                        }

                        player?.X0(mediaSource)
                    }

                    player?.prepare()

                    binding?.playerView?.player = player

                    // Ads show only the bottom controls and other videos only the top ones. The
                    // unused set is hidden.
                    if (videoModel?.isAdvertisement == true) {
                        binding?.controlsBottom?.player = player
                        binding?.controlsTop?.hide()
                        binding?.controlsBottom?.show()
                    } else {
                        binding?.controlsTop?.player = player
                        binding?.controlsTop?.show()
                        binding?.controlsBottom?.hide()
                    }

                    player?.C(PlayerEventListener(this@ForYouVideoFragment))

                    // The saved position is applied once and then cleared, so a later bind does
                    // not seek back to it.
                    try {
                        playerPosition?.let {
                            player?.seekTo(it.toLong())
                            playerPosition = null
                        }
                    } catch (e: Exception) {
                        Log.e("Error", "Error setting player to a position")
                    }
                } else {
                    if (player != null && player?.A() != null) {
                        resumeIfReady()
                    } else {
                        player?.d(autoplay)
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error on binding url to player")
            }
        }
    }

    private class ViewCountListener(private val pojo: HomePOJO) : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // An absent value leaves the pojo untouched.
            if (snapshot.h() != null) {
                try {
                    // The value is parsed from its string form. If parsing fails, liveViews keeps
                    // its previous value.
                    val numViewers = snapshot.h().toString().toLong()
                    pojo.liveViews = numViewers
                    pojo.notifyChange()
                } catch (e: Exception) {
                    Log.e("Error", "Error comverting view count")
                }
            }
        }

        /**
         * Cancellation is ignored, so the last received count stays shown.
         */
        override fun onCancelled(error: DatabaseError) {
        }
    }

    private class LiveStatusListener(
        private val pojo: HomePOJO,
        private val fragment: ForYouVideoFragment
    ) : ValueEventListener {

        override fun onDataChange(snapshot: DataSnapshot) {

            if (snapshot.h() != null) {
                try {
                    // Known statuses are 0 (ended), 1 (live) and 2, 3 or 4 (paused, with 4 meaning
                    // preparing). Other values change nothing, and a non-numeric value is only
                    // logged.
                    val liveStatus = Integer.parseInt(snapshot.h().toString())

                    when (liveStatus) {
                        0 -> {
                            /**Video has ended*/
                            fragment.apply {
                                // End handling runs at most once. isPrepared is set first, so a
                                // repeated status 0 is ignored. It also runs only when streamEnded
                                // is exactly false; null skips it.
                                if (pojo.streamEnded == false && !this.isPrepared) {
                                    this.isPrepared = true
                                    if (AppConstants.profileSelectedInHome) {
                                        actionCallback?.onLiveEnded(pojo, currentIndex)
                                    }
                                    showBlackBarAndStatusBar()

                                    // Pause flags are cleared before notifying, so an ended stream
                                    // is never left marked as paused.
                                    pojo.apply {
                                        this.streamEnded = true
                                        if (isLivePaused == true) {
                                            isLivePaused = false
                                            isLivePreparing = false
                                        }
                                        notifyChange()
                                    }

                                    handleStreamEnd()
                                    if (pojo.isMarkedAsSeen == false) {
                                        markVideoSeen()
                                    }
                                    savePreBookLocal()
                                }
                            }
                        }
                        1 -> {
                            // Video is currently live and not buffering
                            if (pojo.isLivePaused == true) {
                                pojo.apply {
                                    this.isLivePaused = false
                                    this.isLivePreparing = false
                                    notifyChange()
                                }
                            }
                            fragment.hideBlackBarAndStatusBar()
                        }
                        2, 3, 4 -> {
                            fragment.apply {
                                progressBar?.hide()
                                binding?.playPauseButton?.hide()
                                // The progress bar and play button are hidden for every paused
                                // status. A stream that has already ended is not marked paused
                                // again by a late status.
                                if (pojo.streamEnded == null || pojo.streamEnded == false) {
                                    pojo.isLivePaused = true
                                    // Status 4 means the stream is still preparing
                                    pojo.isLivePreparing = liveStatus == 4
                                    pojo.notifyChange()
                                    showBlackBarAndStatusBar()
                                }
                            }
                        }

                    }
                } catch (e: Exception) {
                    Log.e("Error", "Error comverting view count")
                }
            }

        }

        override fun onCancelled(error: DatabaseError) {
        }

    }

    private class CommentsListener(
        private val fragment: ForYouVideoFragment,
        private val pojo: HomePOJO
    ) : CommentsActionListener {

        override fun openComments() {
            fragment.videoModel?.showComments = true
            // This is true only when the adapter holds at least two items. For example, an
            // itemCount of 1 gives false.
            fragment.videoModel?.hasMoreComments =
                fragment.commentsAdapter.itemCount >= 2
            fragment.videoModel?.notifyChange()
        }

        override fun closeComments() {
            fragment.videoModel?.showComments = false
            // Closing always resets hasMoreComments, so the next open recomputes it.
            fragment.videoModel?.hasMoreComments = false
            fragment.videoModel?.notifyChange()
        }

        override fun openCommentsSection() {
            fragment.openCommentsSheet()
        }

        override fun gotoChat() {
            fragment.actionCallback?.onChatClicked(pojo, fragment.currentIndex)
        }
    }

}
