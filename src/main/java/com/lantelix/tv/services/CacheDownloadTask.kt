/*
 * Downloads one URL into the shared cache and then asks the worker to start the next one. run
 * writes through a cache-backed data source and sends a local "pre_cache" broadcast once progress
 * reaches 100 percent. It then always hands control back to WorkerCacheVideo, whether the download
 * finished, failed or found no cache.
 */
package com.lantelix.tv.services

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import java.io.InterruptedIOException

internal class CacheDownloadTask
    (
    private var video: WorkerCacheVideo,
    private val dataSource: DataSource,
    private var spec: DataSpec
) {

    companion object{
        private fun notifyDownloadProgress(
            video: WorkerCacheVideo,
            contentLength: Long,
            bytesCached: Long,
            newBytesCached: Long
        ) {
            // Percent of the content cached: 500 of 500 bytes gives 100.0, so only a fully cached
            // item triggers the broadcast.
            val progress: Double = bytesCached * 100.0 / contentLength
            if (progress == 100.0) {
                try {
                    val intent = Intent("pre_cache")
                    intent.putExtra("Downloaded", true)
                    LocalBroadcastManager.getInstance(video.getContext()).sendBroadcast(intent)
                } catch (e: Exception) {
                }
            }
        }
    }

    fun run() {
        // With no cache the download is skipped, but the chain still continues below.
        WorkerCacheVideo.getCache(video)?.let {
            val dataSink = CacheDataSource(
                it,
                dataSource
            )
            val cacheWriter = CacheWriter(
                dataSink,
                spec,
                null
            ) { contentLength, bytesCached, newBytesCached ->
                notifyDownloadProgress(
                    video,
                    contentLength,
                    bytesCached,
                    newBytesCached
                )
            }
            // Failures are only logged, so the next URL is still queued.
            try {
                cacheWriter.cache()
            } catch (e: InterruptedIOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        WorkerCacheVideo.triggerPreCache(
            video
        )
    }

}
