package com.lantelix.tv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lantelix.tv.R;

public class ActivityCreatorLiveBindingImpl extends ActivityCreatorLiveBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.statusText, 1);
        sViewsWithIds.put(R.id.rootLayout, 2);
        sViewsWithIds.put(R.id.cameraView, 3);
        sViewsWithIds.put(R.id.timerChronometer, 4);
        sViewsWithIds.put(R.id.controlsLayout, 5);
        sViewsWithIds.put(R.id.guideline, 6);
        sViewsWithIds.put(R.id.startIcon, 7);
        sViewsWithIds.put(R.id.stopIcon, 8);
        sViewsWithIds.put(R.id.switchCameraIcon, 9);
        sViewsWithIds.put(R.id.flashIcon, 10);
        sViewsWithIds.put(R.id.bottomLayout, 11);
        sViewsWithIds.put(R.id.topLayout, 12);
        sViewsWithIds.put(R.id.shareLayout, 13);
        sViewsWithIds.put(R.id.optionsLayout, 14);
        sViewsWithIds.put(R.id.liveLayout, 15);
        sViewsWithIds.put(R.id.liveAnimation, 16);
        sViewsWithIds.put(R.id.loadingAnimation, 17);
        sViewsWithIds.put(R.id.countdownAnimation, 18);
        sViewsWithIds.put(R.id.recordAnimation, 19);
        sViewsWithIds.put(R.id.endAnimation, 20);
        sViewsWithIds.put(R.id.topBar, 21);
        sViewsWithIds.put(R.id.commentsList, 22);
        sViewsWithIds.put(R.id.bottomBar, 23);
        sViewsWithIds.put(R.id.previewLayout, 24);
        sViewsWithIds.put(R.id.viewersText, 25);
        sViewsWithIds.put(R.id.likesText, 26);
        sViewsWithIds.put(R.id.titleText, 27);
        sViewsWithIds.put(R.id.shareText, 28);
        sViewsWithIds.put(R.id.endText, 29);
        sViewsWithIds.put(R.id.infoText, 30);
        sViewsWithIds.put(R.id.infoLayout, 31);
        sViewsWithIds.put(R.id.durationText, 32);
        sViewsWithIds.put(R.id.qualityText, 33);
        sViewsWithIds.put(R.id.cameraText, 34);
        sViewsWithIds.put(R.id.micText, 35);
        sViewsWithIds.put(R.id.soundText, 36);
        sViewsWithIds.put(R.id.networkText, 37);
        sViewsWithIds.put(R.id.statsText, 38);
        sViewsWithIds.put(R.id.hintText, 39);
        sViewsWithIds.put(R.id.topDivider, 40);
        sViewsWithIds.put(R.id.bottomDivider, 41);
    }

    public ActivityCreatorLiveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }

    private ActivityCreatorLiveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.pedro.rtplibrary.view.OpenGlView) bindings[3]
            , (android.widget.Chronometer) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[15]
            , (com.airbnb.lottie.LottieAnimationView) bindings[16]
            , (com.airbnb.lottie.LottieAnimationView) bindings[17]
            , (com.airbnb.lottie.LottieAnimationView) bindings[18]
            , (com.airbnb.lottie.LottieAnimationView) bindings[19]
            , (com.airbnb.lottie.LottieAnimationView) bindings[20]
            , (android.widget.RelativeLayout) bindings[21]
            , (androidx.recyclerview.widget.RecyclerView) bindings[22]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[24]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[25]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[30]
            , (android.widget.RelativeLayout) bindings[31]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[32]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[33]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[34]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[35]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[36]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[37]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[38]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[39]
            , (android.view.View) bindings[40]
            , (android.view.View) bindings[41]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void setLive(@Nullable Boolean live) {
        this.live = live;
    }

    @Override
    public void setCommentsOpen(@Nullable Boolean commentsOpen) {
        this.commentsOpen = commentsOpen;
    }

    @Override
    public void setLoading(@Nullable Boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setElapsedTime(@Nullable Long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    @Override
    public void setMuted(@Nullable Boolean muted) {
        this.muted = muted;
    }

    @Override
    public void setCameraFront(@Nullable Boolean cameraFront) {
        this.cameraFront = cameraFront;
    }

    @Override
    public void setRecording(@Nullable Boolean recording) {
        this.recording = recording;
    }

    @Override
    public void setFlashOn(@Nullable Boolean flashOn) {
        this.flashOn = flashOn;
    }

    @Override
    public void setUploading(@Nullable Boolean uploading) {
        this.uploading = uploading;
    }

    @Override
    public void setCountdown(@Nullable Boolean countdown) {
        this.countdown = countdown;
    }

    @Override
    public void setPaused(@Nullable Boolean paused) {
        this.paused = paused;
    }

    @Override
    public void setEnded(@Nullable Boolean ended) {
        this.ended = ended;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
