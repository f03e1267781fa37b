/*
 * Holds typed references to the four views of a search row that lists live sessions: a root
 * ConstraintLayout, two text labels and a RecyclerView. A subclass finds these views in the
 * inflated layout and passes them to the constructor, and the final fields then keep them for the
 * life of the binding.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemSearchLiveLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final RecyclerView liveSessionsList;

  @NonNull
  public final AppCompatTextView liveText;

  @NonNull
  public final AppCompatTextView moreText;

  protected ItemSearchLiveLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, RecyclerView liveSessionsList,
      AppCompatTextView liveText, AppCompatTextView moreText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.liveSessionsList = liveSessionsList;
    this.liveText = liveText;
    this.moreText = moreText;
  }
}
