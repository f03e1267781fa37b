/*
 * Holds the creator live screen's views and its observable state for data binding. The concrete
 * subclass passes every view into the constructor once, and the views then stay fixed. State lives
 * in protected boxed fields that plain getters read and abstract setters write, so reading a
 * property before its setter has run gives null. Views and state fields are not connected in this
 * class: nothing here shows a flag on a view or copies a value into one.
 */
package com.lantelix.tv.databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieAnimationView;
import com.pedro.rtplibrary.view.OpenGlView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the creator live screen. It holds the screen's views as final fields and a set of
 * bindable state values (the stage flags preview, preparing, countdown, live, paused, streamError,
 * ended and the menu and comments flags) whose setters a subclass implements.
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

    /**
     * live and the later isLive are two separate properties with separate BR ids; this class never
     * links them, so code reading one must not assume the other matches.
     */
    @Bindable
    protected Boolean live;

    @Bindable
    protected Boolean commentsOpen;

    /**
     * One of two Long properties, with viewCount; like the Boolean ones it is null until set, so
     * unboxing it to long needs a null check first.
     */
    @Bindable
    protected Long elapsedTime;

    /**
     * Nothing in this class ties countdown to showCountdown; each has its own field and its own
     * setter.
     */
    @Bindable
    protected Boolean countdown;

    @Bindable
    protected Boolean paused;

    @Bindable
    protected Boolean ended;

    @Bindable
    protected Boolean preview;

    @Bindable
    protected Boolean preparing;

    @Bindable
    protected Boolean streamError;

    @Bindable
    protected Boolean menuOpen;

    @Bindable
    protected Boolean commentsEnabled;

    @Bindable
    protected Boolean showMore;

    @Bindable
    protected Boolean showViewAll;

    @Bindable
    protected Boolean isLive;

    @Bindable
    protected Boolean showCountdown;

    /**
     * viewCount is a property of its own; the tvViewerCount text view is a separate field, and
     * this class writes neither into the other.
     */
    @Bindable
    protected Long viewCount;

    @NonNull
    public final ConstraintLayout clCreatorLiveParent;

    /**
     * cameraView's type comes from com.pedro.rtplibrary, so this binding depends on that library
     * at compile time, as it does on Lottie for the animation fields.
     */
    @NonNull
    public final OpenGlView cameraView;

    @NonNull
    public final View vShade;

    @NonNull
    public final AppCompatImageView ivClose;

    @NonNull
    public final AppCompatTextView btnClose;

    @NonNull
    public final AppCompatImageView ivSwitchCamera;

    @NonNull
    public final LinearLayout lLSwitchCamera;

    @NonNull
    public final AppCompatImageView ivAudio;

    @NonNull
    public final LottieAnimationView soundMeterAnimation;

    @NonNull
    public final LinearLayout lLGoLive;

    @NonNull
    public final LottieAnimationView countdownAnimation;

    @NonNull
    public final AppCompatTextView tvPreparationDesc;

    @NonNull
    public final AppCompatTextView tvPreparingStream;

    @NonNull
    public final AppCompatTextView tvPreparingYourLive;

    @NonNull
    public final LottieAnimationView pbPreparing;

    @NonNull
    public final AppCompatTextView countdownText;

    @NonNull
    public final AppCompatTextView tvTimerSeconds;

    @NonNull
    public final AppCompatTextView tvSeconds;

    @NonNull
    public final LinearLayout lLSessionTimer;

    /**
     * timerChronometer keeps its own running time from its Chronometer base; nothing here connects
     * it to the elapsedTime property.
     */
    @NonNull
    public final Chronometer timerChronometer;

    @NonNull
    public final LottieAnimationView laLiveGroupLike;

    /**
     * rvLiveComments is only referenced here; like any RecyclerView it shows nothing until a
     * caller sets an adapter and a layout manager on it.
     */
    @NonNull
    public final RecyclerView rvLiveComments;

    @NonNull
    public final AppCompatTextView tvViewAllComments;

    @NonNull
    public final RelativeLayout rlLiveComment;

    @NonNull
    public final View topDivider;

    @NonNull
    public final AppCompatTextView tvPauseStream;

    @NonNull
    public final AppCompatTextView tvGoBackLive;

    @NonNull
    public final AppCompatTextView tvEndStream;

    @NonNull
    public final AppCompatTextView endText;

    /**
     * endedAnimation, countdownAnimation, soundMeterAnimation, laLiveGroupLike and pbPreparing are
     * all LottieAnimationView, so each is driven through Lottie's animation calls rather than
     * text.
     */
    @NonNull
    public final LottieAnimationView endedAnimation;

    @NonNull
    public final AppCompatTextView tvViewerCount;

    @NonNull
    public final AppCompatTextView tvSessionMsg;

    @NonNull
    public final AppCompatTextView tvGoLiveAgain;

    @NonNull
    public final AppCompatTextView tvLiveClose;

    /**
     * Arguments are positional: a subclass passes views in exactly this order. _localFieldCount goes
     * to ViewDataBinding as the number of observable fields it tracks.
     */
    protected ActivityCreatorLiveBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clCreatorLiveParent, OpenGlView cameraView, View vShade, AppCompatImageView ivClose, AppCompatTextView btnClose, AppCompatImageView ivSwitchCamera, LinearLayout lLSwitchCamera, AppCompatImageView ivAudio, LottieAnimationView soundMeterAnimation, LinearLayout lLGoLive, LottieAnimationView countdownAnimation, AppCompatTextView tvPreparationDesc, AppCompatTextView tvPreparingStream, AppCompatTextView tvPreparingYourLive, LottieAnimationView pbPreparing, AppCompatTextView countdownText, AppCompatTextView tvTimerSeconds, AppCompatTextView tvSeconds, LinearLayout lLSessionTimer, Chronometer timerChronometer, LottieAnimationView laLiveGroupLike, RecyclerView rvLiveComments, AppCompatTextView tvViewAllComments, RelativeLayout rlLiveComment, View topDivider, AppCompatTextView tvPauseStream, AppCompatTextView tvGoBackLive, AppCompatTextView tvEndStream, AppCompatTextView endText, LottieAnimationView endedAnimation, AppCompatTextView tvViewerCount, AppCompatTextView tvSessionMsg, AppCompatTextView tvGoLiveAgain, AppCompatTextView tvLiveClose) {
        // ViewDataBinding's constructor runs first and receives the root and the observable field
        // count. The views are then stored in parameter order, so a new view needs a parameter, a
        // field and an assignment, all kept in step with the arguments the subclass passes.
        super(_bindingComponent, _root, _localFieldCount);
        this.clCreatorLiveParent = clCreatorLiveParent;
        this.cameraView = cameraView;
        this.vShade = vShade;
        this.ivClose = ivClose;
        this.btnClose = btnClose;
        this.ivSwitchCamera = ivSwitchCamera;
        this.lLSwitchCamera = lLSwitchCamera;
        this.ivAudio = ivAudio;
        this.soundMeterAnimation = soundMeterAnimation;
        this.lLGoLive = lLGoLive;
        this.countdownAnimation = countdownAnimation;
        this.tvPreparationDesc = tvPreparationDesc;
        this.tvPreparingStream = tvPreparingStream;
        this.tvPreparingYourLive = tvPreparingYourLive;
        this.pbPreparing = pbPreparing;
        this.countdownText = countdownText;
        this.tvTimerSeconds = tvTimerSeconds;
        this.tvSeconds = tvSeconds;
        this.lLSessionTimer = lLSessionTimer;
        this.timerChronometer = timerChronometer;
        this.laLiveGroupLike = laLiveGroupLike;
        this.rvLiveComments = rvLiveComments;
        this.tvViewAllComments = tvViewAllComments;
        this.rlLiveComment = rlLiveComment;
        this.topDivider = topDivider;
        this.tvPauseStream = tvPauseStream;
        this.tvGoBackLive = tvGoBackLive;
        this.tvEndStream = tvEndStream;
        this.endText = endText;
        this.endedAnimation = endedAnimation;
        this.tvViewerCount = tvViewerCount;
        this.tvSessionMsg = tvSessionMsg;
        this.tvGoLiveAgain = tvGoLiveAgain;
        this.tvLiveClose = tvLiveClose;
    }

    /**
     * Each getter hands back the stored field unchanged, with no default, so it returns null until
     * the property is first set; a value shows here only after the subclass setter writes the
     * field.
     */
    public @Nullable Boolean getRecording() {
        return recording;
    }

    public @Nullable Boolean getMuted() {
        return muted;
    }

    public @Nullable Boolean getFlashOn() {
        return flashOn;
    }

    public @Nullable Boolean getCameraFront() {
        return cameraFront;
    }

    public @Nullable Boolean getLoading() {
        return loading;
    }

    public @Nullable Boolean getUploading() {
        return uploading;
    }

    public @Nullable Boolean getLive() {
        return live;
    }

    public @Nullable Boolean getCommentsOpen() {
        return commentsOpen;
    }

    public @Nullable Long getElapsedTime() {
        return elapsedTime;
    }

    public @Nullable Boolean getCountdown() {
        return countdown;
    }

    public @Nullable Boolean getPaused() {
        return paused;
    }

    public @Nullable Boolean getEnded() {
        return ended;
    }

    public @Nullable Boolean getPreview() {
        return preview;
    }

    public @Nullable Boolean getPreparing() {
        return preparing;
    }

    public @Nullable Boolean getStreamError() {
        return streamError;
    }

    public @Nullable Boolean getMenuOpen() {
        return menuOpen;
    }

    public @Nullable Boolean getCommentsEnabled() {
        return commentsEnabled;
    }

    public @Nullable Boolean getShowMore() {
        return showMore;
    }

    public @Nullable Boolean getShowViewAll() {
        return showViewAll;
    }

    public @Nullable Boolean getIsLive() {
        return isLive;
    }

    public @Nullable Boolean getShowCountdown() {
        return showCountdown;
    }

    public @Nullable Long getViewCount() {
        return viewCount;
    }

    /**
     * The setters are abstract and accept null: storing the value, sending the change notification
     * and asking for a rebind are all left to the concrete subclass.
     */
    public abstract void setRecording(@Nullable Boolean recording);

    public abstract void setMuted(@Nullable Boolean muted);

    public abstract void setFlashOn(@Nullable Boolean flashOn);

    public abstract void setCameraFront(@Nullable Boolean cameraFront);

    public abstract void setLoading(@Nullable Boolean loading);

    public abstract void setUploading(@Nullable Boolean uploading);

    public abstract void setLive(@Nullable Boolean live);

    public abstract void setCommentsOpen(@Nullable Boolean commentsOpen);

    /**
     * setElapsedTime and setViewCount take Long and the rest take Boolean; passing a primitive
     * autoboxes it.
     */
    public abstract void setElapsedTime(@Nullable Long elapsedTime);

    public abstract void setCountdown(@Nullable Boolean countdown);

    public abstract void setPaused(@Nullable Boolean paused);

    public abstract void setEnded(@Nullable Boolean ended);

    public abstract void setPreview(@Nullable Boolean preview);

    public abstract void setPreparing(@Nullable Boolean preparing);

    public abstract void setStreamError(@Nullable Boolean streamError);

    public abstract void setMenuOpen(@Nullable Boolean menuOpen);

    public abstract void setCommentsEnabled(@Nullable Boolean commentsEnabled);

    public abstract void setShowMore(@Nullable Boolean showMore);

    public abstract void setShowViewAll(@Nullable Boolean showViewAll);

    public abstract void setIsLive(@Nullable Boolean isLive);

    public abstract void setShowCountdown(@Nullable Boolean showCountdown);

    public abstract void setViewCount(@Nullable Long viewCount);

}
