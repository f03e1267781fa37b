/*
 * Declares the typed view holder for a watch item layout: public final references to its views,
 * filled once by the constructor, and three bindable variables, a Player.Listener, an Integer
 * position and a String title. The ViewDataBinding base first receives the root view and local
 * field count, then each argument is copied into its field. Unlike ItemVideoLayoutBinding, this
 * class declares no setters, so the three variables are reachable only from subclasses or this
 * package through protected access.
 */
package com.lantelix.tv.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.apradanas.simplelinkabletext.LinkableTextView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.Player;
import com.google.android.flexbox.FlexboxLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The fields are public and final, so callers can use the views but never replace them.
 */
public abstract class ItemWatchLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout containerRoot;

  @NonNull
  public final ImageView imageThumb;

  @NonNull
  public final LinearLayout containerInfo;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final LinkableTextView linkableText;

  @NonNull
  public final TextView textChannel;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final ImageView imageLike;

  @NonNull
  public final ImageView imageShare;

  @NonNull
  public final ImageView imageSave;

  @NonNull
  public final ImageView imageMore;

  @NonNull
  public final ImageView imageMenu;

  @NonNull
  public final LinearLayout containerStats;

  @NonNull
  public final ImageView imageBadge;

  @NonNull
  public final LinearLayout containerActions;

  @NonNull
  public final TextView textViews;

  @NonNull
  public final LinearLayout containerTags;

  @NonNull
  public final LinearLayout containerMeta;

  @NonNull
  public final LinearLayout containerFooter;

  @NonNull
  public final FlexboxLayout flexTags;

  @NonNull
  public final LinearLayout containerLeft;

  @NonNull
  public final LinearLayout containerRight;

  @NonNull
  public final RelativeLayout relativeContent;

  @NonNull
  public final LinearLayout containerBody;

  @NonNull
  public final TextView textDuration;

  /**
   * playerView shows no video until a Player is attached to it through setPlayer.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final ImageView imageCover;

  @NonNull
  public final LinearLayout containerExtra;

  @NonNull
  public final LinearLayout containerSide;

  @NonNull
  public final AppCompatImageView iconPlay;

  @NonNull
  public final ImageView imageSecondary;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textTwo;

  @NonNull
  public final TextView textThree;

  @NonNull
  public final TextView textFour;

  @NonNull
  public final TextView textFive;

  @NonNull
  public final TextView textSix;

  @NonNull
  public final TextView textSeven;

  @NonNull
  public final TextView textEight;

  @NonNull
  public final CircleImageView avatarImage;

  @NonNull
  public final TextView textNine;

  /**
   * state holds an ExoPlayer Player.Listener. Storing it here does not register it with any
   * Player; that needs a separate addListener call.
   */
  @Bindable
  protected Player.Listener state;

  /**
   * position is a boxed Integer, so it can be null, and it is null until something sets it.
   * Unboxing it to an int while it is null throws a NullPointerException.
   */
  @Bindable
  protected Integer position;

  /**
   * boundTitle is a String kept apart from the textTitle view. Setting one does not change the
   * other unless a layout expression links them.
   */
  @Bindable
  protected String boundTitle;

  /**
   * As in ItemVideoLayoutBinding, the arguments must arrive in field order. The nine TextViews
   * from textOne to textNine, and the many ImageView and LinearLayout parameters, can be swapped
   * without any compile error.
   */
  protected ItemWatchLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout containerRoot, ImageView imageThumb, LinearLayout containerInfo,
      TextView textTitle, LinkableTextView linkableText, TextView textChannel,
      ImageView imageAvatar, ImageView imageLike, ImageView imageShare, ImageView imageSave,
      ImageView imageMore, ImageView imageMenu, LinearLayout containerStats, ImageView imageBadge,
      LinearLayout containerActions, TextView textViews, LinearLayout containerTags,
      LinearLayout containerMeta, LinearLayout containerFooter, FlexboxLayout flexTags,
      LinearLayout containerLeft, LinearLayout containerRight, RelativeLayout relativeContent,
      LinearLayout containerBody, TextView textDuration, PlayerView playerView,
      TextView textSubtitle, ImageView imageCover, LinearLayout containerExtra,
      LinearLayout containerSide, AppCompatImageView iconPlay, ImageView imageSecondary,
      TextView textOne, TextView textTwo, TextView textThree, TextView textFour, TextView textFive,
      TextView textSix, TextView textSeven, TextView textEight, CircleImageView avatarImage,
      TextView textNine) {
    super(_bindingComponent, _root, _localFieldCount);
    // Every field is final, so each must be assigned here exactly once. The values are stored
    // without null checks, so callers must pass the views that the @NonNull annotations promise.
    this.containerRoot = containerRoot;
    this.imageThumb = imageThumb;
    this.containerInfo = containerInfo;
    this.textTitle = textTitle;
    this.linkableText = linkableText;
    this.textChannel = textChannel;
    this.imageAvatar = imageAvatar;
    this.imageLike = imageLike;
    this.imageShare = imageShare;
    this.imageSave = imageSave;
    this.imageMore = imageMore;
    this.imageMenu = imageMenu;
    this.containerStats = containerStats;
    this.imageBadge = imageBadge;
    this.containerActions = containerActions;
    this.textViews = textViews;
    this.containerTags = containerTags;
    this.containerMeta = containerMeta;
    this.containerFooter = containerFooter;
    this.flexTags = flexTags;
    this.containerLeft = containerLeft;
    this.containerRight = containerRight;
    this.relativeContent = relativeContent;
    this.containerBody = containerBody;
    this.textDuration = textDuration;
    this.playerView = playerView;
    this.textSubtitle = textSubtitle;
    this.imageCover = imageCover;
    this.containerExtra = containerExtra;
    this.containerSide = containerSide;
    this.iconPlay = iconPlay;
    this.imageSecondary = imageSecondary;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.textFive = textFive;
    this.textSix = textSix;
    this.textSeven = textSeven;
    this.textEight = textEight;
    this.avatarImage = avatarImage;
    this.textNine = textNine;
  }
}
