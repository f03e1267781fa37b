/*
 * Data-binding adapters that push feed, comment, creator, category and ad models onto views.
 * Generated binding code calls each method when its layout attributes change, and the method sets
 * text, drawables, listeners or visibility on the target view. Most adapters wrap their work in
 * try/catch and only log, so a bad value leaves the view in its earlier state instead of crashing
 * the list. Counts go through AppHelper formatting, and visibility goes through showView, hideView
 * or makeInvisible. The video adapter builds a fresh ExoPlayer over the shared
 * CacheUtils.simpleCache for each url it is bound to, and the comment-count adapter reads a
 * missing count from Firestore and stores it back on the item.
 */
package com.lantelix.tv.kotlin.utils

import android.text.InputType
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.BindingAdapter
import com.airbnb.lottie.LottieAnimationView
import com.apradanas.simplelinkabletext.LinkableTextView
import com.apradanas.simplelinkabletext.Link
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.imageview.ShapeableImageView
import com.lantelix.tv.R
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.listeners.VideoActionListener
import com.lantelix.tv.models.CommentModel
import com.lantelix.tv.models.OnBoardingCategory
import com.lantelix.tv.models.OnBoardingTopCreators
import com.lantelix.tv.models.TrendingUserModel
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object BindingUtils {
    /**
     * requireAll = false lets this adapter run when any of the three attributes is set, and absent
     * ones arrive as null. Each call with a url builds a new player, attaches it to the view and
     * then releases the old one, so rebinding a recycled view swaps players instead of reusing
     * them.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:video_url", "app:eventListener", "app:position"], requireAll = false)
    fun bindVideoUrl(
        playerView: PlayerView,
        itemUrl: String?,
        eventListener: Player.Listener?,
        position: Int?
    ) {
        // With no url nothing changes, and the view keeps whatever player it already had.
        if (itemUrl == null) return

        // The old player is captured before the view's player is replaced, so it can be released
        // only after the new one is attached.
        val oldPlayer = playerView.player
        var player: SimpleExoPlayer? = null
        try {
            player = SimpleExoPlayer.Builder(Lantelix.getContext(), DefaultRenderersFactory(Lantelix.getContext()))
                .setLoadControl(
                    DefaultLoadControl.Builder()
                        .setPrioritizeTimeOverSizeThresholds(false)
                        .setBufferDurationsMs(5000, 10000, 3000, 3000)
                        .createDefaultLoadControl()
                )
                .setTrackSelector(DefaultTrackSelector())
                .build()

            // Playback begins by itself as soon as the player is ready, with no separate play
            // call.
            player.setPlayWhenReady(true)

            // This keeps the last frame on screen while the player is reset or replaced, so a swap
            // does not flash an empty surface.
            playerView.setKeepContentOnPlayerReset(true)
            playerView.setUseController(true)

            // The cache key is the url without its query string
            val filesSrc = if (itemUrl.contains("?")) {
                itemUrl.substring(0, itemUrl.indexOf("?"))
            } else itemUrl

            // The cache looks up entries by the request's own key through cacheKeyOf, below,
            // rather than by its full uri.
            val cacheKeyFactory = CacheKeyFactory { dataSpec: DataSpec -> cacheKeyOf(dataSpec) }

            // The uri keeps the query for the real download, while the custom cache key drops it.
            // The same file fetched with different query strings can therefore map to one cache
            // entry.
            val mediaItem = MediaItem.Builder().setUri(itemUrl).setCustomCacheKey(filesSrc).build()

            // The upstream HTTP factory uses ExoPlayer's default user agent and timeouts, and the
            // final true allows redirects that switch between http and https.
            val httpDataSourceFactory = com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(
                ExoPlayerLibraryInfo.DEFAULT_USER_AGENT,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true
            )

            // Reads go through CacheUtils.simpleCache, and the network factory above is used only
            // for data the cache does not hold.
            val dataSourceFactory = CacheDataSource.Factory()
                .setCache(CacheUtils.simpleCache)
                .setCacheKeyFactory(cacheKeyFactory)
                .setUpstreamDataSourceFactory(httpDataSourceFactory)

            // 0.05 × 1024 × 1024 = 52428.8, which toInt truncates to 52428 bytes loaded between
            // checks on whether loading should continue.
            val source = ProgressiveMediaSource.Factory(dataSourceFactory)
                .setContinueLoadingCheckIntervalBytes((0.05 * 1024 * 1024).toInt())
                .createMediaSource(mediaItem)

            // The order here is source, then prepare, then attach to the view, and only after that
            // release the previous player.
            player.setMediaSource(source)
            player.prepare()
            playerView.player = player
            // The old player is released only after the view holds the new one, so the view is
            // never left pointing at a released player.
            oldPlayer?.release()

            // The listener is added last, so it is never registered on a player whose setup threw
            // earlier.
            if (eventListener != null) {
                player.addListener(eventListener)
            }
        } catch (e: Exception) {
            // A player built before the failure is released only if it never reached the view.
            // Once attached, the view keeps it and this adapter does not release it.
            if (playerView.player !== player) player?.release()
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Shows the heart view and picks its background from pojo.liked.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:liked"], requireAll = true)
    fun bindLiked(follow: ImageView, pojo: HomePOJO?) {
        try {
            if (pojo != null) {
                showView(follow)
                // liked selects the filled orange heart, otherwise the white heart.
                if (pojo.liked) {
                    follow.setBackgroundResource(R.drawable.heart_filled_orange)
                } else {
                    follow.setBackgroundResource(R.drawable.heart_white)
                }
            } else {
                // A null item still shows the view, and it keeps whatever background it had
                // before.
                showView(follow)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error binding like")
        }
    }

    /**
     * Writes the item's view count and sets the views icon as the start drawable.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:viewCountData"], requireAll = true)
    fun bindViewCountData(viewCountView: AppCompatTextView, pojo: HomePOJO?) {
        try {
            if (pojo != null) {
                // A views value of the text "null" in any case, or an empty string, shows "0"
                // without parsing.
                if (pojo.views.equals("null", true) || pojo.views.equals("", true)) {
                    viewCountView.text = "0"
                } else {
                    if (pojo.views ?: 0 == 1) {
                        // views is parsed with toLong. A value that is not a whole number throws,
                        // the catch only logs, and both the text and the icon below stay as they
                        // were.
                        viewCountView.text = "${AppHelper.formatCompactCountWithSpace(pojo.views!!.toLong())}"
                    } else {
                        viewCountView.text = "${AppHelper.formatCompactCountWithSpace(pojo.views!!.toLong())}"
                    }
                }
            } else {
                viewCountView.text = "0"
            }
            // The icon is set on every successful path, including a null item that showed "0".
            viewCountView.setCompoundDrawablesWithIntrinsicBounds(
                ResourcesCompat.getDrawable(
                    viewCountView.context.resources,
                    R.drawable.ic_views,
                    null
                ),
                null,
                null,
                null
            )
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * The adapter is attached to the like icon, and the count text view and listener come in as
     * the other two attributes. requireAll = true means generated code uses it only where all
     * three are set.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:likeData", "app:likeCountView", "app:clickListener"], requireAll = true)
    fun bindLikeData(
        likeImage: AppCompatImageView, pojo: HomePOJO?,
        countView: AppCompatTextView,
        videoActionListener: VideoActionListener?
    ) {
        try {
            if (pojo != null) {
                // A liked item gets the filled icon and any other item gets the outline icon, so a
                // recycled view never keeps a stale state.
                if (pojo.liked) {
                    likeImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            likeImage.context.resources,
                            R.drawable.ic_like_filled,
                            null
                        )
                    )
                } else {
                    likeImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            likeImage.context.resources,
                            R.drawable.ic_like_video,
                            null
                        )
                    )
                }
                // like_count follows the same rule as views: "null" or empty shows "0", and
                // otherwise it is parsed as Long and formatted.
                if (pojo.like_count.equals("null", true) || pojo.like_count.equals("", true)) {
                    countView.text = "0"
                } else {
                    countView.text = "${AppHelper.formatCompactCountWithSpace(pojo.like_count!!.toLong())}"
                }
            } else {
                // A null item resets both the count and the icon to the not-liked look.
                countView.text = "0"
                likeImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        likeImage.context.resources,
                        R.drawable.ic_like_video,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Share count uses the same "null"/empty-to-"0" rule as the other HomePOJO counts.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:ShareData"], requireAll = true)
    fun bindShareData(
        shareCount: AppCompatTextView, pojo: HomePOJO?
    ) {
        try {
            if (pojo != null) {
                if (pojo.share_count.equals("null", true) || pojo.share_count.equals("", true)) {
                    shareCount.text = "0"
                } else {
                    shareCount.text = "${AppHelper.formatCompactCountWithSpace(pojo.share_count!!.toLong())}"
                }
            } else {
                shareCount.text = "0"
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * The follow text is shown only off the live tab, for items the user does not follow and that
     * are not their own.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:follow"], requireAll = true)
    fun bindFollow(follow: AppCompatTextView, pojo: HomePOJO?) {
        try {
            if (pojo != null) {
                // isLiveTab is a nullable Boolean. Only false reaches the follow check, while true
                // or null hide the view, and bindLiveFollow handles the live case.
                if (pojo.isLiveTab == false) {
                    // The item's fb_id is compared, ignoring case, with the id stored under
                    // AppConstants.fbIdKey. A match counts as the user's own item and hides
                    // follow. An item with no fb_id is treated as someone else's.
                    if (!pojo.followed && (pojo.fb_id == null || !pojo.fb_id!!.equals(
                            AppConstants.sharedPrefs.getString(
                                AppConstants.fbIdKey, ""
                            ), true
                        ))
                    ) {
                        showView(follow)
                    } else {
                        hideView(follow)
                    }
                } else {
                    hideView(follow)
                }
            } else {
                hideView(follow)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error hiding follow")
        }
    }

    /**
     * Same liked/outline icon choice as bindLikeData, without any count.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:liveLike"], requireAll = true)
    fun bindLiveLike(likeImage: AppCompatImageView, pojo: HomePOJO?) {
        try {
            if (pojo != null) {
                if (pojo.liked) {
                    likeImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            likeImage.context.resources,
                            R.drawable.ic_like_filled,
                            null
                        )
                    )
                } else {
                    likeImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            likeImage.context.resources,
                            R.drawable.ic_like_video,
                            null
                        )
                    )
                }
            } else {
                likeImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        likeImage.context.resources,
                        R.drawable.ic_like_video,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * A non-null count shows the view with the live background and live-views icon, and a null
     * count hides it.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:liveCount"], requireAll = true)
    fun bindLiveCount(viewCountView: AppCompatTextView, liveCountValue: Long?) {
        try {
            if (liveCountValue != null) {
                // Zero is written as "0" directly. Every other value goes through
                // AppHelper.formatCompactCountWithSpace.
                if (liveCountValue == 0L) {
                    viewCountView.text = "0"
                } else {
                    viewCountView.text = "${AppHelper.formatCompactCountWithSpace(liveCountValue)}"
                }
                // The background and icon are reapplied on each bind so a recycled view always
                // carries the live styling.
                viewCountView.setBackgroundResource(R.drawable.bg_live_count)
                viewCountView.setCompoundDrawablesWithIntrinsicBounds(
                    ResourcesCompat.getDrawable(
                        viewCountView.context.resources,
                        R.drawable.live_views,
                        null
                    ), null, null, null
                )
                showView(viewCountView)
            } else {
                hideView(viewCountView)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }


    /**
     * Same count rule as bindLiveCount, but it leaves the background and icon alone.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:liveCountSearch"], requireAll = true)
    fun bindLiveCountSearch(viewCountView: AppCompatTextView, liveCountValue: Long?) {
        try {
            if (liveCountValue != null) {
                if (liveCountValue == 0L) {
                    viewCountView.text = "0"
                } else {
                    viewCountView.text = "${AppHelper.formatCompactCountWithSpace(liveCountValue)}"
                }
                showView(viewCountView)
            } else {
                hideView(viewCountView)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Shows the sound name and icon only when the item has a usable sound_id. The listener
     * attribute is required for the adapter to apply.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:soundData", "app:soundIcon", "app:clickListener"], requireAll = true)
    fun bindSoundData(
        view: AppCompatTextView, pojo: HomePOJO?, soundIcon: AppCompatImageView,
        videoActionListener: VideoActionListener?
    ) {
        try {
            // sound_id must be non-null, not empty, and not the text "null". Any of those hides
            // both the name and the icon.
            if (pojo != null && pojo.sound_id != null && pojo.sound_id != "" && pojo.sound_id != "null") {
                showView(view)
                showView(soundIcon)
                // A missing sound_name shows an empty text while the row stays visible.
                view.text = pojo.sound_name ?: ""
                // Marking the view selected lets a TextView set to marquee ellipsizing scroll,
                // since marquee only runs on selected or focused views.
                view.isSelected = true
            } else {
                hideView(view)
                hideView(soundIcon)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Attribute order maps onto the parameters after the first one. The adapter sits on the
     * LinkableTextView, and plainTextView supplies the AppCompatTextView. A description with '#'
     * goes to the linkable view and any other description goes to the plain one. Either way text
     * longer than one line is collapsed, with an arrow that toggles it.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:plainTextView", "app:hashTagData", "app:clickListener", "app:expandView", "app:parentLayout"], requireAll = true)
    fun bindHashtagData(
        view: LinkableTextView, textView: AppCompatTextView, pojo: HomePOJO?,
        videoActionListener: VideoActionListener?,
        expandView: AppCompatImageView,
        parentLayout: ConstraintLayout
    ) {
        try {
            if (pojo != null) {
                // The parent is shown up front, and the branches below hide it again when there is
                // no description.
                showView(parentLayout)
                // Every '#' followed by word characters becomes a link. For "fun #day_one!" the
                // link covers "#day_one" and stops at '!'.
                val hashTag: Link = Link(
                    Pattern.compile("(#\\w+)")
                )
                    .setUnderlined(false)
                    .setTextColor(view.context.resources.getColor(R.color.maincolor))
                    .setTextStyle(Link.TextStyle.NORMAL)
                    .setClickListener { tag ->
                        run {
                            // A tap on a tag passes the matched text to openHashtag. With a null
                            // listener the tap does nothing.
                            videoActionListener?.openHashtag(tag)
                        }
                    }
                val linkArrayList = ArrayList<Link>()
                // Links are used only when the description passes isValidString and contains '#'.
                // Any other text falls through to the plain text view.
                if (isValidString(pojo.video_description) && pojo.video_description!!.contains("#")) {
                    linkArrayList.add(hashTag)
                    hideView(textView)
                    showView(view)
                    // The description and its hashtag links are set together, and the plain view
                    // was hidden just before so only one of the two shows.
                    view.setText(pojo.video_description).addLinks(linkArrayList).build()
                    try {
                        // The layout is read right after setting text. If the view has not been
                        // laid out yet it is null, and no collapse or arrow setup happens on this
                        // bind.
                        val textLayout = view.layout
                        if (textLayout != null && textLayout.lineCount > 1) {
                            // The collapsed state is stored on the item, so the arrow and the text
                            // agree after the view is rebound for the same item.
                            pojo.isEllipseShown = true
                            // Collapses to one line. Ellipsize null cuts the overflow with no "…"
                            // marker.
                            view.setSingleLine()
                            view.setEllipsize(null)
                            showView(expandView)
                            expandView.setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    expandView.context.resources,
                                    R.drawable.ic_arrow_down,
                                    null
                                )
                            )
                            // setOnClickListener replaces any listener left from a previous bind,
                            // so each tap toggles only the current item.
                            expandView.setOnClickListener {
                                // Collapsed to expanded: the up arrow shows and multi-line input
                                // is set before single-line is turned off, so the full description
                                // wraps.
                                when (pojo.isEllipseShown) {
                                    true -> {
                                        expandView.setImageDrawable(
                                            ResourcesCompat.getDrawable(
                                                expandView.context.resources,
                                                R.drawable.ic_arrow_up,
                                                null
                                            )
                                        )
                                        pojo.isEllipseShown = false
                                        view.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                                        view.setSingleLine(false)
                                    }
                                    else -> {
                                        expandView.setImageDrawable(
                                            ResourcesCompat.getDrawable(
                                                expandView.context.resources,
                                                R.drawable.ic_arrow_down,
                                                null
                                            )
                                        )
                                        pojo.isEllipseShown = true
                                        view.setSingleLine()
                                        view.setEllipsize(null)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // If measuring or collapsing throws, the full description stays as
                        // multi-line text and the arrow is hidden.
                        view.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                        view.setSingleLine(false)
                        hideView(expandView)
                    }
                } else {
                    // Plain path: the linkable view is hidden before the plain text view is
                    // filled.
                    hideView(view)
                    if (isValidString(pojo.video_description)) {
                        showView(textView)
                        textView.text = pojo.video_description
                        try {
                            // post runs after the view's next layout pass, so textView.layout
                            // reflects the new text when lineCount is checked.
                            textView.post {
                                val textLayout = textView.layout

                                // Only text that wraps past one line gets the arrow. A single line
                                // leaves expandView as it was.
                                if (textLayout != null && textLayout.lineCount > 1) {
                                    pojo.isEllipseShown = true
                                    // Collapse here uses maxLines 1 on the plain view instead of
                                    // setSingleLine.
                                    textView.setMaxLines(1)
                                    view.setEllipsize(null)
                                    showView(expandView)
                                    expandView.setImageDrawable(
                                        ResourcesCompat.getDrawable(
                                            expandView.context.resources,
                                            R.drawable.ic_arrow_down,
                                            null
                                        )
                                    )
                                    // Same toggle as the linkable branch. Expanding switches on
                                    // multi-line and turns off single-line, and collapsing
                                    // restores maxLines 1.
                                    expandView.setOnClickListener {
                                        when (pojo.isEllipseShown) {
                                            true -> {
                                                expandView.setImageDrawable(
                                                    ResourcesCompat.getDrawable(
                                                        expandView.context.resources,
                                                        R.drawable.ic_arrow_up,
                                                        null
                                                    )
                                                )
                                                pojo.isEllipseShown = false
                                                textView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                                                textView.setSingleLine(false)
                                            }
                                            else -> {
                                                expandView.setImageDrawable(
                                                    ResourcesCompat.getDrawable(
                                                        expandView.context.resources,
                                                        R.drawable.ic_arrow_down,
                                                        null
                                                    )
                                                )
                                                pojo.isEllipseShown = true
                                                textView.setMaxLines(1)
                                                view.setEllipsize(null)
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // If posting fails, the arrow is hidden and the plain text is shown in
                            // full.
                            hideView(expandView)
                            textView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                            textView.setSingleLine(false)
                        }
                    } else {
                        // An item with no valid description hides both text views and the parent
                        // layout.
                        hideView(textView)
                        hideView(view)
                        hideView(parentLayout)
                    }
                }
            } else {
                // A null item hides the whole description block.
                hideView(textView)
                hideView(view)
                hideView(parentLayout)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    @JvmStatic
    @BindingAdapter(value = ["app:taggedUsers", "app:clickListener"], requireAll = true)
    fun bindTaggedUsers(
        linearLayout: FlexboxLayout,
        pojo: HomePOJO?,
        videoActionListener: VideoActionListener?
    ) {
        if (pojo != null) {
            try {
                // taggedUsers is a JSONObject. Live items never show tags, even when the object is
                // present.
                if (pojo.taggedUsers != null && !pojo.isLive) {
                    // Old labels are removed first, so rebinding a recycled row does not pile
                    // labels up.
                    linearLayout.removeAllViews()
                    // Each entry's key is what a tap passes to openUserProfile, and its value is
                    // the text shown. For {"k1":"ann"} one label "@ann" is added, and tapping it
                    // calls openUserProfile("k1").
                    val iterator: Iterator<String> = pojo.taggedUsers.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val value: String = pojo.taggedUsers.getString(key)
                        try {
                            val textView = TextView(linearLayout.context)
                            textView.text = "@$value"
                            // The text size is 12 in sp, and the right padding of 10 is in pixels,
                            // which spaces the labels apart in the flexbox.
                            textView.textSize = 12f
                            textView.setTextColor(linearLayout.context.resources.getColor(R.color.orange_color))
                            textView.setPadding(0, 0, 10, 0)
                            linearLayout.addView(textView)
                            textView.setOnClickListener {
                                try {
                                    videoActionListener?.openUserProfile(key)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            // A failure on one label skips only that label, and the loop goes on
                            // with the rest.
                            e.printStackTrace()
                        }
                    }
                    // The flexbox is shown after the loop, even when the object had no keys and
                    // nothing was added.
                    showView(linearLayout)
                } else {
                    linearLayout.removeAllViews()
                    hideView(linearLayout)
                }
            } catch (e: Exception) {
                // Any failure in the outer block hides the flexbox, but labels already added stay
                // inside it.
                try {
                    hideView(linearLayout)
                    e.printStackTrace()
                } catch (e: Exception) {
                    Log.e("Error", "Error on binding url to player")
                }
            }
        } else {
            try {
                linearLayout.removeAllViews()
                hideView(linearLayout)
            } catch (e: Exception) {
                Log.e("Error", "Error on binding url to player")
            }
        }

    }

    /**
     * Unlike bindLiveCount, a null count shows "0", and the view is always shown with the live
     * styling.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:creatorLiveCount"], requireAll = true)
    fun bindCreatorLiveCount(viewCountView: AppCompatTextView, liveCountValue: Long?) {
        try {
            if (liveCountValue != null) {
                if (liveCountValue == 0L) {
                    viewCountView.text = "0"
                } else {
                    viewCountView.text = "${AppHelper.formatCompactCountWithSpace(liveCountValue)}"
                }
            } else {
                viewCountView.text = "0"
            }
            viewCountView.setBackgroundResource(R.drawable.bg_live_count)
            viewCountView.setCompoundDrawablesWithIntrinsicBounds(
                ResourcesCompat.getDrawable(
                    viewCountView.context.resources,
                    R.drawable.live_views,
                    null
                ), null, null, null
            )
            showView(viewCountView)
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Maps the badge names green, blue, gold and orange to their verified drawables.
     * bindVerificationBadge and bindBadge apply the same mapping to OnBoardingTopCreators and
     * HomePOJO.
     */
    @JvmStatic
    @BindingAdapter("app:setUserVerification")
    fun bindUserVerification(imageView: AppCompatImageView, badge: String?) {
        try {
            if (badge != null && isValidString(badge)) {
                // A valid badge outside the four names sets no drawable, yet the view is still
                // shown with the image it had before.
                when (badge) {
                    "green" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_green))
                    }
                    "blue" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_blue))
                    }
                    "gold" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_gold))
                    }
                    "orange" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_orange))
                    }
                }
                showView(imageView)
            } else {
                hideView(imageView)
            }
        } catch (e: Exception) {
            // Any failure hides the badge rather than leaving a wrong image.
            hideView(imageView)
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * The badge is read from the creator. A null creator makes the badge null and hides the view.
     */
    @JvmStatic
    @BindingAdapter("app:setVerification")
    fun bindVerificationBadge(imageView: AppCompatImageView, user: OnBoardingTopCreators?) {
        try {
            if (isValidString(user?.badge)) {
                when (user?.badge) {
                    "green" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_green))
                    }
                    "blue" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_blue))
                    }
                    "gold" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_gold))
                    }
                    "orange" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_orange))
                    }
                }
                showView(imageView)
            } else {
                hideView(imageView)
            }
        } catch (e: Exception) {
            hideView(imageView)
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Same badge mapping, read from a feed item.
     */
    @JvmStatic
    @BindingAdapter("app:setBadge")
    fun bindBadge(imageView: AppCompatImageView, user: HomePOJO?) {
        try {
            if (isValidString(user?.badge)) {
                when (user?.badge) {
                    "green" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_green))
                    }
                    "blue" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_blue))
                    }
                    "gold" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_gold))
                    }
                    "orange" -> {
                        imageView.setImageDrawable(imageView.context.getDrawable(R.drawable.verified_orange))
                    }
                }
                showView(imageView)
            } else {
                hideView(imageView)
            }
        } catch (e: Exception) {
            hideView(imageView)
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Shows one name only: the trimmed first name when it passes isValidString, otherwise the
     * trimmed last name with a leading space, and never both. First "Ann" with last "Lee" gives
     * "Ann", and an invalid first with last " Lee" gives " Lee".
     */
    @JvmStatic
    @BindingAdapter("app:setTrendingUserName")
    fun bindVerification(textview: AppCompatTextView, user: TrendingUserModel?) {
        try {
            var userName = ""
            userName = when {
                isValidString(user?.firstName) -> {
                    user?.firstName?.trim() ?: ""
                }
                isValidString(user?.lastName) -> {
                    " ${user?.lastName?.trim()}"
                }
                else -> {
                    ""
                }
            }
            // The chosen name is checked once more, and when neither part qualifies the view is
            // hidden.
            if (isValidString(userName)) {
                showView(textview)
                textview.text = userName
            } else {
                hideView(textview)
            }
        } catch (e: Exception) {
            hideView(textview)
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Same first-or-last rule as bindVerification, but the names are used without trimming.
     */
    @JvmStatic
    @BindingAdapter("app:setCreatorName")
    fun bindCreatorName(textview: AppCompatTextView, creators: OnBoardingTopCreators?) {
        try {
            var userName = ""
            userName = when {
                isValidString(creators?.firstName) -> {
                    creators?.firstName ?: ""
                }
                isValidString(creators?.lastName) -> {
                    " ${creators?.lastName}"
                }
                else -> {
                    ""
                }
            }
            if (isValidString(userName)) {
                showView(textview)
                textview.text = userName
            } else {
                hideView(textview)
            }
        } catch (e: Exception) {
            hideView(textview)
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Shows the item's comment count. When the item has no count yet, it reads totalComment from
     * the item's document in the Firestore videos collection and stores the result on the item.
     */
    @JvmStatic
    @BindingAdapter("app:commentsCount")
    fun bindCommentsCount(textview: AppCompatTextView, pojo: HomePOJO?) {
        try {
            // The item is stored in the view's tag so the asynchronous result can check that the
            // view is still bound to the same item before writing.
            textview.tag = pojo
            // The lookup starts on the IO dispatcher. Each text write is moved back to
            // Dispatchers.Main.
            GlobalScope.launch(Dispatchers.IO) {
                val db = KotlinUtils.getFirestore()
                if (pojo != null) {
                    // video_comment_count equal to "null" in any case, or empty, means no count is
                    // held yet. A null count takes the else branch and formats 0.
                    if (pojo.video_comment_count.equals("null", true) || pojo.video_comment_count.equals("", true)) {
                        // No count on the item yet, read it from the video document
                        val docRef =
                            pojo.video_id?.let {
                                // A null video_id or a null Firestore instance leaves docRef null,
                                // so no request is made and the text is untouched.
                                db?.collection("videos")?.document(it)
                            }
                        docRef?.get()?.addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                val document = task.result
                                if (document != null) {
                                    // The string template turns a missing field into the text
                                    // "null", which is why the next check compares against "null".
                                    val commentCount = "${document.get("totalComment")}"
                                    GlobalScope.launch(Dispatchers.Main) {
                                        if (commentCount.equals("null", true)) {
                                            // Each write checks the tag by identity, so a recycled
                                            // view now showing another item keeps that item's
                                            // text.
                                            if (textview.tag === pojo) textview.text = "0"
                                        } else {
                                            // The fetched count is stored on the item, so later
                                            // binds of the same item take the cached branch
                                            // without another read.
                                            pojo.video_comment_count = commentCount
                                            if (textview.tag === pojo) textview.text = AppHelper.formatCompactCountWithSpace(
                                                pojo.video_comment_count!!.toLong()
                                            )
                                            // notifyChange is called on the item after it is
                                            // updated.
                                            pojo.notifyChange()
                                        }
                                    }
                                } else {
                                    Log.d("LOGGER", "No such document")
                                }
                            } else {
                                Log.d("LOGGER", "get failed with ", task.exception)
                            }
                        }
                    } else {
                        // The cached count is formatted on the main thread. Text that is not a
                        // number throws inside this coroutine, outside the outer catch.
                        GlobalScope.launch(Dispatchers.Main) {
                            textview.text = AppHelper.formatCompactCountWithSpace(pojo.video_comment_count?.toLong() ?: 0L)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * A present profile view count is converted with toLong and formatted, and a null one shows
     * "0".
     */
    @JvmStatic
    @BindingAdapter("app:videoViewCount")
    fun bindVideoViewCount(textView: AppCompatTextView, creators: TrendingUserModel?) {
        try {
            if (creators?.profileVideoViewCount != null) {
                textView.text =
                    "${AppHelper.formatCompactCountWithSpace(creators.profileVideoViewCount!!.toLong())}"
            } else {
                textView.text = "0"
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Passes the url straight to loadProfileImage, and failures are only logged.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:loadImage"], requireAll = true)
    fun bindLoadImage(imageView: ShapeableImageView, url: String?) {
        try {
            loadProfileImage(imageView, url)
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }
    /**
     * Loads the avatar into the circle view unless the url is null, empty, the text "null", or the
     * fixed profile-picture path ending in /null. Any of those shows ic_user_failed instead.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:profilePic"], requireAll = true)
    fun bindProfilePic(imageView: CircleImageView, url: String?) {
        try {
            // Both string comparisons ignore case.
            if (!url.isNullOrEmpty() && !url.equals("https://cdn.app.example/upload/profile_pic/null", true) && !url.equals("null", true)) {
                loadCircleProfileImage(imageView, url)
            } else {
                imageView.setImageResource(R.drawable.ic_user_failed)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Elvis binds tighter than '>', so a null totalVideoCount compares as 0 and shows "0". Only
     * counts above zero are formatted.
     */
    @JvmStatic
    @BindingAdapter("app:videoCount")
    fun bindVideoCount(textView: AppCompatTextView, user: TrendingUserModel?) {
        try {
            if (user?.totalVideoCount ?: 0 > 0) {
                textView.text = "${AppHelper.formatCompactCountWithSpace(user?.totalVideoCount!!.toLong())}"
            } else {
                textView.text = "0"
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Same rule as bindVideoCount, applied to followerCount.
     */
    @JvmStatic
    @BindingAdapter("app:followerCount")
    fun bindFollowerCount(textView: AppCompatTextView, user: TrendingUserModel?) {
        try {
            if (user?.followerCount ?: 0 > 0) {
                textView.text = "${AppHelper.formatCompactCountWithSpace(user?.followerCount!!.toLong())}"
            } else {
                textView.text = "0"
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Picks the commenter's first or last name by the same rule as bindVerification, without
     * trimming. It upper-cases the first character, colours the name by badge, and falls back to
     * "Guest User".
     */
    @JvmStatic
    @BindingAdapter("app:commentedUser")
    fun bindCommentedUser(textView: AppCompatTextView, comment: CommentModel?) {
        try {
            var userName = ""
            // Only one name part is used. A valid first name wins, and otherwise the last name is
            // used with a leading space.
            userName = when {
                isValidString(comment?.firstName) -> {
                    comment?.firstName ?: ""
                }
                isValidString(comment?.lastName) -> {
                    " ${comment?.lastName}"
                }
                else -> {
                    ""
                }
            }
            if (isValidString(userName)) {
                showView(textView)
                // Only a lowercase first character changes, using the default locale. "ann"
                // becomes "Ann", while " lee" starts with a space and stays as it is.
                userName = if (userName.isNotEmpty())
                    userName.replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(
                            Locale.getDefault()
                        ) else it.toString()
                    }
                else ""

                textView.text = userName
                // A valid badge gives white text, matching the verified background set by
                // bindCommentBackground, and any other badge gives the regular comment-name
                // colour.
                if (isValidString(comment?.badge)) {
                    textView.setTextColor(ContextCompat.getColor(textView.context, R.color.white))
                } else {
                    textView.setTextColor(ContextCompat.getColor(textView.context, R.color.liveCommentUserName))
                }
            } else {
                // When no name part qualifies, the view is still shown, as "Guest User" in the
                // regular colour.
                showView(textView)
                textView.text = "Guest User"
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.liveCommentUserName))
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * A valid badge selects the verified comment background, otherwise the regular one is used.
     */
    @JvmStatic
    @BindingAdapter("app:commentBackground")
    fun bindCommentBackground(layout: ConstraintLayout, comment: CommentModel?) {
        try {
            if (isValidString(comment?.badge)) {
                layout.background =
                    ContextCompat.getDrawable(layout.context, R.drawable.bg_comment_verfied)
            } else {
                layout.background =
                    ContextCompat.getDrawable(layout.context, R.drawable.bg_comment)
            }
        } catch (e: Exception) {
            // A failure still sets the regular background, so the row never keeps a background
            // left over from another comment.
            layout.background =
                ContextCompat.getDrawable(layout.context, R.drawable.bg_comment)
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Shows the comment's age in the largest whole unit and colours it white for badged comments.
     */
    @JvmStatic
    @BindingAdapter("app:createdTime")
    fun bindCreatedTime(textView: AppCompatTextView, comment: CommentModel?) {
        try {
            var timeStamp = ""
            // The comment time goes through KotlinUtils.convertUtcToLocalMillis before being
            // subtracted from now, and the difference in milliseconds becomes whole seconds.
            val elapsedTime = (System.currentTimeMillis() - KotlinUtils.convertUtcToLocalMillis(comment?.commentedTime ?: 0)) / 1000
            val elapsedMinutes = elapsedTime / 60
            val elapsedHours = elapsedTime / 60 / 60
            val elapsedDays = elapsedTime / 60 / 60 / 24

            // Integer division floors each unit, and the first non-zero unit wins. 90,000 s gives
            // 1 day, so "1 day ago". 7,200 s gives "2 hrs ago", 119 s gives "1 min ago", and 59 s
            // gives "Just now".
            timeStamp = when {
                // A time in the future makes every unit zero or negative, so it also reads "Just
                // now".
                elapsedDays > 0 -> {
                    if (elapsedDays == 1L) "$elapsedDays day ago" else "$elapsedDays days ago"
                }
                elapsedHours > 0 -> {
                    if (elapsedHours == 1L) "$elapsedHours hr ago" else "$elapsedHours hrs ago"
                }
                elapsedMinutes > 0 -> {
                    if (elapsedMinutes == 1L) "$elapsedMinutes min ago" else "$elapsedMinutes mins ago"
                }
                else -> {
                    "Just now"
                }
            }
            textView.text = timeStamp
            if (isValidString(comment?.badge)) {
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.white))
            } else {
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.liveCommentTime))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same age text as bindCreatedTime with a "Joined" prefix and always the time colour.
     */
    @JvmStatic
    @BindingAdapter("app:joinedTime")
    fun bindJoinedTime(textView: AppCompatTextView, comment: CommentModel?) {
        try {
            var timeStamp = ""
            // Unlike bindCreatedTime, commentedTime is subtracted from now as it is, with no UTC
            // conversion. A null time counts as 0.
            val elapsedTime = (System.currentTimeMillis() - (comment?.commentedTime ?: 0)) / 1000
            val elapsedMinutes = elapsedTime / 60
            val elapsedHours = elapsedTime / 60 / 60
            val elapsedDays = elapsedTime / 60 / 60 / 24

            timeStamp = when {
                elapsedDays > 0 -> {
                    if (elapsedDays == 1L) "Joined $elapsedDays day ago" else "Joined $elapsedDays days ago"
                }
                elapsedHours > 0 -> {
                    if (elapsedHours == 1L) "Joined $elapsedHours hr ago" else "Joined $elapsedHours hrs ago"
                }
                elapsedMinutes > 0 -> {
                    if (elapsedMinutes == 1L) "Joined $elapsedMinutes min ago" else "Joined $elapsedMinutes mins ago"
                }
                else -> {
                    "Joined Just now"
                }
            }
            textView.text = timeStamp
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.liveCommentTime))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Formats a positive follower count with AppHelper.formatCompactCount, not the with-space
     * variant, and always sets the follow icon at the start.
     */
    @JvmStatic
    @BindingAdapter("app:creatorFollowers")
    fun bindCreatorFollowers(textView: AppCompatTextView, creators: OnBoardingTopCreators?) {
        try {
            if (creators?.followerCount ?: 0 > 0) {
                // The null check above makes the double-bang safe only because a null count
                // already fell to "0".
                textView.text =
                    AppHelper.formatCompactCount(creators?.followerCount!!)
            } else {
                textView.text = "0"
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(
                ResourcesCompat.getDrawable(textView.context.resources, R.drawable.ic_follow_creator, null),
                null,
                null,
                null
            )
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * First-or-last name rule on the feed item, with the first letter upper-cased. The view is
     * hidden when neither name qualifies.
     */
    @JvmStatic
    @BindingAdapter("app:userProfileName")
    fun bindUserProfileName(textView: AppCompatTextView, pojo: HomePOJO?) {
        try {
            var userName = ""
            // first_name wins when valid. Otherwise last_name is used with a leading space, which
            // keeps the capitalisation step below from changing it.
            userName = when {
                isValidString(pojo?.first_name) -> pojo?.first_name ?: ""
                isValidString(pojo?.last_name) -> " ${pojo?.last_name}"
                else -> ""
            }
            if (isValidString(userName)) {
                showView(textView)
                userName = if (userName.isNotEmpty())
                    userName.replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(
                            Locale.getDefault()
                        ) else it.toString()
                    }
                else ""
                textView.text = userName
            } else {
                hideView(textView)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * The name is passed as the format argument to R.string.userName, so the resource's own text
     * wraps it.
     */
    @JvmStatic
    @BindingAdapter("app:userName")
    fun bindUserName(textView: AppCompatTextView, userName: String?) {
        try {
            if (isValidString(userName)) {
                showView(textView)
                // An invalid name hides the view instead of showing the template with an empty
                // argument.
                textView.text = textView.context.getString(R.string.userName, userName)
            } else {
                hideView(textView)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * A reaction count that is null or not above zero shows "0", and only positive counts are
     * formatted.
     */
    @JvmStatic
    @BindingAdapter("app:reactionCounts")
    fun bindReactionCounts(textView: AppCompatTextView, pojo: HomePOJO?) {
        try {
            if ((pojo?.reactionCount ?: 0) > 0) {
                textView.text =
                    AppHelper.formatCompactCountWithSpace((pojo?.reactionCount ?: 0).toLong())
            } else {
                textView.text = "0"
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Turns a unicode code point in the "U+hex" form into its character. The text view is made
     * invisible, keeping its space in the layout, when the icon is missing or cannot be turned
     * into a character.
     */
    @JvmStatic
    @BindingAdapter("app:categoryIcon")
    fun bindCategoryIcon(textView: AppCompatTextView, icon: String?) {
        try {
            if (isValidString(icon)) {
                // Icons arrive as unicode code points written like "U+1F600"
                val code = icon?.let {
                    // "U+1F600" loses its prefix and parses as hex 1F600 = 128512. A value without
                    // "U+" becomes code 0, which still yields one character.
                    if (icon.contains("U+")) {
                        icon.replace("U+", "").toInt(16)
                    } else {
                        0
                    }
                } ?: 0

                // Code points above 0xFFFF, such as 128512, come back as a two-char surrogate
                // pair. A value past 0x10FFFF throws, and so does hex text that will not parse,
                // and the catch then makes the view invisible.
                val chars = Character.toChars(code)
                textView.text = String(chars)
                showView(textView)
            } else {
                makeInvisible(textView)
            }
        } catch (e: Exception) {
            makeInvisible(textView)
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Selected categories show the check drawable and all others the add drawable. A null category
     * counts as not selected.
     */
    @JvmStatic
    @BindingAdapter("app:categorySelection")
    fun bindCategorySelection(icon: AppCompatImageView, category: OnBoardingCategory?) {
        try {
            if (category?.isSelected == true) {
                icon.setBackgroundResource(R.drawable.ic_select_creator)
            } else {
                icon.setBackgroundResource(R.drawable.ic_add_category)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * The same two drawables as bindCategorySelection, chosen by isFollowed on a creator.
     */
    @JvmStatic
    @BindingAdapter("app:creatorSelection")
    fun bindCreatorSelection(icon: AppCompatImageView, category: OnBoardingTopCreators?) {
        try {
            if (category?.isFollowed == true) {
                icon.setBackgroundResource(R.drawable.ic_select_creator)
            } else {
                icon.setBackgroundResource(R.drawable.ic_add_category)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Shows the "text" field of a non-empty CTA object and hides the view for a null or empty one.
     */
    @JvmStatic
    @BindingAdapter("app:ctaObject")
    fun bindCta(textView: AppCompatTextView, obj: JSONObject?) {
        try {
            if (obj != null && obj.length() > 0) {
                showView(textView)
                // The view is shown before "text" is read. A missing key throws after showView,
                // leaving the view visible with its earlier text.
                textView.text = obj.getString("text")
            } else {
                hideView(textView)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Same as bindCta, but the text is set before the view is shown, so a missing "text" key
     * leaves the visibility unchanged.
     */
    @JvmStatic
    @BindingAdapter("app:adCtaObject")
    fun bindAdCta(textView: AppCompatTextView, obj: JSONObject?) {
        try {
            if (obj != null && obj.length() > 0) {
                textView.text = obj.getString("text")
                showView(textView)
                // Selecting the view lets a marquee-ellipsized label scroll, since marquee runs
                // only on selected or focused views.
                textView.isSelected = true
            } else {
                hideView(textView)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Used by the cache key factory in bindVideoUrl, so a request carrying the query-less custom
     * key from its MediaItem is cached under that key.
     */
    private fun cacheKeyOf(dataSpec: DataSpec): String = dataSpec.key ?: ""

    /**
     * The live-tab counterpart of bindFollow. The Lottie follow animation shows only on the live
     * tab, for items not followed and not the user's own.
     */
    @JvmStatic
    @BindingAdapter("app:liveFollow")
    fun bindLiveFollow(follow: LottieAnimationView, pojo: HomePOJO?) {
        try {
            if (pojo != null) {
                // isLiveTab false or null hides the animation, so a null isLiveTab hides both this
                // view and bindFollow's text.
                if (pojo.isLiveTab != true) {
                    hideView(follow)
                } else {
                    // The own-item check matches bindFollow: fb_id is compared, ignoring case,
                    // with the id stored under AppConstants.fbIdKey.
                    if (!pojo.followed && (pojo.fb_id == null || !pojo.fb_id!!.equals(
                            AppConstants.sharedPrefs.getString(
                                AppConstants.fbIdKey, ""
                            ), true
                        ))
                    ) {
                        showView(follow)
                    } else {
                        hideView(follow)
                    }
                }
            } else {
                hideView(follow)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error hiding follow")
        }
    }

    /**
     * This adapter has no try/catch, unlike most others here.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:countDownTimer"], requireAll = true)
    fun bindCountDownTimer(timerView: AppCompatTextView, countDownSec: Long?) {
        // Seconds left before the ad's next step, written as m:ss; no count hides the view.
        if (countDownSec != null) {
            // Minutes come from integer division and seconds from the remainder padded to two
            // digits. 125 gives "2:05" and 59 gives "0:59".
            timerView.text = String.format("%d:%02d", countDownSec / 60, countDownSec % 60)
            showView(timerView)
        } else {
            hideView(timerView)
        }
    }

}
