/*
 * Declares the typed view references and the one bindable variable for a bottom sheet holding four
 * text views. A concrete subclass looks the views up, passes them to the constructor and supplies
 * the setter. The four view fields are final and filled once, so they keep the same views for the
 * life of the binding. The HomePOJO variable can be replaced at any time through the setter.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class BottomSheetCommentsMoreBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvCopyLink;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvHideComments;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvReport;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvShowComments;

    /**
     * Protected so the subclass setter can write it directly; it is null until a setter call.
     */
    @Bindable
    protected com.lantelix.tv.home.HomePOJO mHomePojo;

    protected BottomSheetCommentsMoreBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView tvCopyLink, androidx.appcompat.widget.AppCompatTextView tvHideComments, androidx.appcompat.widget.AppCompatTextView tvReport, androidx.appcompat.widget.AppCompatTextView tvShowComments) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvCopyLink = tvCopyLink;
        this.tvHideComments = tvHideComments;
        this.tvReport = tvReport;
        this.tvShowComments = tvShowComments;
    }

    /**
     * Implemented by the subclass; getHomePojo reads back whatever that setter last stored.
     */
    public abstract void setHomePojo(@Nullable com.lantelix.tv.home.HomePOJO homePojo);

    @Nullable
    public com.lantelix.tv.home.HomePOJO getHomePojo() {
        return mHomePojo;
    }

}
