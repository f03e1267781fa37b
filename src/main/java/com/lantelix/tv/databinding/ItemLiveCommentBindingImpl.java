/*
 * Binds one comment row to a CommentModel: the constructor finds the row's views and schedules a
 * first pass, setLiveUser stores the model and marks bit 0 dirty, and executeBindings then pushes
 * picture, name, background, text and time into the views through BindingUtils. The dirty flags
 * are only read and written under the instance lock. executeBindings copies and clears them in one
 * step, so a model set during a pass marks the next pass. Either bit (0x1 new model, 0x2 full
 * invalidate) refreshes every bound view at once.
 */
package com.lantelix.tv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lantelix.tv.R;
import com.lantelix.tv.kotlin.utils.BindingUtils;
import com.lantelix.tv.models.CommentModel;

/** One comment row: the commenter's picture and name, the text and how long ago, from liveUser. */
public class ItemLiveCommentBindingImpl extends ItemLiveCommentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only ivMore is looked up by id, into slot 6; the views in slots 1 to 5 are found through
        // the binding tags the constructor later clears, and mboundView4 and mboundView5 have no
        // id at all.
        sViewsWithIds.put(R.id.ivMore, 6);
    }
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView4;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView5;

    public ItemLiveCommentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root at 0, then the six views the private constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ItemLiveCommentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        ((View) bindings[0]).setTag(null);
        // Clearing the tags the layout carried for mapping leaves each view's tag free again.
        this.container.setTag(null);
        this.cIvLiveUser.setTag(null);
        this.tvUserName.setTag(null);
        this.mboundView4 = (androidx.appcompat.widget.AppCompatTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (androidx.appcompat.widget.AppCompatTextView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // invalidateAll runs after the field initialiser, so its 0x2 replaces the all-ones start
        // value and a first pass is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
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
    public void setLiveUser(@Nullable CommentModel liveUser) {
        this.mLiveUser = liveUser;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CommentModel liveUser = mLiveUser;
        // Mask 0x3 covers both bits: the first pass after construction (0x2) and each setLiveUser
        // (0x1) rebind all five views; a null model gives a null picture and a null comment text.
        if ((dirtyFlags & 0x3L) != 0) {
            BindingUtils.bindProfilePic(this.cIvLiveUser, liveUser != null ? liveUser.getProfilePic() : null);
            BindingUtils.bindCommentedUser(this.tvUserName, liveUser);
            BindingUtils.bindCommentBackground(this.container, liveUser);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, liveUser != null ? liveUser.getComment() : null);
            BindingUtils.bindCreatedTime(this.mboundView5, liveUser);
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
