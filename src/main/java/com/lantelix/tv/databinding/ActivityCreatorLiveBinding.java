package com.lantelix.tv.databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.pedro.rtplibrary.view.OpenGlView;

/**
 * Binding for the creator live screen. It holds the screen's views as final fields and a set of
 * bindable state values whose setters a subclass implements.
 */
public abstract class ActivityCreatorLiveBinding extends ViewDataBinding {

    @Bindable
    protected Boolean recording;

    @Bindable
    protected Boolean muted;

    @Bindable
    protected Boolean flashOn;

    @Bindable
    protected Boolean cameraFront;

    @Bindable
    protected Boolean loading;

    @Bindable
    protected Boolean uploading;

    @Bindable
    protected Boolean live;

    @Bindable
    protected Boolean commentsOpen;

    /**
     * Boxed Long, so it may be null before the first set; unboxing it without a check would throw.
     */
    @Bindable
    protected Long elapsedTime;

    @Bindable
    protected Boolean countdown;

    @Bindable
    protected Boolean paused;

    @Bindable
    protected Boolean ended;

    /**
     * View fields are non-null and final. They are assigned once in the constructor and never
     * replaced.
     */
    @NonNull
    public final AppCompatTextView statusText;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final OpenGlView cameraView;

    @NonNull
    public final Chronometer timerChronometer;

    @NonNull
    public final ConstraintLayout controlsLayout;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final AppCompatImageView startIcon;

    @NonNull
    public final AppCompatImageView stopIcon;

    @NonNull
    public final AppCompatImageView switchCameraIcon;

    @NonNull
    public final AppCompatImageView flashIcon;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final LinearLayout topLayout;

    @NonNull
    public final LinearLayout shareLayout;

    @NonNull
    public final LinearLayout optionsLayout;

    @NonNull
    public final LinearLayout liveLayout;

    @NonNull
    public final LottieAnimationView liveAnimation;

    @NonNull
    public final LottieAnimationView loadingAnimation;

    @NonNull
    public final LottieAnimationView countdownAnimation;

    @NonNull
    public final LottieAnimationView recordAnimation;

    @NonNull
    public final LottieAnimationView endAnimation;

    @NonNull
    public final RelativeLayout topBar;

    @NonNull
    public final RecyclerView commentsList;

    @NonNull
    public final RelativeLayout bottomBar;

    @NonNull
    public final RelativeLayout previewLayout;

    @NonNull
    public final AppCompatTextView viewersText;

    @NonNull
    public final AppCompatTextView likesText;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView shareText;

    @NonNull
    public final AppCompatTextView endText;

    @NonNull
    public final AppCompatTextView infoText;

    @NonNull
    public final RelativeLayout infoLayout;

    @NonNull
    public final AppCompatTextView durationText;

    @NonNull
    public final AppCompatTextView qualityText;

    @NonNull
    public final AppCompatTextView cameraText;

    @NonNull
    public final AppCompatTextView micText;

    @NonNull
    public final AppCompatTextView soundText;

    @NonNull
    public final AppCompatTextView networkText;

    @NonNull
    public final AppCompatTextView statsText;

    @NonNull
    public final AppCompatTextView hintText;

    @NonNull
    public final View topDivider;

    @NonNull
    public final View bottomDivider;

    /**
     * Arguments are positional: a subclass passes views in exactly this order, so adding or
     * reordering a parameter must be mirrored in every caller. _localFieldCount goes to
     * ViewDataBinding as the number of observable fields it tracks.
     */
    protected ActivityCreatorLiveBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView statusText, ConstraintLayout rootLayout, OpenGlView cameraView, Chronometer timerChronometer, ConstraintLayout controlsLayout, Guideline guideline, AppCompatImageView startIcon, AppCompatImageView stopIcon, AppCompatImageView switchCameraIcon, AppCompatImageView flashIcon, LinearLayout bottomLayout, LinearLayout topLayout, LinearLayout shareLayout, LinearLayout optionsLayout, LinearLayout liveLayout, LottieAnimationView liveAnimation, LottieAnimationView loadingAnimation, LottieAnimationView countdownAnimation, LottieAnimationView recordAnimation, LottieAnimationView endAnimation, RelativeLayout topBar, RecyclerView commentsList, RelativeLayout bottomBar, RelativeLayout previewLayout, AppCompatTextView viewersText, AppCompatTextView likesText, AppCompatTextView titleText, AppCompatTextView shareText, AppCompatTextView endText, AppCompatTextView infoText, RelativeLayout infoLayout, AppCompatTextView durationText, AppCompatTextView qualityText, AppCompatTextView cameraText, AppCompatTextView micText, AppCompatTextView soundText, AppCompatTextView networkText, AppCompatTextView statsText, AppCompatTextView hintText, View topDivider, View bottomDivider) {
        // The base constructor must run first; the view fields are assigned only after it returns.
        super(_bindingComponent, _root, _localFieldCount);
        this.statusText = statusText;
        this.rootLayout = rootLayout;
        this.cameraView = cameraView;
        this.timerChronometer = timerChronometer;
        this.controlsLayout = controlsLayout;
        this.guideline = guideline;
        this.startIcon = startIcon;
        this.stopIcon = stopIcon;
        this.switchCameraIcon = switchCameraIcon;
        this.flashIcon = flashIcon;
        this.bottomLayout = bottomLayout;
        this.topLayout = topLayout;
        this.shareLayout = shareLayout;
        this.optionsLayout = optionsLayout;
        this.liveLayout = liveLayout;
        this.liveAnimation = liveAnimation;
        this.loadingAnimation = loadingAnimation;
        this.countdownAnimation = countdownAnimation;
        this.recordAnimation = recordAnimation;
        this.endAnimation = endAnimation;
        this.topBar = topBar;
        this.commentsList = commentsList;
        this.bottomBar = bottomBar;
        this.previewLayout = previewLayout;
        this.viewersText = viewersText;
        this.likesText = likesText;
        this.titleText = titleText;
        this.shareText = shareText;
        this.endText = endText;
        this.infoText = infoText;
        this.infoLayout = infoLayout;
        this.durationText = durationText;
        this.qualityText = qualityText;
        this.cameraText = cameraText;
        this.micText = micText;
        this.soundText = soundText;
        this.networkText = networkText;
        this.statsText = statsText;
        this.hintText = hintText;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
    }

    /**
     * Getters return the stored value as is, null included.
     */
    public @Nullable Boolean getLive() {
        return live;
    }

    public @Nullable Long getElapsedTime() {
        return elapsedTime;
    }

    public @Nullable Boolean getCommentsOpen() {
        return commentsOpen;
    }

    public @Nullable Boolean getLoading() {
        return loading;
    }

    public @Nullable Boolean getCameraFront() {
        return cameraFront;
    }

    public @Nullable Boolean getMuted() {
        return muted;
    }

    public @Nullable Boolean getRecording() {
        return recording;
    }

    public @Nullable Boolean getUploading() {
        return uploading;
    }

    public @Nullable Boolean getFlashOn() {
        return flashOn;
    }

    /**
     * Setters are abstract; the concrete binding class supplies them.
     */
    public abstract void setLive(@Nullable Boolean live);

    public abstract void setCommentsOpen(@Nullable Boolean commentsOpen);

    public abstract void setLoading(@Nullable Boolean loading);

    public abstract void setElapsedTime(@Nullable Long elapsedTime);

    public abstract void setMuted(@Nullable Boolean muted);

    public abstract void setCameraFront(@Nullable Boolean cameraFront);

    public abstract void setRecording(@Nullable Boolean recording);

    public abstract void setFlashOn(@Nullable Boolean flashOn);

    public abstract void setUploading(@Nullable Boolean uploading);

    /**
     * countdown, paused and ended have setters here but no getters.
     */
    public abstract void setCountdown(@Nullable Boolean countdown);

    public abstract void setPaused(@Nullable Boolean paused);

    public abstract void setEnded(@Nullable Boolean ended);

}
