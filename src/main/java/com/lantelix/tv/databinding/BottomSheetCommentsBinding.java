/*
 * Holds the comments bottom sheet's five views for data binding; a concrete subclass passes them
 * in once and they stay final.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.utilities.CustomEditTextImeAction;

/**
 * Binding for the comments bottom sheet; it holds views only, with the CoordinatorLayout root
 * exposed as coCommentsParent.
 */
public abstract class BottomSheetCommentsBinding extends ViewDataBinding {

    @NonNull
    public final CoordinatorLayout coCommentsParent;

    /**
     * etComment's type is the project's own CustomEditTextImeAction, so the subclass casts its
     * slot to that class.
     */
    @NonNull
    public final CustomEditTextImeAction etComment;

    @NonNull
    public final AppCompatImageView ivSend;

    /**
     * rvComments shows nothing until a caller sets an adapter and a layout manager.
     */
    @NonNull
    public final RecyclerView rvComments;

    @NonNull
    public final AppCompatTextView tvMinimiseComments;

    /**
     * Parameters are positional; BottomSheetCommentsBindingImpl passes slot 0 first, then slots 3,
     * 4, 2 and 1, to match this order.
     */
    protected BottomSheetCommentsBinding(Object _bindingComponent, View _root, int _localFieldCount, CoordinatorLayout coCommentsParent, CustomEditTextImeAction etComment, AppCompatImageView ivSend, RecyclerView rvComments, AppCompatTextView tvMinimiseComments) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coCommentsParent = coCommentsParent;
        this.etComment = etComment;
        this.ivSend = ivSend;
        this.rvComments = rvComments;
        this.tvMinimiseComments = tvMinimiseComments;
    }

}
