/*
 * Shared static helpers for a video feed: they page, diff, search and look up lists of HomePOJO
 * items, build ExoPlayer players and cached media sources, record viewers, watches and likes in
 * Firebase, and set up notification channels, launcher shortcuts and a few UI states. The Firebase
 * helpers key watches and likes by the device's ANDROID_ID under live_session/{video_id}. They
 * launch in GlobalScope and return at once, so a caller never sees whether a write succeeded.
 * Failures show up only in Logcat or as Crashlytics non-fatals. Watches are written by
 * registerWatchCount and removed by unregisterWatchCount, and likes are set by
 * addVideoLikeInFirebase or updateVideoLikeInFirebase and removed by removeVideoLikeInFirebase.
 * The state shared across calls is AppConstants.sharedPrefs, which the viewer helpers create on
 * first use, and CacheUtils.simpleCache, which every media source from createMediaSource reads.
 */
package com.lantelix.tv.kotlin.utils

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Color
import android.graphics.drawable.Icon
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DatabaseReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.instacart.library.truetime.TrueTime
import com.lantelix.tv.R
import com.lantelix.tv.SplashActivity
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.listeners.SnackbarActionListener
import com.lantelix.tv.models.CommentModel
import com.lantelix.tv.models.CustomSnackbarModel
import com.lantelix.tv.models.LikeLiveModel
import com.lantelix.tv.models.NotificationChannels
import com.lantelix.tv.models.NotificationGroup
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper
import com.lantelix.tv.utilities.NetworkUtils
import com.lantelix.tv.viewmodel.LiveViewCountItem
import de.hdodenhof.circleimageview.CircleImageView
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class KotlinUtils {
    companion object {
        /** Asks for the camera and the microphone that going live needs, when they are not granted yet. */
        @JvmStatic
        fun runIfRequired(activity: Activity) {
            // Only permissions not yet granted are kept, so a second call after the user accepts
            // both finds nothing left to request.
            val missing = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
            // When both are already granted no dialog is shown at all; the user's answer arrives
            // in the activity's onRequestPermissionsResult with request code 101.
            if (missing.isNotEmpty()) {
                ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 101)
            }
        }

        /** The items of newList whose video_id is not among originalList's. */
        @JvmStatic
        fun getNewItems(originalList: ArrayList<HomePOJO>, newList: ArrayList<HomePOJO>): List<HomePOJO> {
            // A HashSet of the known ids keeps the check linear in the two list sizes rather than
            // their product.
            val known = originalList.map { it.video_id }.toHashSet()
            // Order of newList is kept, and duplicates within newList both survive if their id is
            // new.
            return newList.filter { it.video_id !in known }
        }

        /**
         * True as soon as any element of newList is found in originalList by contains, which
         * compares through HomePOJO's equals rather than by video_id; an empty newList gives
         * false.
         */
        @JvmStatic
        fun containsAnyItem(originalList: ArrayList<HomePOJO>, newList: ArrayList<HomePOJO>): Boolean {
            for (checkItem: HomePOJO in newList) {
                if (originalList.contains(checkItem)) {
                    return true
                }
            }
            return false
        }

        /**
         * Replaces the app's dynamic launcher shortcuts with four deep-link shortcuts. A null
         * activity does nothing, and any exception from the shortcut service is printed and
         * swallowed.
         */
        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.N_MR1)
        fun createAppShortcuts(activity: Activity?) {
            activity?.let {
                try {
                    // getSystemService can return null, in which case the safe call below skips
                    // publishing.
                    val shortcutManager: ShortcutManager? = it.getSystemService(ShortcutManager::class.java)

                    //SHortcut 1
                    val shortcutCreateVideo: ShortcutInfo = ShortcutInfo.Builder(it, "shortcut_createVideo")
                            .setShortLabel("Create Video")
                            .setLongLabel("Create Video")
                            .setIcon(Icon.createWithResource(it, R.drawable.ic_record_video))
                            .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://record")))
                            .build()

                    //Shortcut 2
                    val shortcutSearch: ShortcutInfo = ShortcutInfo.Builder(it, "shortcut_SearchTrends")
                            .setShortLabel("Search Trends")
                            .setLongLabel("Search Trends")
                            .setIcon(Icon.createWithResource(it, R.drawable.ic_shortcut_search))
                            .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://search")))
                            .build()
                    //Shortcut 3
                    val shortcutChat: ShortcutInfo = ShortcutInfo.Builder(it, "shortcut_Chat")
                            .setShortLabel("Chat")
                            .setLongLabel("Chat with friends")
                            .setIcon(Icon.createWithResource(it, R.drawable.ic_shortcut_chat))
                            .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://chat")))
                            .build()

                    //Shortcut 4
                    val shortcutHome: ShortcutInfo = ShortcutInfo.Builder(it, "shortcut_Home")
                            .setShortLabel("Following Feed")
                            .setLongLabel("Following Feed")
                            .setIcon(Icon.createWithResource(it, R.drawable.ic_shortcut_home))
                            .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://followingfeed")))
                            .build()
                    // Setting dynamicShortcuts replaces the whole existing set; the fixed ids mean
                    // repeat calls update the same four shortcuts instead of adding more.
                    shortcutManager?.dynamicShortcuts = listOf(shortcutHome, shortcutChat, shortcutSearch, shortcutCreateVideo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Leaves no item of the bottom navigation menu checked; a null view is ignored.
         */
        @JvmStatic
        fun uncheckBottomNavigation(navigation: BottomNavigationView?) {
            navigation?.let {
                // While a group is exclusive, setting an item's checked state goes through the
                // menu's exclusive handling, which keeps that item checked, so group 1 is made
                // non-exclusive first and isChecked = false really clears each item.
                it.menu.setGroupCheckable(1, true, false)
                val size: Int = it.menu.size()
                (0 until size).forEach { index ->
                    it.menu.getItem(index).isChecked = false
                }
                // Exclusivity is turned back on so later taps again check exactly one item.
                it.menu.setGroupCheckable(1, true, true)
            }
        }

        /**
         * Returns the items after position index, up to four of them, as a new list. index is the
         * last position already shown, and -1 and 0 both start at position 1, so item 0 is never
         * part of a page.
         */
        @JvmStatic
        fun getNextPage(masterData: ArrayList<HomePOJO>, index: Int): ArrayList<HomePOJO> {
            val page = ArrayList<HomePOJO>()
            // With masterData of size 20: index 0 gives start 1 and end 5, so items 1 to 4; index
            // 4 gives start 5 and end 9, so items 5 to 8.
            val start: Int = if (index == -1 || index == 0) 1 else {
                index + 1
            }
            var end: Int = if (index == -1 || index == 0) 5 else {
                index + 5
            }
            try {
                // end is cut to the list size when it would run past the last item: size 7 and
                // index 4 give end 9, cut to 7, so the page is items 5 and 6.
                if (end > masterData.lastIndex) {
                    end = masterData.size
                }
                // Reaching the last index returns an empty page; with an empty list this matches
                // index -1, since lastIndex is then -1.
                if (index == masterData.lastIndex) {
                    //Reach the end so app will not proceed
                    return page
                }
                try {
                    // If start is beyond end, as with an index past the end or an empty list and
                    // index 0, subList throws, the exception is logged below and the page comes
                    // back empty.
                    val pageSubList: List<HomePOJO> = masterData.subList(start, end)
                    page.addAll(pageSubList.toList())
                } catch (e: IndexOutOfBoundsException) {
                    Log.e("Error", "Error getting sublist as IndexOutOfBoundsException")
                } catch (e: Exception) {
                    Log.e("Error", "Error getting sublist")
                }
            } catch (e: Exception) {
                Log.e("Error", "Error forming sublist")
            }

            // The page is a fresh list, not a view into masterData, so later changes to masterData
            // don't reach it.
            return page
        }

        /**
         * Same paging as getNextPage, except that start is also pulled back to the last index when
         * it would run past it.
         */
        @JvmStatic
        fun getNextPageSafe(masterData: ArrayList<HomePOJO>, index: Int): ArrayList<HomePOJO> {
            val page = ArrayList<HomePOJO>()
            var start: Int = if (index == -1 || index == 0) 1 else {
                index + 1
            }
            var end: Int = if (index == -1 || index == 0) 5 else {
                index + 5
            }
            try {
                if (end > masterData.lastIndex) {
                    end = masterData.size
                }

                // The clamp means an index past the end still yields one item: size 3 and index 5
                // give start 2 and end 3, so the last item is returned again instead of an empty
                // page.
                if (start > masterData.lastIndex) {
                    start = masterData.lastIndex
                }

                // With an empty list start becomes -1, subList throws IndexOutOfBoundsException,
                // and the empty page is returned after logging.
                if (index == masterData.lastIndex) {
                    //Reach the end so app will not proceed
                    return page
                }
                try {
                    val pageSubList: List<HomePOJO> = masterData.subList(start, end)
                    page.addAll(pageSubList.toList())
                } catch (e: IndexOutOfBoundsException) {
                    Log.e("Error", "Error getting sublist as IndexOutOfBoundsException")
                } catch (e: Exception) {
                    Log.e("Error", "Error getting sublist")
                }
            } catch (e: Exception) {
                Log.e("Error", "Error forming sublist")
            }

            return page
        }

        /**
         * Like getNewItems but matches through HomePOJO's equals via contains instead of comparing
         * video_id, and costs the product of both list sizes.
         */
        @JvmStatic
        fun findNewItems(originalList: ArrayList<HomePOJO>, newList: ArrayList<HomePOJO>): List<HomePOJO> {
            val newItems = ArrayList<HomePOJO>()
            for (i: HomePOJO in newList) {
                if (originalList.contains(i).not()) {
                    newItems.add(i)
                }
            }
            return newItems
        }

        /**
         * Builds a new player for the caller, who owns it and has to release it when done; a null
         * context yields null.
         */
        @JvmStatic
        fun createPlayer(context: Context?): SimpleExoPlayer? {
            if (context == null) return null
            // The renderers factory prefers extension renderers over platform ones when an
            // extension is present in the build.
            val renderersFactory: DefaultRenderersFactory = DefaultRenderersFactory(context)
            //Setting Extension Render Mode
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            // If a decoder fails to initialise, playback falls back to another decoder that can
            // handle the format rather than failing outright.
            renderersFactory.setEnableDecoderFallback(true)
            val builder: SimpleExoPlayer.Builder = SimpleExoPlayer.Builder(context, renderersFactory)
            builder.setLoadControl(DefaultLoadControl.Builder().build())
            return builder.setBandwidthMeter(DefaultBandwidthMeter.Builder(context).build()).build()
        }

        /**
         * Case-insensitive match of searchString against first name, last name or username, passed
         * through toSearchResults and cut to the first five results. An empty searchString matches
         * every item, because every string contains the empty string.
         */
        @JvmStatic
        fun searchUsers(searchString: String, arrayList: ArrayList<HomePOJO>): ArrayList<HomePOJO> {
            val emptyResults = ArrayList<HomePOJO>()
            try {
                val filteredResults = ArrayList<HomePOJO>()
                // Matching items are collected into filteredResults in their original order.
                arrayList.filterTo(filteredResults) {
                    when {
                        it.first_name.contains(searchString, true) -> {
                            true
                        }
                        it.last_name.contains(searchString, true) -> {
                            true
                        }
                        it.username.contains(searchString, true) -> {
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }

                val searchResults: ArrayList<HomePOJO> = filteredResults.toSearchResults()
                // Only the first five results are kept, copied into a new list so the result is
                // not a view of searchResults.
                if (searchResults.size > 5) {
                    val limitedList = ArrayList<HomePOJO>(searchResults.subList(0, 5))
                    return limitedList
                }
                return searchResults
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return emptyResults
        }

        /**
         * Builds a progressive source that reads through the shared CacheUtils.simpleCache,
         * fetching anything it lacks over HTTP; a null context yields null.
         */
        @JvmStatic
        fun createMediaSource(context: Context?, url: String): ProgressiveMediaSource? {
            if (context == null) return null
            val cacheKey: String = if (url.contains("?")) {
                val endIndex = url.indexOf("?")
                url.substring(0, endIndex)
            } else {
                url
            }

            // Default user agent and timeouts; the last argument lets redirects switch between
            // http and https.
            val httpDataSourceFactory = DefaultHttpDataSourceFactory(ExoPlayerLibraryInfo.DEFAULT_USER_AGENT, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true)

            val cacheDataSourceFactory: CacheDataSource.Factory = CacheDataSource.Factory()
                .setCache(CacheUtils.simpleCache)
                .setUpstreamDataSourceFactory(httpDataSourceFactory)

            // The full URL, query included, is still what gets requested; only the cache key is
            // shortened.
            val mediaItem = MediaItem.Builder()
                .setUri(url)
                .setCustomCacheKey(cacheKey)
                .build()
            return ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem)
        }

        /**
         * Returns at most the first five items of arrayList; searchString plays no part. With five
         * or fewer, arrayList itself is returned, not a copy, so later changes to it show through.
         */
        @JvmStatic
        fun limitResults(searchString: String, arrayList: ArrayList<HomePOJO>): ArrayList<HomePOJO> {
            var filteredResults = ArrayList<HomePOJO>()
            try {
                filteredResults = if (arrayList.size > 5) {
                    ArrayList<HomePOJO>(arrayList.subList(0, 5))
                } else {
                    arrayList
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return filteredResults
        }

        /**
         * Index of the first item with the given video_id, or -1 when none matches.
         */
        @JvmStatic
        fun indexOfVideo(videoId: String?, arrayList: ArrayList<HomePOJO>): Int {
            try {
                // forEachIndexed is inline, so the return inside the lambda leaves indexOfVideo
                // itself at the first match.
                arrayList.forEachIndexed { index, homePOJO ->
                    if (homePOJO.video_id == videoId) {
                        return index
                    }
                }
                return -1
            } catch (e: Exception) {
                e.printStackTrace()
                return -1
            }
        }

        /**
         * Shows the placeholder instead of loading when the URL is missing or is a known form that
         * names no image.
         */
        @JvmStatic
        fun loadProfileImage(imageView: CircleImageView, url: String?) {
            try {
                // Null, empty, the text "null" in any case, and the profile_pic path ending in
                // null all count as no picture.
                if (url.isNullOrEmpty() || url.equals("https://cdn.example/upload/profile_pic/null", true) || url.equals("null", true)) {
                    imageView.setImageResource(R.drawable.profile_image_placeholder)
                } else {
                    imageView.loadCircleProfileImage(url)
                }
            } catch (e: Exception) {
                Log.e("Error", "Error on binding url to player")
            }
        }

        /**
         * Creates the four notification groups and the configured channels on Android 8.0 and
         * later, and does nothing on older versions. Any exception is logged and swallowed.
         */
        @JvmStatic
        fun createNotificationChannels(context: Context) {
            val channelGroups: List<NotificationGroup> = listOf(NotificationChannelConfig.group1(), NotificationChannelConfig.group2(),
                NotificationChannelConfig.group3(), NotificationChannelConfig.group4())
            val channels: List<NotificationChannels> = listOf<NotificationChannels>(NotificationChannelConfig.channel1(), NotificationChannelConfig.channel2(),
                NotificationChannelConfig.channel3(), NotificationChannelConfig.channel4(), NotificationChannelConfig.channel5(), NotificationChannelConfig.channel6(),
                NotificationChannelConfig.channel7(), NotificationChannelConfig.channel8(), NotificationChannelConfig.channel9(), NotificationChannelConfig.channel10(),
                NotificationChannelConfig.channel11())

            try {
                //Create Channel Groups
                val groupChannels: MutableList<NotificationChannelGroup> = ArrayList<NotificationChannelGroup>()
                //Create Ungrouped Channels
                val ungroupedChannels: MutableList<NotificationChannel> = ArrayList<NotificationChannel>()
                val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Channel groups and channels only exist from API 26, so older devices skip all of
                // this.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channelGroups.forEach {
                        val notificationChannelGroup: NotificationChannelGroup = NotificationChannelGroup(it.groupId, it.groupName)
                        groupChannels.add(notificationChannelGroup)
                    }
                    notificationManager.createNotificationChannelGroups(groupChannels)

                    // Every config is turned into a NotificationChannel with default importance.
                    // For a channel that already exists on the device, the platform keeps the
                    // user's importance, so changing it here won't change installed channels.
                    for (i: NotificationChannels in channels) {
                        val channel: NotificationChannel = NotificationChannel(i.channelId, i.channelName, NotificationManager.IMPORTANCE_DEFAULT)
                        // An inactive config deletes any channel left over from earlier runs and
                        // is not recreated.
                        if (i.active.not()) {
                            notificationManager.deleteNotificationChannel(i.channelId)
                            continue
                        }
                        channel.setShowBadge(true)
                        channel.description = i.channelDescription
                        channel.group = i.channelGroupId
                        ungroupedChannels.add(channel)
                    }
                    // All active channels are created in one call, each already assigned to its
                    // group id.
                    notificationManager.createNotificationChannels(ungroupedChannels)
                }
            } catch (e: Exception) {
                Log.e("Error", "Error creating notification channel")
            }
        }


        /**
         * Adds the signed-in user to videos/{video_id}/viewers, which the creator's screen lists
         * by createdAt.
         */
        @JvmStatic
        fun registerViewer(context: Context?, firestore: FirebaseFirestore?, item: HomePOJO?) {
            // The document id is the user id, so each user has one viewer document per video and a
            // repeat call overwrites it with a new createdAt.
            try {
                if (context == null) return
                // The shared preferences are loaded on first use and then reused by later calls.
                if (AppConstants.sharedPrefs == null) AppConstants.sharedPrefs = AppHelper.getPreferences(context)
                val userId = AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "") ?: ""
                // Without a video id, or with no stored user id, nothing is written.
                val videoId = item?.video_id ?: return
                if (userId.isEmpty()) return
                // The write is fire-and-forget: no listener is attached, so failures go unseen.
                // timeInMillis is epoch milliseconds, so the UTC calendar doesn't change the
                // value.
                firestore?.collection("videos/$videoId/viewers")?.document(userId)?.set(
                    hashMapOf<String, Any>(
                        "userId" to userId,
                        "username" to (AppConstants.sharedPrefs.getString(AppConstants.USERNAME, "") ?: ""),
                        "createdAt" to Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
                    )
                )
            } catch (e: Exception) {
                Log.e("Error", "Error registering viewer")
            }
        }
        /**
         * Opens a profile link in whatever app handles it; failures such as no app to open it are
         * logged.
         */
        @JvmStatic
        fun openSocialProfile(activity: Activity, url: String) {
            try {
                var formattedUrl: String = url.trim()
                if (formattedUrl.startsWith("http://").not() && formattedUrl.startsWith("https://").not()) {
                    formattedUrl = "https://" + formattedUrl.trim()
                }
                val openApp: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl.trim()))
                activity.startActivity(openApp)
            } catch (e: Exception) {
                Log.e("Error", "Error opening social profile")
            }
        }

        /**
         * Adds the user as a viewer only when the VIEWER_REGISTERED_KEY preference is true, and
         * then only if no viewer document exists yet, so unlike registerViewer the first createdAt
         * is kept.
         */
        fun registerNewViewer(context: Context?, firestore: FirebaseFirestore?, item: HomePOJO?) {
            try {
                if (AppConstants.sharedPrefs == null) {
                    AppConstants.sharedPrefs = AppHelper.getPreferences(context)
                }
                val userId: String = AppConstants.sharedPrefs.getString(AppConstants.USER_Id_KEY, "") ?: ""
                // With the preference false, or never set, nothing is read or written.
                if (AppConstants.sharedPrefs.getBoolean(AppConstants.VIEWER_REGISTERED_KEY, false)) {
                    // Work starts in GlobalScope on the IO dispatcher and the function returns at
                    // once. The Firestore listeners that follow run on the main thread, as Task
                    // listeners do when no executor is given.
                    GlobalScope.launch(Dispatchers.IO) {
                        async {
                            if (context != null) {
                                firestore?.let { store ->
                                    store.collection("videos/${item?.video_id}/viewers")
                                        .document(userId)
                                        .get()
                                        .addOnSuccessListener { snapshot ->
                                            if (snapshot.exists().not()) {
                                                // The viewer document takes name, picture and
                                                // username from the stored preferences, with empty
                                                // strings for missing values, plus the user id and
                                                // the device clock's epoch milliseconds.
                                                val viewer = HashMap<String, Any>()
                                                viewer["firstname"] = AppConstants.sharedPrefs.getString(AppConstants.FIRST_NAME_KEY, "") ?: ""
                                                viewer["lastname"] = AppConstants.sharedPrefs.getString(AppConstants.LAST_NAME_KEY, "") ?: ""
                                                viewer["profilePic"] = AppConstants.sharedPrefs.getString(AppConstants.PROFILE_PIC_URL_KEY, "") ?: ""
                                                viewer["userName"] = AppConstants.sharedPrefs.getString(AppConstants.USER_NAME_KEY, "") ?: ""
                                                viewer["userId"] = userId
                                                viewer["createdAt"] = System.currentTimeMillis()
                                                store.collection("videos/${item?.video_id}/viewers")
                                                    .document(userId)
                                                    .set(viewer)
                                                    .addOnSuccessListener { _ ->
                                                        Log.d("AddViewer", "DocumentSnapshot successfully written!")
                                                    }
                                                    .addOnFailureListener { e ->
                                                        Log.w("AddViewer", "Error writing document", e)
                                                    }
                                            } else {
                                                Log.d("getViewer", "DocumentSnapshot already exist")
                                            }
                                        }
                                        .addOnFailureListener { exception ->
                                            Log.w("getViewer", "Error getting document $exception")
                                        }
                                }
                            } else {
                                null
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
        }

        /**
         * Marks this device as watching the video by writing its start time; unregisterWatchCount
         * removes the same node.
         */
        fun registerWatchCount(context: Context?, database: DatabaseReference?, item: HomePOJO?) {
            try {
                GlobalScope.launch(Dispatchers.IO) {
                    if (context != null) {
                        // ANDROID_ID keys the entry, so each device has one watch node per video
                        // and a repeat call just updates startedAt.
                        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                        item?.video_id?.let {
                            // A null database or video id skips the write; a failed write is
                            // reported to Crashlytics as a non-fatal.
                            database?.child("live_session")
                                ?.child(it)
                                ?.child("watch")
                                ?.child("devices")
                                ?.child(deviceId)
                                ?.child("startedAt")
                                ?.setValue(Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis)
                                ?.addOnFailureListener { e ->
                                    FirebaseCrashlytics.getInstance().recordException(Exception("Exception_live_register ${e.message}"))
                                }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
        }

        /**
         * Removes this device's like node for the video, which addVideoLikeInFirebase and
         * updateVideoLikeInFirebase write; errors from the removal go to Crashlytics.
         */
        fun removeVideoLikeInFirebase(context: Context?, database: DatabaseReference?, item: HomePOJO?) {
            try {
                GlobalScope.launch(Dispatchers.IO) {
                    if (context != null) {
                        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                        item?.video_id?.let {
                            database?.child("live_session")
                                ?.child(it)
                                ?.child("like")
                                ?.child("devices")
                                ?.child(deviceId)
                                ?.removeValue { error, _ ->
                                    if (error != null) {
                                        FirebaseCrashlytics.getInstance().recordException(Exception("Exception_like_un_register ${error.message ?: ""}"))
                                    }
                                }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
        }

        /**
         * Shows an indefinite snackbar with a custom message and action. It stays until the action
         * succeeds or the caller dismisses it through the instance handed to onSnackbarCreated.
         */
        fun showCustomSnackbar(activity: Activity?, view: View, model: CustomSnackbarModel, listener: SnackbarActionListener) {
            activity?.apply {
                try {
                    // LENGTH_INDEFINITE keeps the snackbar on screen with no timeout.
                    val bottomSheetSnackbar: Snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE)
                    val customLayout: View = layoutInflater.inflate(R.layout.item_custom_snackbar, null)
                    bottomSheetSnackbar.view.setBackgroundColor(Color.TRANSPARENT)
                    val layout: Snackbar.SnackbarLayout = bottomSheetSnackbar.view as Snackbar.SnackbarLayout
                    val message: AppCompatTextView = customLayout.findViewById(R.id.tvMessage) as AppCompatTextView
                    message.text = model.message
                    val actionButton: AppCompatTextView = customLayout.findViewById(R.id.tvAction) as AppCompatTextView
                    actionButton.text = model.actionText
                    // The action only runs, and the snackbar only closes, while online; tapping
                    // offline leaves it showing.
                    actionButton.setDebouncedClickListener {
                        if (NetworkUtils.isOnline(activity)) {
                            listener.onActionClicked()
                            bottomSheetSnackbar.dismiss()
                        }
                    }
                    // The caller gets the snackbar before it is shown, so it can keep a reference
                    // and dismiss it later.
                    listener.onSnackbarCreated(bottomSheetSnackbar)
                    layout.setPadding(0, 0, 0, 0)
                    // The custom layout goes in at index 0, ahead of the snackbar's own text and
                    // action views, which stay empty. Inflating with a null parent means the
                    // layout's root layout params are not applied.
                    layout.addView(customLayout, 0)
                    bottomSheetSnackbar.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Removes the watch node written by registerWatchCount for this device and video; removal
         * errors go to Crashlytics.
         */
        fun unregisterWatchCount(context: Context?, database: DatabaseReference?, item: HomePOJO?) {
            try {
                GlobalScope.launch(Dispatchers.IO) {
                    if (context != null) {
                        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                        item?.video_id?.let {
                            database?.child("live_session")
                                ?.child(it)
                                ?.child("watch")
                                ?.child("devices")
                                ?.child(deviceId)
                                ?.removeValue { error, _ ->
                                    if (error != null) {
                                        FirebaseCrashlytics.getInstance().recordException(Exception("Exception_live_un_register ${error.message ?: ""}"))
                                    }
                                }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
        }

        /**
         * Copies live viewer counts onto matching feed items by video_id, in GlobalScope on the
         * default dispatcher, so the items change off the main thread after this returns.
         */
        @JvmStatic
        fun updateAllViewCount(coViewCount: ArrayList<LiveViewCountItem>?, arrayList: ArrayList<HomePOJO>) {
            GlobalScope.launch {
                async {
                    try {
                        coViewCount?.let {
                            arrayList.forEach {
                                val index: Int = coViewCount.indexOfFirst { item -> item.videoId == it.video_id }
                                // Items with no count entry keep their current liveCount; for each
                                // item only the first matching count is used.
                                if (index == -1) return@forEach
                                it.liveCount = coViewCount[index].viewCount.toLong()
                                it.notifyChange()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Returns null instead of throwing when FirebaseFirestore.getInstance fails, for example
         * when the default Firebase app isn't initialised.
         */
        fun getFirestore(): FirebaseFirestore? {
            var firestore: FirebaseFirestore? = null
            try {
                firestore = FirebaseFirestore.getInstance()
            } catch (e: Exception) {
                firestore = null
            }
            return firestore
        }

        /**
         * Sets the followed state for items of the given user through setFollowedForUser; any
         * exception is logged and the list is left as far as it got.
         */
        @JvmStatic
        fun setFollowState(data: ArrayList<HomePOJO>, userId: String, newState: Boolean) {
            try {
                data.setFollowedForUser(userId, newState)
            } catch (e: Exception) {
                Log.e("Error", "Error")
            }
        }

        /**
         * Same contract as setFollowState but goes through setFollowedIncludingTrending; newState
         * is passed through unchanged.
         */
        @JvmStatic
        fun clearFollowState(data: ArrayList<HomePOJO>, userId: String, newState: Boolean) {
            try {
                data.setFollowedIncludingTrending(userId, newState)
            } catch (e: Exception) {
                Log.e("Error", "Error")
            }
        }

        /**
         * Writes this device's like with a timestamp and likeType. setValue replaces the node, so
         * a device holds one like per video carrying the latest type; this does the same as
         * addVideoLikeInFirebase.
         */
        fun updateVideoLikeInFirebase(context: Context?, database: DatabaseReference?, item: HomePOJO?, likeType: String) {
            try {
                GlobalScope.launch(Dispatchers.IO) {
                    if (context != null) {
                        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                        val viewCountItem: LikeLiveModel = LikeLiveModel(Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis, likeType)
                        item?.video_id?.let {
                            database?.child("live_session")
                                ?.child(it)
                                ?.child("like")
                                ?.child("devices")
                                ?.child(deviceId)
                                ?.setValue(viewCountItem)
                                ?.addOnFailureListener { e ->
                                    FirebaseCrashlytics.getInstance().recordException(Exception("Exception_like_register ${e.message}"))
                                }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
        }

        /**
         * Clears bottomMargin on every item in place and returns the same list, not a copy.
         */
        @JvmStatic
        fun resetBottomMargins(arrayList: ArrayList<HomePOJO>): ArrayList<HomePOJO> {
            arrayList.forEach {
                it.bottomMargin = false
            }
            return arrayList
        }

        /**
         * Milliseconds from the given time to now by TrueTime; null input or a failure gives 0.
         */
        fun getTimeDifferenceFromNow(utcTime: Long?): Long {
            utcTime?.let {
                try {
                    // TrueTime.now() throws when TrueTime hasn't been initialised, which lands in
                    // the catch and yields 0. Example: now 10_000_700 and utcTime 10_000_400, cut
                    // to 10_000_000 by the conversion, give 700.
                    val trueTimeNow = TrueTime.now()
                    return trueTimeNow.time - convertUtcToLocalMillis(it)
                } catch (e: Exception) {
                    Log.e("Error", "Error parsing UTC")
                }
            }
            return 0L
        }

        fun addVideoLikeInFirebase(context: Context?, database: DatabaseReference?, item: HomePOJO?, likeType: String) {
            try {
                GlobalScope.launch(Dispatchers.IO) {
                    if (context != null) {
                        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                        val viewCountItem: LikeLiveModel = LikeLiveModel(Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis, likeType)
                        item?.video_id?.let {
                            database?.child("live_session")
                                ?.child(it)
                                ?.child("like")
                                ?.child("devices")
                                ?.child(deviceId)
                                ?.setValue(viewCountItem)
                                ?.addOnFailureListener { e ->
                                    FirebaseCrashlytics.getInstance().recordException(Exception("Exception_like_register ${e.message}"))
                                }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
        }

        /**
         * True for slots 2, 6, 10 and 17, and past 18 for every slot ending in 7: 27, 37 and so
         * on.
         */
        fun isHighlightSlot(i: Int): Boolean {
            val first: IntArray = intArrayOf(2, 6, 10, 17)
            //Limit is 18 so 10 it is
            for (f in first) {
                if (f == i)
                    return true
            }

            // For 27, (27 + 3) % 10 is 0, so it is a highlight slot; for 18 and below only the
            // fixed list counts.
            if (i > 18) {
                return (i + 3) % 10 == 0
            }
            return false
        }

        /**
         * True for slots 1, 4, 7 and 14, and past 18 for every slot ending in 9: 19, 29 and so on.
         * No slot is both featured and a highlight.
         */
        fun isFeaturedSlot(i: Int): Boolean {
            val first: IntArray = intArrayOf(1, 4, 7, 14)
            //Limit is 18 so 10 it is
            for (f in first) {
                if (f == i)
                    return true
            }

            // For 19, (19 + 1) % 10 is 0, so it is featured.
            if (i > 18) {
                return (i + 1) % 10 == 0
            }
            return false
        }

        /**
         * Sends the user back to SplashActivity and finishes the current activity while
         * AppConstants.appRestartRequired is set.
         */
        fun restartIfRequired(activity: Activity?) {
            try {
                activity?.apply {
                    // The flag is not cleared here, so every call restarts for as long as it stays
                    // true.
                    if (AppConstants.appRestartRequired) {
                        startActivity(Intent(this, SplashActivity::class.java))
                        finish()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * fb_id of each item in list order, duplicates included; an exception gives an empty list.
         */
        fun getFacebookIds(arrayList: ArrayList<HomePOJO>): List<String> {
            try {
                return arrayList.map { it.fb_id }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return emptyList()
        }

        /**
         * video_id of each item in list order, duplicates included; an exception gives an empty
         * list.
         */
        fun getVideoIds(arrayList: ArrayList<HomePOJO>): List<String> {
            try {
                return arrayList.map { it.video_id }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return emptyList()
        }

        /**
         * True when any item has this video_id; an empty list gives false.
         */
        fun containsVideo(videoId: String?, arrayList: ArrayList<HomePOJO>): Boolean {
            try {
                return arrayList.any { it.video_id == videoId }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * True only for a source error whose cause chain contains BehindLiveWindowException, the
         * case where the player has fallen behind a live stream's window and needs preparing
         * again.
         */
        fun isMediaSourceError(e: ExoPlaybackException): Boolean {
            // sourceException throws unless the type is TYPE_SOURCE, so the type check has to come
            // first.
            if (e.type != ExoPlaybackException.TYPE_SOURCE)
                return false

            // Each cause is checked in turn, so a wrapped BehindLiveWindowException is found too.
            var cause: Throwable? = e.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException)
                    return true
                cause = cause.cause
            }

            return false
        }

        /**
         * Maps a content length to a buffer size. 500_000 stays 500_000; 2_000_000 gives
         * 1_048_576; 3_000_000 gives 2_621_440; 20_000_000 gives 5_242_880. Zero and negative
         * sizes come back unchanged.
         */
        fun getBufferSize(bytes: Int): Long = when {
            bytes <= 1_048_576 -> {
                bytes.toLong()
            }
            // Sizes from 1_048_577 to 2_621_440 match no branch before else and so get 1_048_576.
            bytes in 2_621_441..10_485_760 -> {
                2_621_440
            }
            bytes > 10_485_760 -> {
                5_242_880
            }
            else -> {
                1_048_576L
            }
        }

        /** Usage : When we are getting video UTC time and we need it to convert to given local time */
        fun convertUtcToLocalMillis(utcTime: Long?): Long {
            // Each round trip formats and parses with the same zone, so the instant comes back
            // with only its milliseconds dropped: 61_500 gives 61_000. Null input or a failure
            // gives 0.
            utcTime?.let {
                try {
                    // CREATE UTC TIME
                    var simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
                    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    // The UTC round trip cuts the value to whole seconds, because the pattern has
                    // no milliseconds.
                    val utcDate: Date? = simpleDateFormat.parse(simpleDateFormat.format(Date(utcTime)))

                    //CONVERT UTC TIME TO LOCAL TIME
                    simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
                    // Formatting and parsing both in the device zone gives back the same instant,
                    // so no zone offset is added.
                    simpleDateFormat.timeZone = TimeZone.getDefault()
                    if (utcDate != null) {
                        val localTimeZoneDate: Date? = simpleDateFormat.parse(simpleDateFormat.format(utcDate))
                        return localTimeZoneDate!!.time
                    }
                } catch (e: Exception) {
                    Log.e("Error", "Error parsing UTC")
                }
            }
            return 0L
        }

        /**
         * Index of the first comment with this documentId, or null when the list is null or
         * nothing matches.
         */
        fun findDocumentIndex(list: ArrayList<CommentModel>?, documentId: String): Int? {
            try {
                val item: List<CommentModel>? = list?.filter {
                    it.documentId == documentId
                }

                // The filter only decides whether a match exists; the index itself comes from a
                // second pass with indexOfFirst.
                if (item?.isEmpty() == false) {
                    return list?.indexOfFirst { it.documentId == documentId }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
            return null
        }

        /** Usage : When want to calculate preload bytes for default use and fallback is 512KB*/
        @Throws(IOException::class)
        fun estimatePreloadBytes(url: String, touchRatio: Int = 4): Long {
            // The retriever holds native resources, so every path below releases it.
            val metadataRetriever = MediaMetadataRetriever()
            try {
                // On a remote URL this reads from the network and blocks the calling thread. If it
                // fails, the retriever is released and the exception goes to the caller, as
                // @Throws states.
                metadataRetriever.setDataSource(url, HashMap())
            } catch (e: Exception) {
                metadataRetriever.release()
                throw e
            }
            try {
                // A missing or non-numeric bitrate throws into the catch and ends in the 512 KiB
                // fallback.
                val bitRate: String = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)!!
                if (bitRate.toLong() > 0) {
                    // The bitrate is in bits per second, so dividing by 8 gives bytes per second,
                    // and a quarter of that is returned: 2_000_000 gives 250_000, then 62_500.
                    val bits = bitRate.toLong() / 8
                    val minimumBits = bits * 0.25
                    return minimumBits.toLong()
                }
            } catch (e: Exception) {
                Log.e("Error", "Error from remote")
            } finally {
                metadataRetriever.release()
            }
            // Reached for a bitrate of 0 or below and after any failure; this is 524_288 bytes.
            return 512 * 1024L
        }

        /**
         * Content length of the resource by a GET request: 0 when the request fails, and -1 when
         * the server sends no length or one too big for an Int.
         */
        fun getRemoteContentLength(url: URL): Int {
            var urlConnection: URLConnection? = null
            return try {
                // The connection is wrapped by Firebase Performance so the request is measured;
                // opening happens inside the try, so failures here also give 0.
                urlConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                if (urlConnection is HttpURLConnection) {
                    urlConnection.requestMethod = "GET"
                }
                // Getting the input stream sends the request and waits for the response headers
                // before the length is read.
                urlConnection.inputStream
                urlConnection.contentLength
            } catch (e: IOException) {
                // Both catches give 0, so the caller cannot tell an I/O failure from any other
                // exception.
                0
            } catch (e: Exception) {
                0
            } finally {
                if (urlConnection is HttpURLConnection) {
                    urlConnection.disconnect()
                }
            }
        }
    }
}
