/*
 * Holds the home screen's views for data binding and nothing else: there is no observable state
 * and there are no getters or setters. A concrete subclass locates each view and passes it in
 * once, and the references stay final for the binding's life.
 */
package com.lantelix.tv.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class ActivityHomeBinding extends ViewDataBinding {

    /**
     * rootFrame is the layout root: ActivityHomeBindingImpl passes slot 0 of its bindings array
     * here and clears its tag.
     */
    @NonNull
    public final FrameLayout rootFrame;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    /**
     * closeButton and recordButton share a type, so swapping their arguments still compiles; the
     * subclass must pass them in this order, close first.
     */
    @NonNull
    public final AppCompatButton closeButton;

    @NonNull
    public final AppCompatButton recordButton;

    @NonNull
    public final ProgressBar circularProgress;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final ImageView thumbView;

    @NonNull
    public final ImageView uploadedIcon;

    @NonNull
    public final ConstraintLayout creatorOptionsLayout;

    @NonNull
    public final LinearLayout uploadedLayout;

    @NonNull
    public final RelativeLayout downloadProgressLayout;

    /**
     * downloadProgressText and retryText are plain TextView, while the creator option texts are
     * AppCompatTextView; the subclass casts must match these declared types or construction fails
     * with ClassCastException.
     */
    @NonNull
    public final TextView downloadProgressText;

    @NonNull
    public final AppCompatTextView liveStreamText;

    @NonNull
    public final AppCompatTextView openCameraText;

    @NonNull
    public final TextView retryText;

    @NonNull
    public final TextView uploadTitleText;

    @NonNull
    public final AppCompatTextView uploadVideoText;

    /**
     * Arguments are positional and several share a type, so the compiler cannot catch a misordered
     * pair; _localFieldCount goes to ViewDataBinding as the number of observable fields it tracks.
     */
    protected ActivityHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout rootFrame, BottomNavigationView bottomNavigation, AppCompatButton closeButton, AppCompatButton recordButton, ProgressBar circularProgress, FrameLayout fragmentContainer, ImageView thumbView, ImageView uploadedIcon, ConstraintLayout creatorOptionsLayout, LinearLayout uploadedLayout, RelativeLayout downloadProgressLayout, TextView downloadProgressText, AppCompatTextView liveStreamText, AppCompatTextView openCameraText, TextView retryText, TextView uploadTitleText, AppCompatTextView uploadVideoText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootFrame = rootFrame;
        this.bottomNavigation = bottomNavigation;
        this.closeButton = closeButton;
        this.recordButton = recordButton;
        this.circularProgress = circularProgress;
        this.fragmentContainer = fragmentContainer;
        this.thumbView = thumbView;
        this.uploadedIcon = uploadedIcon;
        this.creatorOptionsLayout = creatorOptionsLayout;
        this.uploadedLayout = uploadedLayout;
        this.downloadProgressLayout = downloadProgressLayout;
        this.downloadProgressText = downloadProgressText;
        this.liveStreamText = liveStreamText;
        this.openCameraText = openCameraText;
        this.retryText = retryText;
        this.uploadTitleText = uploadTitleText;
        this.uploadVideoText = uploadVideoText;
    }

}
