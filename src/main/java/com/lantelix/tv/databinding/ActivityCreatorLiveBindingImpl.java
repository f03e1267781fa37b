/*
 * Connects the creator live layout's views to the fields of ActivityCreatorLiveBinding. A static
 * table gives each view id a slot, mapBindings fills an array of 35 views, and the constructor
 * hands them to the superclass in slot order. The state setters only store their values, and
 * executeBindings clears the dirty flags without writing to any view, so any view change comes
 * from code that uses the view fields directly. The lock on this instance guards mDirtyFlags
 * across invalidateAll, hasPendingBindings and executeBindings.
 */
package com.lantelix.tv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lantelix.tv.R;

/**
 * All view fields and state variables live in ActivityCreatorLiveBinding; this class only fills
 * and stores them.
 */
public class ActivityCreatorLiveBindingImpl extends ActivityCreatorLiveBinding {

    /**
     * No included layouts, so mapBindings resolves every view from this layout alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its index in the bindings array; index 0 is left for the root, so
        // the ids take 1 through 34.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clCreatorLiveParent, 1);
        sViewsWithIds.put(R.id.cameraView, 2);
        sViewsWithIds.put(R.id.vShade, 3);
        sViewsWithIds.put(R.id.ivClose, 4);
        sViewsWithIds.put(R.id.btnClose, 5);
        sViewsWithIds.put(R.id.ivSwitchCamera, 6);
        sViewsWithIds.put(R.id.lLSwitchCamera, 7);
        sViewsWithIds.put(R.id.ivAudio, 8);
        sViewsWithIds.put(R.id.soundMeterAnimation, 9);
        sViewsWithIds.put(R.id.lLGoLive, 10);
        sViewsWithIds.put(R.id.countdownAnimation, 11);
        sViewsWithIds.put(R.id.tvPreparationDesc, 12);
        sViewsWithIds.put(R.id.tvPreparingStream, 13);
        sViewsWithIds.put(R.id.tvPreparingYourLive, 14);
        sViewsWithIds.put(R.id.pbPreparing, 15);
        sViewsWithIds.put(R.id.countdownText, 16);
        sViewsWithIds.put(R.id.tvTimerSeconds, 17);
        sViewsWithIds.put(R.id.tvSeconds, 18);
        sViewsWithIds.put(R.id.lLSessionTimer, 19);
        sViewsWithIds.put(R.id.timerChronometer, 20);
        sViewsWithIds.put(R.id.laLiveGroupLike, 21);
        sViewsWithIds.put(R.id.rvLiveComments, 22);
        sViewsWithIds.put(R.id.tvViewAllComments, 23);
        sViewsWithIds.put(R.id.rlLiveComment, 24);
        sViewsWithIds.put(R.id.topDivider, 25);
        sViewsWithIds.put(R.id.tvPauseStream, 26);
        sViewsWithIds.put(R.id.tvGoBackLive, 27);
        sViewsWithIds.put(R.id.tvEndStream, 28);
        sViewsWithIds.put(R.id.endText, 29);
        sViewsWithIds.put(R.id.endedAnimation, 30);
        sViewsWithIds.put(R.id.tvViewerCount, 31);
        sViewsWithIds.put(R.id.tvSessionMsg, 32);
        sViewsWithIds.put(R.id.tvGoLiveAgain, 33);
        sViewsWithIds.put(R.id.tvLiveClose, 34);
    }

    public ActivityCreatorLiveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 35 is the array length: the root at 0 plus the 34 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }

    private ActivityCreatorLiveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 is the count of observable fields this binding watches. The casts follow the index
        // order of the id table, so adding a view takes a new id entry, a new argument here and a
        // larger array size together.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.pedro.rtplibrary.view.OpenGlView) bindings[2]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (com.airbnb.lottie.LottieAnimationView) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (com.airbnb.lottie.LottieAnimationView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (com.airbnb.lottie.LottieAnimationView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.Chronometer) bindings[20]
            , (com.airbnb.lottie.LottieAnimationView) bindings[21]
            , (androidx.recyclerview.widget.RecyclerView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.view.View) bindings[25]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
            , (com.airbnb.lottie.LottieAnimationView) bindings[30]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[31]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[32]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[33]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[34]
            );
        ((View) bindings[0]).setTag(null);
        // bindings[0] is the root; its layout tag is cleared, then setRootTag stores this binding
        // on the root view so the binding can be found from the view.
        setRootTag(root);
        // Marks the binding dirty so the next frame runs executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 is the only flag this binding uses.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until executeBindings has cleared the flags after construction or after an
            // invalidateAll.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is accepted through the generic setter, so any id returns false.
        return false;
    }

    @Override
    public void setRecording(@Nullable Boolean recording) {
        // Each setter only stores the value in the superclass field; it neither marks the binding
        // dirty nor requests a rebind, so no view reacts to it here.
        this.recording = recording;
    }

    @Override
    public void setMuted(@Nullable Boolean muted) {
        this.muted = muted;
    }

    @Override
    public void setFlashOn(@Nullable Boolean flashOn) {
        this.flashOn = flashOn;
    }

    @Override
    public void setCameraFront(@Nullable Boolean cameraFront) {
        this.cameraFront = cameraFront;
    }

    @Override
    public void setLoading(@Nullable Boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setUploading(@Nullable Boolean uploading) {
        this.uploading = uploading;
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
    public void setElapsedTime(@Nullable Long elapsedTime) {
        // elapsedTime and viewCount are the two Long variables; every other variable is a Boolean.
        this.elapsedTime = elapsedTime;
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
    public void setPreview(@Nullable Boolean preview) {
        this.preview = preview;
    }

    @Override
    public void setPreparing(@Nullable Boolean preparing) {
        this.preparing = preparing;
    }

    @Override
    public void setStreamError(@Nullable Boolean streamError) {
        this.streamError = streamError;
    }

    @Override
    public void setMenuOpen(@Nullable Boolean menuOpen) {
        this.menuOpen = menuOpen;
    }

    @Override
    public void setCommentsEnabled(@Nullable Boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    @Override
    public void setShowMore(@Nullable Boolean showMore) {
        this.showMore = showMore;
    }

    @Override
    public void setShowViewAll(@Nullable Boolean showViewAll) {
        this.showViewAll = showViewAll;
    }

    /**
     * live and isLive are separate variables with separate setters; this class links neither of
     * them to a view.
     */
    @Override
    public void setIsLive(@Nullable Boolean isLive) {
        this.isLive = isLive;
    }

    @Override
    public void setShowCountdown(@Nullable Boolean showCountdown) {
        this.showCountdown = showCountdown;
    }

    @Override
    public void setViewCount(@Nullable Long viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is watched, so no field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flags; nothing from the state variables is written to a view.
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set, since this initializer runs right after the superclass
     * constructor; the constructor's invalidateAll then narrows it to bit 0.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
