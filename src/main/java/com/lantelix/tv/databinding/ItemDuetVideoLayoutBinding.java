/*
 * Declares typed references to the twelve views of a video item, among them an ExoPlayer
 * PlayerView, a thumbnail image, a circular profile image and several text views, plus one
 * HomePOJO variable named video. A subclass looks the views up and hands them to the constructor
 * in a fixed order, which must match the slot order it maps them to. getVideo returns what the
 * subclass setter last stored.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ItemDuetVideoLayoutBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView descriptionText;

    /**
     * Typed as a plain View, so only base View methods are available on it without a cast.
     */
    @NonNull
    public final android.view.View followersSeparator;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView followersText;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout itemLayout;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView likeButton;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView likesText;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView nameText;

    /**
     * ExoPlayer's PlayerView; this binding never attaches a player to it.
     */
    @NonNull
    public final com.google.android.exoplayer2.ui.PlayerView playerView;

    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView profileImage;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView thumbnail;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView usernameText;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView viewsText;

    /**
     * Protected so the subclass setter can write it directly; it is null until set.
     */
    @Bindable
    protected com.lantelix.tv.home.HomePOJO mVideo;

    /**
     * Parameters arrive in the same alphabetical order as the fields. Each is assigned once, so
     * the references cannot change later.
     */
    protected ItemDuetVideoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView descriptionText, android.view.View followersSeparator, androidx.appcompat.widget.AppCompatTextView followersText, androidx.constraintlayout.widget.ConstraintLayout itemLayout, androidx.appcompat.widget.AppCompatImageView likeButton, androidx.appcompat.widget.AppCompatTextView likesText, androidx.appcompat.widget.AppCompatTextView nameText, com.google.android.exoplayer2.ui.PlayerView playerView, de.hdodenhof.circleimageview.CircleImageView profileImage, androidx.appcompat.widget.AppCompatImageView thumbnail, androidx.appcompat.widget.AppCompatTextView usernameText, androidx.appcompat.widget.AppCompatTextView viewsText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.descriptionText = descriptionText;
        this.followersSeparator = followersSeparator;
        this.followersText = followersText;
        this.itemLayout = itemLayout;
        this.likeButton = likeButton;
        this.likesText = likesText;
        this.nameText = nameText;
        this.playerView = playerView;
        this.profileImage = profileImage;
        this.thumbnail = thumbnail;
        this.usernameText = usernameText;
        this.viewsText = viewsText;
    }

    public abstract void setVideo(@Nullable com.lantelix.tv.home.HomePOJO video);

    @Nullable
    public com.lantelix.tv.home.HomePOJO getVideo() {
        return mVideo;
    }

}
