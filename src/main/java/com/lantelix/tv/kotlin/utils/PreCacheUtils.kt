/*
 * Downloads the opening part of each progressive video in a queue into the app's cache, one video
 * at a time on the IO dispatcher. updatePlaylist replaces the queue and starts the chain.
 * preCacheVideo pops the head of the queue and writes it through a CacheWriter, whose progress
 * callback starts the next video once the requested length is cached. release stops the running
 * download and empties the queue. Entries use the URL without its query as their key, the same
 * form the player uses for its custom cache key.
 */
package com.lantelix.tv.kotlin.utils

import android.net.Uri
import android.util.Log
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.util.Util
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.home.HomePOJO
import java.io.InterruptedIOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object PreCacheUtils {
    /**
     * The most recently launched job; each video in the chain replaces it.
     */
    private var preCacheJob: Job? = null
    /**
     * Writer for the video in progress. Cancelling it stops the blocking cache() call.
     */
    var cacheTask: CacheWriter? = null
    /**
     * The cache written to. If it is null, preCacheVideo stops without downloading.
     */
    private var upstreamFactory: Cache? = Lantelix.cache
    /**
     * One upstream source shared by every CacheDataSource built here.
     */
    val defaultDataSource: DataSource = DefaultDataSourceFactory(
        Lantelix.getContext(),
        Util.getUserAgent(Lantelix.getContext(), "Playback")
    ).createDataSource()
    /**
     * Queue of videos still to fetch. Every access is synchronized on the list itself, because the
     * IO jobs and the callers run on different threads.
     */
    private var playlist: ArrayList<HomePOJO> = arrayListOf()

    fun release() {
        try {
            // The writer is cancelled as well because cache() blocks rather than suspends, so
            // cancelling the job alone would not stop a running download.
            preCacheJob?.cancel()
            cacheTask?.cancel()
            preCacheJob = null
            synchronized(playlist) { playlist.clear() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty list is ignored, leaving any current queue running. Otherwise the running download
     * is cancelled, the queue is replaced, and a new chain starts at its head.
     */
    fun updatePlaylist(listOfUrls: ArrayList<HomePOJO>) {
        try {
            if (listOfUrls.size > 0) {
                cacheTask?.cancel()
                preCacheJob?.cancel()
                preCacheJob = null
                synchronized(playlist) {
                    playlist.clear()
                    playlist.addAll(listOfUrls)
                }
                if (playlist.isNotEmpty()) preCacheVideo()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by CacheWriter as bytes arrive. With a 1_048_576-byte request, the call that reports
     * 1_048_576 cached starts the next video while this job is still finishing.
     */
    private fun onCacheProgress(requestLength: Long, bytesCached: Long, newBytesCached: Long) {
        if (requestLength == bytesCached) {
            // for continuous pre cache
            preCacheVideo()
        }
    }

    private fun preCacheVideo() {
        preCacheJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                // An empty queue ends the chain.
                val head = synchronized(playlist) {
                    if (playlist.isEmpty()) null else playlist.removeAt(0)
                } ?: return@launch
                var videoUrl: String = head.video_url ?: ""
                // Blank URLs and HLS playlists (.m3u8) are skipped in favour of the next entry.
                if (videoUrl.isBlank() || videoUrl.isEmpty() || videoUrl.contains(".m3u8")) {
                    preCacheVideo()
                    return@launch
                }
                var absoluteUrl: String = videoUrl
                if (absoluteUrl.contains("?"))
                    absoluteUrl = absoluteUrl.substring(0, absoluteUrl.indexOf("?"))
                // Falls back to 1 MB when the remote length can't be read
                val length: Long = try {
                    KotlinUtils.getBufferSize(KotlinUtils.getRemoteContentLength(URL(videoUrl)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    1024 * 1024
                }
                // The length caps how many bytes are written, and the key matches the player's
                // stripped-URL cache key.
                val dataSpec = DataSpec.Builder().setUri(Uri.parse(videoUrl)).setLength(length).setKey(absoluteUrl)
                    .build()
                try {
                    val cacheDataSource = CacheDataSource(
                        upstreamFactory ?: return@launch,
                        defaultDataSource
                    )
                    cacheTask = CacheWriter(
                        cacheDataSource,
                        dataSpec,
                        null
                    ) { requestLength: Long, bytesCached: Long, newBytesCached: Long ->
                        onCacheProgress(
                            requestLength,
                            bytesCached,
                            newBytesCached
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@launch
                }
                try {
                    // A job cancelled before the write starts never downloads.
                    if (!isActive) return@launch
                    cacheTask?.cache()
                } catch (e: InterruptedIOException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (isActive) preCacheVideo()
                }
            } catch (e: Exception) {
                Log.e("Error caching", "Error $e")
            }
        }
    }
}
