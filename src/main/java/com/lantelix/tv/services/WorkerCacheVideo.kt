/*
 * Background work that pre-caches a list of video URLs one after another. doWork parses the JSON
 * input into a queue, then runs preCacheVideo inside runBlocking. Each call takes the queue's head
 * and launches a CacheDownloadTask, whose run calls triggerPreCache when done, so downloads happen
 * in sequence until the queue is empty. The worker shares its cache with those tasks through the
 * companion methods, and the tasks restart the chain through them.
 */
package com.lantelix.tv.services

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.gson.Gson
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.models.CacheModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.net.URL

class WorkerCacheVideo(
    private var context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    /**
     * Queue of URLs still to cache, consumed from index 0.
     */
    private var cacheUrls = ArrayList<String>()
    private var cache: SimpleCache? = null
    private var job: Job? = null
    private lateinit var scope: CoroutineScope
    /**
     * Set when any URL fails before its download starts; a single failure makes the whole work
     * fail.
     */
    private var failed = false


    override fun doWork(): Result {
        val str = inputData.getString("VIDEO_LIST")
        cache = Lantelix.cache


        // Null input gives a null model, leaving the queue empty.
        val list = Gson().fromJson(str, CacheModel::class.java)

        list?.cacheUrl?.let {
            cacheUrls.addAll(it)
        }


        if (cacheUrls.isNotEmpty()) {
            // scope must be set before preCacheVideo runs; runBlocking waits for every coroutine
            // launched in it, so doWork blocks until the chain stops launching.
            runBlocking { scope = this; preCacheVideo() }
        }

        // Returns once every download of the chain has ended; a URL that could not be set up fails the work.
        return if (failed) Result.failure() else Result.success()
    }


    // Takes the next queued URL and caches it; the download task calls back here for the following one.
    private fun preCacheVideo() {
        scope.launch(Dispatchers.IO) {
            try {
                var video = if (cacheUrls.isNotEmpty()) {
                    val element: String = cacheUrls[0]
                    cacheUrls.removeAt(0)
                    element
                } else {
                    null
                }
                // A blank entry launches no task and is skipped, so the next URL is taken.
                if (!video.isNullOrBlank()) {
                    val position = 0
                    // The query string is dropped for the cache key, so "v.mp4?t=1" and
                    // "v.mp4?t=2" share one cache entry.
                    val videoID = if (video.contains("?"))
                        video.substring(
                            position,
                            (video.indexOf("?"))
                        ) else video
                    val model = DataSpec.Builder()
                        .setUri(Uri.parse(video))
                        .setLength(KotlinUtils.getBufferSize(KotlinUtils.getRemoteContentLength(URL(video))))
                        .setKey(videoID)
                        .build()

                    val upstream: DefaultDataSource =
                        DefaultDataSourceFactory(
                            context,
                            Util.getUserAgent(context, "Playback")
                        ).createDataSource()
                    // Launched as a child of scope, so runBlocking also waits for the download
                    // itself.
                    job =
                        scope.launch(
                            Dispatchers.IO
                        ) { CacheDownloadTask(this@WorkerCacheVideo, upstream, model).run() }
                } else if (video != null) {
                    preCacheVideo()
                }

            } catch (e: Exception) {
                // An exception here launches no task, so the chain moves on to the next URL.
                Log.e("Error caching", "Error $e")
                failed = true
                preCacheVideo()
            }
        }
    }


    companion object {
        fun triggerPreCache(video: WorkerCacheVideo) {
            video.preCacheVideo()
        }

        fun getCache(video: WorkerCacheVideo): SimpleCache? {
            return video.cache
        }
    }

    fun getContext():Context{
        return context
    }



}
