/*
 * Holds typed references for a fragment layout that pairs a RecyclerView with an image view and
 * two text views. The four fields are final and the constructor assigns each once from views a
 * subclass has resolved. No bindable variable is declared, so the binding sets no view state
 * itself.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentActiveLiveBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivNoLive;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView noLiveMsg1;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView noLiveMsg2;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvActiveLive;

    protected FragmentActiveLiveBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatImageView ivNoLive, androidx.appcompat.widget.AppCompatTextView noLiveMsg1, androidx.appcompat.widget.AppCompatTextView noLiveMsg2, androidx.recyclerview.widget.RecyclerView rvActiveLive) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivNoLive = ivNoLive;
        this.noLiveMsg1 = noLiveMsg1;
        this.noLiveMsg2 = noLiveMsg2;
        this.rvActiveLive = rvActiveLive;
    }

}
