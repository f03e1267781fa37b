/*
 * Declares typed references to a circular image, a container layout, an image named ivMore and a
 * user-name text view, plus one bindable variable of type CommentModel named liveUser. A subclass
 * supplies the views and implements setLiveUser. getLiveUser returns whatever that setter stored,
 * or null before any call.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ItemLiveCommentBinding extends ViewDataBinding {

    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView cIvLiveUser;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivMore;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvUserName;

    @Bindable
    protected com.lantelix.tv.models.CommentModel mLiveUser;

    /**
     * Each view is assigned once here, so the four references stay fixed for the binding's
     * lifetime.
     */
    protected ItemLiveCommentBinding(Object _bindingComponent, View _root, int _localFieldCount, de.hdodenhof.circleimageview.CircleImageView cIvLiveUser, androidx.constraintlayout.widget.ConstraintLayout container, androidx.appcompat.widget.AppCompatImageView ivMore, androidx.appcompat.widget.AppCompatTextView tvUserName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cIvLiveUser = cIvLiveUser;
        this.container = container;
        this.ivMore = ivMore;
        this.tvUserName = tvUserName;
    }

    public abstract void setLiveUser(@Nullable com.lantelix.tv.models.CommentModel liveUser);

    @Nullable
    public com.lantelix.tv.models.CommentModel getLiveUser() {
        return mLiveUser;
    }

}
