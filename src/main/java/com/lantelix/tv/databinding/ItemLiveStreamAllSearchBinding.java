/*
 * Base of the search-list stream item binding: exposes the layout's rootLayout view and holds the
 * HomePOJO pojo variable that a subclass's setPojo fills and getPojo reads back.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ItemLiveStreamAllSearchBinding extends ViewDataBinding {

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    @Bindable
    protected com.lantelix.tv.home.HomePOJO mPojo;

    protected ItemLiveStreamAllSearchBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.constraintlayout.widget.ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }

    public abstract void setPojo(@Nullable com.lantelix.tv.home.HomePOJO pojo);

    @Nullable
    public com.lantelix.tv.home.HomePOJO getPojo() {
        return mPojo;
    }

}
