package com.lantelix.tv.home;

import androidx.databinding.BaseObservable;

import com.lantelix.tv.hashtag.HashTagItem;
import com.lantelix.tv.models.TrendingInterestModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Feed item model. It is Serializable so it can travel in a Bundle or Intent. It extends
 * BaseObservable, but assigning these public fields notifies no binding by itself.
 */
public class HomePOJO extends BaseObservable implements Serializable {

    public String preview_url;
    public String previewUrl;

    public String profile_pic;
    public String type;
    public String video_cache_url;
    public String video_url;
    /**
     * Counts in this class are mixed. views, like_count, share_count and video_comment_count are
     * text and need parsing before arithmetic, while the *Count fields are ints.
     */
    public String views;
    public String like_count;
    // first name of account
    public String first_name;
    //  last name of account
    public String last_name;
    //    account username
    public String username;
    //    Account bio
    public String bio;

    public String duetPlayPauseFlag;
    //   If user follows this account
    public boolean followed;
    // If Account is famous
    public boolean famous;
    //    Video id
    public String video_id;
    //    Video description or caption
    public String video_description;
    //    Video sound
    public String sound_name;
    //    Video account id
    public String fb_id;
    //  How many videos of this account
    public int totalVideoCount;
    //    Account gender
    public String gender;
    //    Share count of this video
    public String share_count;
    public String sound_pic;
    //    Sound id of this video
    public String sound_id;
    //    Preview gif url of this video
    public String gif;
    public boolean liked;
    //    Reaction of particular like
    public int reaction;
    public int reactionCount;
    //    Video comment count
    public String video_comment_count;
    public String thum;
    //    Like count on one video
    public int videoLikeCount;
    //    Follower count of account
    public int followerCount;
    //   Following count of account
    public int followingCount;
    public String created_date;
    /**
     * Defaults to an empty string, not null.
     */
    public String original = "";
    //    If advertisement video
    public boolean isAdvertisement = false;
    //    If ad is skippable or not
    public boolean isAdSkippable = true;
    public boolean allowLike = false;
    public boolean allowComment = false;
    /**
     * JSONObject is not Serializable, so this field is transient. It comes back null after
     * deserialization, as does taggedUsers.
     */
    public transient JSONObject ctaObject;
    public boolean isAdWatched = false;
    public boolean skipDurationError = false;
    public String watermarkUrl;
    public boolean hls = false;
    public String jsocialUrl;
    public String videoType;
    public int mode = 0;
    //    Seconds in which ad will be skippable
    public int adSkipTime = 0;
    public int categoryId = 0;
    //    original video id
    public String originalVideoId;
    //    original video url
    public String originalVideoUrl;
    //    reaction url
    public String reactionUrl;
    public transient JSONObject taggedUsers;
    //    @mentions in this video
    JSONObject users;
    public String badge;
    /**
     * These flags are boxed. The defaults are non-null, but a flag set to null throws when unboxed
     * in a condition.
     */
    public Boolean isEllipseShown = false;
    public Boolean isMarkedAsSeen = false;
    public Boolean isFromAssets = false;
    public String assetURL = "";
    //    If this video is a livestream
    public boolean isLive = false;
    public Boolean animateNewLike = true;
    public Double likedDuration = 0.0;
    public Boolean bottomMargin = true;
    public Boolean isSharedVideo = false;
    public Boolean showComments = true;
    public Boolean isViewAllCommentsShown = false;
    public Boolean hasMoreComments = false;

    public List<HashTagItem> topicIdModelList;
    public ArrayList<TrendingInterestModel> trendingInterestModel;
    public int privacyMode;
    public int language;
    public Boolean streamEnded = false;
    public long streamStartedAt = 0;
    public long liveViews = 0;
    public Boolean isTrendingUsers = false;
    public Boolean isLivePaused = false;
    public Boolean isLivePreparing = false;
    public Boolean checkLiveState = true;
    public Boolean isLiveTab = false;
    public Long liveCount = 0L;
    /**
     * Defaults to 3 seconds.
     */
    public Long countDownSec = 3L;

    public List<HashTagItem> getTopicIdModelList() {
        return topicIdModelList;
    }

    public void setTopicIdModelList(List<HashTagItem> topicIdModelList) {
        this.topicIdModelList = topicIdModelList;
    }
}
