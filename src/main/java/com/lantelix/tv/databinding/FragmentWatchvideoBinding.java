/*
 * Base binding for a layout with no id-bearing views and no variables; the constructor only
 * forwards its arguments to ViewDataBinding.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentWatchvideoBinding extends ViewDataBinding {

    protected FragmentWatchvideoBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
