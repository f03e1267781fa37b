/*
 * Declares the typed view references and bindable inputs for a video item: a player view plus
 * side-menu, user, like, comment, share, sound, duet, react and tagged-user views. A subclass
 * resolves every view and passes it to the constructor, which stores each one once in a final
 * field so callers reach views directly. Three inputs (a player listener, a position and a
 * description) are set through abstract setters. The subclass marks each input dirty and hands all
 * three to one video-binding helper on its next bind.
 */
package com.lantelix.tv.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.apradanas.simplelinkabletext.LinkableTextView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.Player;
import com.google.android.flexbox.FlexboxLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Every view field is final and annotated non-null, so it stays fixed for the life of the binding.
 * Only the three protected inputs change after construction.
 */
public abstract class ItemShowAllVideoLayoutBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout categoryLayout;

  @NonNull
  public final ImageView commentImage;

  @NonNull
  public final LinearLayout commentLayout;

  @NonNull
  public final TextView commentText;

  @NonNull
  public final LinkableTextView descriptionText;

  @NonNull
  public final TextView descriptionSimpleText;

  @NonNull
  public final ImageView duetIcon;

  @NonNull
  public final ImageView followIcon;

  @NonNull
  public final ImageView reactGifIcon;

  @NonNull
  public final ImageView reportIcon;

  @NonNull
  public final ImageView soundIcon;

  @NonNull
  public final ImageView verifiedIcon;

  @NonNull
  public final ImageView likeImage;

  @NonNull
  public final LinearLayout likeLayout;

  @NonNull
  public final TextView likeText;

  @NonNull
  public final LinearLayout duetLayout;

  @NonNull
  public final LinearLayout reactsLayout;

  @NonNull
  public final LinearLayout soundLayout;

  @NonNull
  public final FlexboxLayout taggedUsersLayout;

  @NonNull
  public final LinearLayout usernameLayout;

  @NonNull
  public final LinearLayout usersLayout;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final LinearLayout moreLayout;

  @NonNull
  public final TextView moreText;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout reportLayout;

  @NonNull
  public final RecyclerView userFollowersList;

  @NonNull
  public final TextView shareText;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final LinearLayout sharedLayout;

  @NonNull
  public final LinearLayout sideMenu;

  @NonNull
  public final ImageView soundImage;

  @NonNull
  public final TextView soundName;

  @NonNull
  public final TextView categoryText;

  @NonNull
  public final TextView duetText;

  @NonNull
  public final TextView reactCountText;

  @NonNull
  public final TextView reactsText;

  @NonNull
  public final CircleImageView userPic;

  @NonNull
  public final TextView usernameText;

  /**
   * Passed with the description and position to the video helper in the subclass. It may be null
   * because its setter accepts null.
   */
  @Bindable
  protected Player.Listener mediaItem;

  /**
   * This is a boxed Integer so it can hold null. The subclass passes it on as read, without any
   * check.
   */
  @Bindable
  protected Integer position;

  /**
   * Any change to this or to either of the other two inputs makes the next bind pass all three to
   * the helper again.
   */
  @Bindable
  protected String description;

  /**
   * _localFieldCount is handed to the base class as the number of observed fields, and the
   * subclass passes 0. The argument order must match the subclass's slot casts exactly. Two views
   * of the same type given in swapped order would still compile, but each field would then refer
   * to the wrong view.
   */
  protected ItemShowAllVideoLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardView cardView, LinearLayout categoryLayout, ImageView commentImage,
      LinearLayout commentLayout, TextView commentText, LinkableTextView descriptionText,
      TextView descriptionSimpleText, ImageView duetIcon, ImageView followIcon,
      ImageView reactGifIcon, ImageView reportIcon, ImageView soundIcon, ImageView verifiedIcon,
      ImageView likeImage, LinearLayout likeLayout, TextView likeText, LinearLayout duetLayout,
      LinearLayout reactsLayout, LinearLayout soundLayout, FlexboxLayout taggedUsersLayout,
      LinearLayout usernameLayout, LinearLayout usersLayout, RelativeLayout mainLayout,
      LinearLayout moreLayout, TextView moreText, PlayerView playerView,
      RelativeLayout rootLayout, LinearLayout reportLayout, RecyclerView userFollowersList,
      TextView shareText, ImageView shareIcon, LinearLayout sharedLayout, LinearLayout sideMenu,
      ImageView soundImage, TextView soundName, TextView categoryText, TextView duetText,
      TextView reactCountText, TextView reactsText, CircleImageView userPic,
      TextView usernameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.categoryLayout = categoryLayout;
    this.commentImage = commentImage;
    this.commentLayout = commentLayout;
    this.commentText = commentText;
    this.descriptionText = descriptionText;
    this.descriptionSimpleText = descriptionSimpleText;
    this.duetIcon = duetIcon;
    this.followIcon = followIcon;
    this.reactGifIcon = reactGifIcon;
    this.reportIcon = reportIcon;
    this.soundIcon = soundIcon;
    this.verifiedIcon = verifiedIcon;
    this.likeImage = likeImage;
    this.likeLayout = likeLayout;
    this.likeText = likeText;
    this.duetLayout = duetLayout;
    this.reactsLayout = reactsLayout;
    this.soundLayout = soundLayout;
    this.taggedUsersLayout = taggedUsersLayout;
    this.usernameLayout = usernameLayout;
    this.usersLayout = usersLayout;
    this.mainLayout = mainLayout;
    this.moreLayout = moreLayout;
    this.moreText = moreText;
    this.playerView = playerView;
    this.rootLayout = rootLayout;
    this.reportLayout = reportLayout;
    this.userFollowersList = userFollowersList;
    this.shareText = shareText;
    this.shareIcon = shareIcon;
    this.sharedLayout = sharedLayout;
    this.sideMenu = sideMenu;
    this.soundImage = soundImage;
    this.soundName = soundName;
    this.categoryText = categoryText;
    this.duetText = duetText;
    this.reactCountText = reactCountText;
    this.reactsText = reactsText;
    this.userPic = userPic;
    this.usernameText = usernameText;
  }

  /**
   * Implementations store the listener, mark it dirty and request a rebind, so the player view
   * changes only when the pending bind runs.
   */
  public abstract void setMediaItem(@Nullable Player.Listener mediaItem);

  /**
   * Follows the same store, mark dirty and request-rebind sequence as the media item setter.
   */
  public abstract void setPosition(@Nullable Integer position);

  /**
   * Follows the same sequence. The description reaches the player view only through the next bind.
   */
  public abstract void setDescription(@Nullable String description);
}
