/*
 * Declares the loading-row binding type, which exposes its one view, a Lottie animation view
 * handed in by the subclass, as the public final field progressBar.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class RowLoadingBinding extends ViewDataBinding {
    protected RowLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.airbnb.lottie.LottieAnimationView progressBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
    }
    @NonNull
    public final com.airbnb.lottie.LottieAnimationView progressBar;

}
