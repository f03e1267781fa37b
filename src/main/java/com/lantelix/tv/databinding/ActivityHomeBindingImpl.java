/*
 * Binds the home layout by finding its views once and handing them to ActivityHomeBinding.
 * mapBindings walks the root view and fills a 17-slot array: slot 0 is the root, and slots 1 to 16
 * come from the id table built in the static block. With no variables and no observed fields, a
 * bind pass only clears the dirty flags.
 */
package com.lantelix.tv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lantelix.tv.R;

public class ActivityHomeBindingImpl extends ActivityHomeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry maps a view id to its slot; for example, R.id.btn_close goes to slot 4, which
        // the constructor casts to AppCompatButton and passes as closeButton.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_container, 1);
        sViewsWithIds.put(R.id.bottom_navigation, 2);
        sViewsWithIds.put(R.id.btn_record, 3);
        sViewsWithIds.put(R.id.btn_close, 4);
        sViewsWithIds.put(R.id.rl_download_video_progress, 5);
        sViewsWithIds.put(R.id.iv_thumb, 6);
        sViewsWithIds.put(R.id.circularProgressbar, 7);
        sViewsWithIds.put(R.id.tv_download_progress, 8);
        sViewsWithIds.put(R.id.ll_uploaded, 9);
        sViewsWithIds.put(R.id.iv_uploaded, 10);
        sViewsWithIds.put(R.id.tv_title_upload, 11);
        sViewsWithIds.put(R.id.tv_retry, 12);
        sViewsWithIds.put(R.id.lLCreatorOptions, 13);
        sViewsWithIds.put(R.id.tvLiveStream, 14);
        sViewsWithIds.put(R.id.tvOpenCamera, 15);
        sViewsWithIds.put(R.id.tvUploadVideo, 16);
    }

    public ActivityHomeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the slot count, one root plus the 16 mapped ids; a new id needs both a new entry
        // and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ActivityHomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable fields. The arguments follow the base constructor's order, not slot order,
        // so slot 4 comes before slot 3.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[2]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            , (android.widget.ProgressBar) bindings[7]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            );
        // Clears the root's tag, then setRootTag stores this binding on root so it can be found
        // from the view.
        this.rootFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // dirtyFlags starts with all bits set; 0x1 is the single flag in use, and
                // requestRebind schedules executeBindings.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
