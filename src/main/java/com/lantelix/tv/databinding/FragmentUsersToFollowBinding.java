/*
 * Holds a single typed reference to a RecyclerView, assigned once by the constructor; the layout
 * has no bindable variables, so the binding only gives code direct access to that list.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentUsersToFollowBinding extends ViewDataBinding {

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvTrendingUser;

    protected FragmentUsersToFollowBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView rvTrendingUser) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvTrendingUser = rvTrendingUser;
    }

}
