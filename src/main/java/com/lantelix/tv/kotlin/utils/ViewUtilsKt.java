/*
 * Static helpers for views and feed data: a click listener that drops repeated taps, switches for
 * a view's enabled, clickable, focusable and visibility states, Glide loading of profile images
 * into circular and shaped image views, and updates that set the follow flag on every feed item
 * and trending user matching a user id. The methods share no state; each debounced listener keeps
 * its own last-click time.
 */
package com.lantelix.tv.kotlin.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.imageview.ShapeableImageView;
import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.models.TrendingInterestModel;
import com.lantelix.tv.models.TrendingUserModel;
import com.lantelix.tv.utilities.StrippedUrl;
import com.dordavia.utils.glide.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ViewUtilsKt {
    // Uses the default interval of 600 ms when bit 0 of the mask is set.
    public static void setDebouncedClickListener$default(View view, long interval, Function0<Unit> action, int mask, Object marker) {
        if ((mask & 1) != 0) {
            interval = 600;
        }
        setDebouncedClickListener(view, interval, action);
    }

    // Runs the action on click, ignoring clicks that come sooner than the interval after the last handled one.
    public static final void setDebouncedClickListener(final View view, final long interval, final Function0<Unit> action) {
        // Each call installs a new anonymous listener that replaces any earlier one on the view,
        // so the last-click time belongs to that listener alone.
        view.setOnClickListener(new View.OnClickListener() {
            // Starts at 0, so the first click passes unless elapsedRealtime is still under the
            // interval since boot.
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                // Example with interval 600: a handled click stamped at 1000 ms means a click at
                // 1400 is dropped (400 < 600) and one at 1700 runs (700).
                if (SystemClock.elapsedRealtime() - this.lastClickTime < interval) {
                    return;
                }
                action.invoke();
                // Stamped after the action returns, so the interval counts from when the action
                // finished; a throwing action leaves the old stamp, so the next click is not
                // blocked.
                this.lastClickTime = SystemClock.elapsedRealtime();
            }
        });
    }

    /**
     * Clears all three flags together so the view neither reacts to touch or clicks nor takes
     * focus.
     */
    public static final void disableView(View view) {
        view.setEnabled(false);
        view.setClickable(false);
        view.setFocusable(false);
    }

    /**
     * Reverses disableView by turning all three flags back on.
     */
    public static final void enableView(View view) {
        view.setEnabled(true);
        view.setClickable(true);
        view.setFocusable(true);
    }

    public static final void hideView(View view) {
        // GONE, so the view also gives up its layout space.
        view.setVisibility(View.GONE);
    }

    // Returns true when the string is non-null and holds non-blank text.
    public static final boolean isNullOrBlank(String str) {
        // Example: null, "" and "   " give false; " a " gives true.
        return !(str == null || str.length() == 0) && !StringsKt.isBlank(str);
    }

    public static final void loadCircleProfileImage(CircleImageView circleImageView, String profileUrl) {
        // Returns without loading when the url or the view is null, or when the view has no
        // context.
        if (profileUrl == null || circleImageView == null) {
            return;
        }
        Context context = circleImageView.getContext();
        if (context == null) {
            return;
        }
        try {
            // Keeps the memory cache on and lets Glide choose the disk cache strategy, with the
            // user-failed drawable as placeholder; any exception while building the request is
            // printed, not thrown.
            GlideApp.with(context).load(new StrippedUrl(profileUrl)).apply(RequestOptions.skipMemoryCacheOf(false)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).placeholder(ContextCompat.getDrawable(context, R.drawable.ic_user_failed)).into(circleImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void loadProfileImage(ShapeableImageView shapeableImageView, String profileUrl) {
        if (profileUrl == null || shapeableImageView == null) {
            return;
        }
        Context context = shapeableImageView.getContext();
        if (context == null) {
            return;
        }
        try {
            // Same request as loadCircleProfileImage, but with the generic image placeholder.
            GlideApp.with(context).load(new StrippedUrl(profileUrl)).apply(RequestOptions.skipMemoryCacheOf(false)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).into(shapeableImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void makeInvisible(View view) {
        // INVISIBLE: hidden, but the view still takes its layout space.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Collects matching items first and then updates them. Matching uses Objects.equals on fb_id,
     * so a null userId matches items whose fb_id is null. Any exception, a null list included, is
     * logged and ends the update with earlier items already changed.
     */
    public static final void setFollowedForUser(ArrayList<HomePOJO> items, String userId, boolean followed) {
        try {
            if (!items.isEmpty()) {
                ArrayList<HomePOJO> matchingItems = new ArrayList<>();
                for (HomePOJO item : items) {
                    if (Objects.equals(item.fb_id, userId)) {
                        matchingItems.add(item);
                    }
                }
                for (HomePOJO homePOJO : matchingItems) {
                    // Each changed item gets its own notifyChange call.
                    homePOJO.followed = followed;
                    homePOJO.notifyChange();
                }
            }
        } catch (Exception e) {
            Log.e("Error", "Error");
        }
    }

    /**
     * Does what setFollowedForUser does, then also searches the users inside trending rows for the
     * same id.
     */
    public static final void setFollowedIncludingTrending(ArrayList<HomePOJO> items, String userId, boolean followed) {
        try {
            if (!items.isEmpty()) {
                ArrayList<HomePOJO> matchingItems = new ArrayList<>();
                for (HomePOJO item : items) {
                    if (Objects.equals(item.fb_id, userId)) {
                        matchingItems.add(item);
                    }
                }
                for (HomePOJO homePOJO : matchingItems) {
                    homePOJO.followed = followed;
                    homePOJO.notifyChange();
                }
                ArrayList<HomePOJO> trendingItems = new ArrayList<>();
                for (HomePOJO item : items) {
                    // Only items whose isTrendingUsers is Boolean.TRUE are searched; null and
                    // false are skipped.
                    if (Objects.equals(item.isTrendingUsers, Boolean.TRUE)) {
                        trendingItems.add(item);
                    }
                }
                for (HomePOJO homeFeedData : trendingItems) {
                    // Each interest model's user list is scanned; a null model list or user list
                    // throws, and the catch ends the whole update.
                    for (TrendingInterestModel interestModel : homeFeedData.trendingInterestModel) {
                        List<TrendingUserModel> users = interestModel.getUsers();
                        ArrayList<TrendingUserModel> matchingUsers = new ArrayList<>();
                        for (TrendingUserModel user : users) {
                            if (Objects.equals(user.getUserId(), userId)) {
                                matchingUsers.add(user);
                            }
                        }
                        for (TrendingUserModel trendingUserModel : matchingUsers) {
                            trendingUserModel.setFollowed(followed);
                            trendingUserModel.notifyChange();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error", "Error");
        }
    }

    public static final void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Copies into a new ArrayList, so later changes to the result don't touch the source list; a
     * null list throws.
     */
    public static final <T> ArrayList<T> toArrayList(List<? extends T> list) {
        return new ArrayList<>(list);
    }
}
