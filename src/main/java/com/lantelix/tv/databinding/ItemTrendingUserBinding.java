/*
 * Holds typed references to the views of a trending-user row: image layers, name, handle,
 * followers and follow labels, an avatar and a divider. It also holds one bindable user model. The
 * constructor stores each view once in a final field. The user is the only part that changes,
 * through the abstract setUser that a subclass implements.
 */
package com.lantelix.tv.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.lantelix.tv.models.TrendingUserModel;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ItemTrendingUserBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final AppCompatImageView primaryImage;

  @NonNull
  public final AppCompatImageView secondaryImage;

  @NonNull
  public final ShapeableImageView shapedImage;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final LinearLayout statsLayout;

  @NonNull
  public final RelativeLayout actionLayout;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView handleText;

  @NonNull
  public final AppCompatTextView followersText;

  @NonNull
  public final AppCompatTextView followText;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final View divider;

  /**
   * Protected, so that a subclass can read it when binding. It stays null until setUser is called.
   */
  @Bindable
  protected TrendingUserModel user;

  /**
   * The views arrive already resolved from the inflated layout, in this fixed order. The divider
   * is typed as a plain View, so only View methods are available on it.
   */
  protected ItemTrendingUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameLayout, AppCompatImageView primaryImage, AppCompatImageView secondaryImage,
      ShapeableImageView shapedImage, LinearLayout infoLayout, LinearLayout statsLayout,
      RelativeLayout actionLayout, AppCompatTextView nameText, AppCompatTextView handleText,
      AppCompatTextView followersText, AppCompatTextView followText, CircleImageView avatar,
      View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.primaryImage = primaryImage;
    this.secondaryImage = secondaryImage;
    this.shapedImage = shapedImage;
    this.infoLayout = infoLayout;
    this.statsLayout = statsLayout;
    this.actionLayout = actionLayout;
    this.nameText = nameText;
    this.handleText = handleText;
    this.followersText = followersText;
    this.followText = followText;
    this.avatar = avatar;
    this.divider = divider;
  }

  /**
   * Accepts null, so a subclass must handle a missing user when it binds the row.
   */
  public abstract void setUser(@Nullable TrendingUserModel user);
}
