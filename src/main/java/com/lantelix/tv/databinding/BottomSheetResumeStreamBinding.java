/*
 * Declares typed references to two text views, one to end and one to resume a stream, plus a
 * nullable Boolean variable named active. A subclass supplies the views and implements setActive,
 * and getActive returns whatever that setter stored.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class BottomSheetResumeStreamBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvEndStream;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvResumeStream;

    /**
     * A boxed Boolean, so it has three states: true, false, and null before any set.
     */
    @Bindable
    protected java.lang.Boolean mActive;

    protected BottomSheetResumeStreamBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView tvEndStream, androidx.appcompat.widget.AppCompatTextView tvResumeStream) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvEndStream = tvEndStream;
        this.tvResumeStream = tvResumeStream;
    }

    public abstract void setActive(@Nullable java.lang.Boolean active);

    @Nullable
    public java.lang.Boolean getActive() {
        return mActive;
    }

}
