/*
 * Declares the top-creator row binding. It holds a bindable OnBoardingTopCreators field, an
 * abstract setter for it, and public final fields for seven views. Most constructor parameters
 * land in fields with a different name, so the assignments, not the names, decide which view each
 * field holds.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lantelix.tv.models.OnBoardingTopCreators;

public abstract class RowTopCreatorsBinding extends ViewDataBinding {
    protected RowTopCreatorsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout fUserPicParent
        , de.hdodenhof.circleimageview.CircleImageView ivProfile
        , androidx.appcompat.widget.AppCompatImageView ivVIp
        , androidx.appcompat.widget.AppCompatImageView ivVerified
        , androidx.appcompat.widget.AppCompatTextView tvCategory
        , androidx.appcompat.widget.AppCompatTextView tvFollowers
        , androidx.appcompat.widget.AppCompatTextView tvLikes
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Parameter-to-field mapping: fUserPicParent to rootLayout, ivVIp to ivVerified,
        // ivVerified to ivBadge, tvCategory to tvFollowers, tvFollowers to tvLikes, and tvLikes to
        // tvUserName. Only ivProfile keeps its name.
        this.rootLayout = fUserPicParent;
        this.ivProfile = ivProfile;
        this.ivVerified = ivVIp;
        this.ivBadge = ivVerified;
        this.tvFollowers = tvCategory;
        this.tvLikes = tvFollowers;
        this.tvUserName = tvLikes;
    }
    @Bindable
    protected OnBoardingTopCreators mCreators;

    public abstract void setCreators(@Nullable OnBoardingTopCreators Creators);

    @NonNull
    public final android.widget.FrameLayout rootLayout;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView ivProfile;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivVerified;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivBadge;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvFollowers;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvLikes;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvUserName;

}
