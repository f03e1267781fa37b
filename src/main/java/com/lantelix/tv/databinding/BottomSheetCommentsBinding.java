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
 * exposed as rootLayout.
 */
public abstract class BottomSheetCommentsBinding extends ViewDataBinding {

    @NonNull
    public final CoordinatorLayout rootLayout;

    @NonNull
    public final CustomEditTextImeAction commentEditText;

    @NonNull
    public final AppCompatImageView sendButton;

    @NonNull
    public final RecyclerView commentsList;

    @NonNull
    public final AppCompatTextView minimiseText;

    /**
     * Parameters are positional and must match the order in which the subclass passes its bindings
     * array entries.
     */
    protected BottomSheetCommentsBinding(Object _bindingComponent, View _root, int _localFieldCount, CoordinatorLayout rootLayout, CustomEditTextImeAction commentEditText, AppCompatImageView sendButton, RecyclerView commentsList, AppCompatTextView minimiseText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.commentEditText = commentEditText;
        this.sendButton = sendButton;
        this.commentsList = commentsList;
        this.minimiseText = minimiseText;
    }

}
