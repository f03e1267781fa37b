/*
 * Declares the typed view holder for a video item layout: public final references to its views,
 * plus three bindable variables, a VideoActionListener, a String and a HomePOJO model. The
 * constructor first hands the root view to the ViewDataBinding base, then copies each view
 * argument into its field exactly once. Callers then reach views through these fields. The class
 * is abstract: the three setters have no body here, so a concrete subclass decides how a new
 * listener, text or model reaches the views.
 */
package com.lantelix.tv.databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.apradanas.simplelinkabletext.LinkableTextView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.listeners.VideoActionListener;
import com.lantelix.tv.utilities.FadingEdgeLayout;
import com.lantelix.tv.utilities.ReadMoreTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Every view field is public and final, so callers can read the views and call methods on them but
 * can never replace one with another. The root view is held by the ViewDataBinding base, not by a
 * field here.
 */
public abstract class ItemVideoLayoutBinding extends ViewDataBinding {
  /**
   * Barriers are ConstraintLayout helpers that sit at the outer edge of the views they reference.
   * Any view constrained to barrierBottom, barrierEnd, barrierMiddle or barrierTop therefore moves
   * as those referenced views grow or shrink.
   */
  @NonNull
  public final Barrier barrierBottom;

  @NonNull
  public final Barrier barrierEnd;

  @NonNull
  public final AppCompatTextView durationText;

  @NonNull
  public final CircleImageView avatarImage;

  /**
   * A Chronometer counts from a base time the caller sets with setBase, and it only ticks between
   * start() and stop(). The constructor only stores the reference, so nothing here starts it.
   */
  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final ConstraintLayout layoutActions;

  @NonNull
  public final ConstraintLayout layoutComments;

  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final ConstraintLayout layoutDetails;

  @NonNull
  public final ConstraintLayout layoutFooter;

  @NonNull
  public final ConstraintLayout layoutHeader;

  @NonNull
  public final ConstraintLayout layoutInfo;

  @NonNull
  public final ConstraintLayout layoutLike;

  @NonNull
  public final ConstraintLayout layoutMedia;

  @NonNull
  public final ConstraintLayout layoutMenu;

  @NonNull
  public final ConstraintLayout layoutOverlay;

  @NonNull
  public final Barrier barrierMiddle;

  @NonNull
  public final AppCompatImageView iconBadge;

  @NonNull
  public final LinearLayout containerBottom;

  @NonNull
  public final AppCompatTextView labelChannel;

  /**
   * controlsBottom and controlsTop are two separate ExoPlayer control views. Each does nothing
   * useful until it is given a Player of its own through setPlayer.
   */
  @NonNull
  public final PlayerControlView controlsBottom;

  @NonNull
  public final PlayerControlView controlsTop;

  @NonNull
  public final FrameLayout frameAd;

  @NonNull
  public final FrameLayout frameOverlay;

  @NonNull
  public final FrameLayout frameVideo;

  /**
   * FadingEdgeLayout is an app type, and only its reference is stored here. How it fades its edges
   * is decided entirely in that class.
   */
  @NonNull
  public final FadingEdgeLayout fadingEdgeContainer;

  /**
   * Guidelines are invisible ConstraintLayout anchors that take no space and draw nothing. Moving
   * one only moves the views constrained to it.
   */
  @NonNull
  public final Guideline guidelineBottomEdge;

  @NonNull
  public final Guideline guidelineCenter;

  @NonNull
  public final Guideline guidelineInner;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineMid;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final Guideline guidelineTopEdge;

  @NonNull
  public final AppCompatImageView iconComment;

  @NonNull
  public final ImageButton buttonPause;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final AppCompatImageView iconDislike;

  @NonNull
  public final AppCompatImageView iconDownload;

  @NonNull
  public final AppCompatImageView iconFullscreen;

  @NonNull
  public final AppCompatImageView iconLike;

  @NonNull
  public final AppCompatImageView iconMore;

  @NonNull
  public final AppCompatImageView iconNotify;

  @NonNull
  public final AppCompatImageView iconReport;

  @NonNull
  public final AppCompatImageView iconSave;

  @NonNull
  public final AppCompatImageView iconShare;

  @NonNull
  public final AppCompatImageView iconSubscribe;

  @NonNull
  public final AppCompatImageView iconWatch;

  @NonNull
  public final AppCompatImageView iconZoom;

  @NonNull
  public final LinearLayout containerButtons;

  @NonNull
  public final ConstraintLayout layoutPanel;

  @NonNull
  public final LinearLayout containerChannel;

  @NonNull
  public final LinearLayout containerLabel;

  @NonNull
  public final LinearLayout containerMiddle;

  @NonNull
  public final LinearLayout containerPlaylist;

  @NonNull
  public final LinearLayout containerRelated;

  @NonNull
  public final LinearLayout containerSide;

  /**
   * The Lottie views from animBadge to animWave each play their own animation independently. This
   * class only stores the references, so starting, looping or stopping any of them is left to the
   * caller or the layout.
   */
  @NonNull
  public final LottieAnimationView animBadge;

  @NonNull
  public final LottieAnimationView animBell;

  @NonNull
  public final LottieAnimationView animCheck;

  @NonNull
  public final LottieAnimationView animHeart;

  @NonNull
  public final LottieAnimationView animLike;

  @NonNull
  public final LottieAnimationView animLoading;

  @NonNull
  public final LottieAnimationView animPlay;

  @NonNull
  public final LottieAnimationView animPulse;

  @NonNull
  public final LottieAnimationView animSpinner;

  @NonNull
  public final LottieAnimationView animStar;

  @NonNull
  public final LottieAnimationView animSubscribe;

  @NonNull
  public final LottieAnimationView animSwipe;

  @NonNull
  public final LottieAnimationView animWave;

  @NonNull
  public final AppCompatImageView imageIcon;

  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final LinearLayout containerStats;

  @NonNull
  public final LinearLayout containerSubtitle;

  @NonNull
  public final LinearLayout containerTags;

  @NonNull
  public final LinearLayout containerTop;

  @NonNull
  public final ConstraintLayout layoutShare;

  @NonNull
  public final FlexboxLayout flexTags;

  /**
   * playerView renders nothing until a Player is attached with setPlayer. It needs that setup
   * separately from the two PlayerControlView fields.
   */
  @NonNull
  public final PlayerView playerView;

  /**
   * The nine relativePane fields share one type and differ only by their numeric suffix. The
   * constructor's argument order is the only thing tying each one to its view, so passing pane 3
   * where pane 4 belongs still compiles.
   */
  @NonNull
  public final RelativeLayout relativePane1;

  @NonNull
  public final RelativeLayout relativePane2;

  @NonNull
  public final RelativeLayout relativePane3;

  @NonNull
  public final RelativeLayout relativePane4;

  @NonNull
  public final RelativeLayout relativePane5;

  @NonNull
  public final RelativeLayout relativePane6;

  @NonNull
  public final RelativeLayout relativePane7;

  @NonNull
  public final RelativeLayout relativePane8;

  @NonNull
  public final RelativeLayout relativePane9;

  /**
   * readMoreText, and linkableDescription further down, are stored like any other view. Text set
   * on them goes through the logic of their own classes, not through this one.
   */
  @NonNull
  public final ReadMoreTextView readMoreText;

  /**
   * recyclerComments shows no rows until the caller gives it both an adapter and a layout manager.
   * Neither is set in this class.
   */
  @NonNull
  public final RecyclerView recyclerComments;

  @NonNull
  public final AppCompatTextView labelCount;

  @NonNull
  public final LinearLayout linearContainer;

  @NonNull
  public final AppCompatTextView labelDate;

  @NonNull
  public final AppCompatTextView labelLikes;

  @NonNull
  public final AppCompatTextView labelTitle;

  @NonNull
  public final AppCompatTextView labelViews;

  @NonNull
  public final AppCompatTextView textAuthor;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Barrier barrierTop;

  @NonNull
  public final AppCompatTextView textBadge;

  @NonNull
  public final AppCompatTextView textCaption;

  @NonNull
  public final AppCompatTextView textCounter;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final AppCompatTextView textDate;

  @NonNull
  public final AppCompatTextView textDescription;

  @NonNull
  public final AppCompatTextView textExtra;

  @NonNull
  public final AppCompatTextView textHeading;

  @NonNull
  public final AppCompatTextView textHint;

  @NonNull
  public final LinkableTextView linkableDescription;

  @NonNull
  public final AppCompatTextView textInfo;

  @NonNull
  public final AppCompatTextView textLabel;

  @NonNull
  public final AppCompatTextView textMeta;

  @NonNull
  public final AppCompatTextView textMetaExtra;

  @NonNull
  public final AppCompatTextView textName;

  @NonNull
  public final AppCompatTextView textNote;

  @NonNull
  public final AppCompatTextView textPrice;

  @NonNull
  public final AppCompatTextView textRating;

  @NonNull
  public final AppCompatTextView textStatus;

  @NonNull
  public final AppCompatTextView textSubheading;

  @NonNull
  public final AppCompatTextView textSubtitle;

  @NonNull
  public final AppCompatTextView textSummary;

  @NonNull
  public final AppCompatTextView textTags;

  @NonNull
  public final AppCompatTextView textTimer;

  @NonNull
  public final CircleImageView avatarOne;

  @NonNull
  public final CircleImageView avatarTwo;

  @NonNull
  public final AppCompatTextView textViews;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final View viewSpacer1;

  @NonNull
  public final View viewSpacer2;

  @NonNull
  public final View viewSpacer3;

  @NonNull
  public final View viewSpacer4;

  @NonNull
  public final View viewSpacer5;

  /**
   * tabLayout and viewPager are independent fields. Tabs follow pages only if the caller links the
   * two, for example with setupWithViewPager. viewPager also needs a PagerAdapter before it shows
   * any page.
   */
  @NonNull
  public final ViewPager viewPager;

  @Bindable
  protected VideoActionListener mChannel;

  /**
   * mText is a plain String that starts as null, since the constructor never sets it. Like the
   * other two variables it stays null until a setter runs, so any expression reading it must cope
   * with null.
   */
  @Bindable
  protected String mText;

  /**
   * mHome holds the HomePOJO model for the item. Nothing in this class observes the object's
   * contents, so only replacing the whole object through a setter can be noticed. Changes made
   * inside the same HomePOJO go unseen here.
   */
  @Bindable
  protected HomePOJO mHome;

  /**
   * The parameters mirror the field order one for one, and many neighbours share a type (runs of
   * AppCompatTextView, AppCompatImageView, LinearLayout and LottieAnimationView). Swapping two
   * same-typed arguments therefore compiles cleanly and only shows up at runtime, when the wrong
   * view receives data. _localFieldCount is passed to the base unchanged and tells it how many
   * observable local fields to track.
   */
  protected ItemVideoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrierBottom, Barrier barrierEnd, AppCompatTextView durationText,
      CircleImageView avatarImage, Chronometer chronometer, ConstraintLayout layoutActions,
      ConstraintLayout layoutComments, ConstraintLayout layoutContent, ConstraintLayout layoutDetails,
      ConstraintLayout layoutFooter, ConstraintLayout layoutHeader, ConstraintLayout layoutInfo,
      ConstraintLayout layoutLike, ConstraintLayout layoutMedia, ConstraintLayout layoutMenu,
      ConstraintLayout layoutOverlay, Barrier barrierMiddle, AppCompatImageView iconBadge,
      LinearLayout containerBottom, AppCompatTextView labelChannel, PlayerControlView controlsBottom,
      PlayerControlView controlsTop, FrameLayout frameAd, FrameLayout frameOverlay,
      FrameLayout frameVideo, FadingEdgeLayout fadingEdgeContainer, Guideline guidelineBottomEdge,
      Guideline guidelineCenter, Guideline guidelineInner, Guideline guidelineLeft,
      Guideline guidelineMid, Guideline guidelineRight, Guideline guidelineTopEdge,
      AppCompatImageView iconComment, ImageButton buttonPause, ImageButton buttonPlay,
      AppCompatImageView iconDislike, AppCompatImageView iconDownload,
      AppCompatImageView iconFullscreen, AppCompatImageView iconLike, AppCompatImageView iconMore,
      AppCompatImageView iconNotify, AppCompatImageView iconReport, AppCompatImageView iconSave,
      AppCompatImageView iconShare, AppCompatImageView iconSubscribe, AppCompatImageView iconWatch,
      AppCompatImageView iconZoom, LinearLayout containerButtons, ConstraintLayout layoutPanel,
      LinearLayout containerChannel, LinearLayout containerLabel, LinearLayout containerMiddle,
      LinearLayout containerPlaylist, LinearLayout containerRelated, LinearLayout containerSide,
      LottieAnimationView animBadge, LottieAnimationView animBell, LottieAnimationView animCheck,
      LottieAnimationView animHeart, LottieAnimationView animLike, LottieAnimationView animLoading,
      LottieAnimationView animPlay, LottieAnimationView animPulse, LottieAnimationView animSpinner,
      LottieAnimationView animStar, LottieAnimationView animSubscribe, LottieAnimationView animSwipe,
      LottieAnimationView animWave, AppCompatImageView imageIcon, ConstraintLayout layoutRoot,
      LinearLayout containerStats, LinearLayout containerSubtitle, LinearLayout containerTags,
      LinearLayout containerTop, ConstraintLayout layoutShare, FlexboxLayout flexTags,
      PlayerView playerView, RelativeLayout relativePane1, RelativeLayout relativePane2,
      RelativeLayout relativePane3, RelativeLayout relativePane4, RelativeLayout relativePane5,
      RelativeLayout relativePane6, RelativeLayout relativePane7, RelativeLayout relativePane8,
      RelativeLayout relativePane9, ReadMoreTextView readMoreText, RecyclerView recyclerComments,
      AppCompatTextView labelCount, LinearLayout linearContainer, AppCompatTextView labelDate,
      AppCompatTextView labelLikes, AppCompatTextView labelTitle, AppCompatTextView labelViews,
      AppCompatTextView textAuthor, TabLayout tabLayout, Barrier barrierTop,
      AppCompatTextView textBadge, AppCompatTextView textCaption, AppCompatTextView textCounter,
      View viewDivider, AppCompatTextView textDate, AppCompatTextView textDescription,
      AppCompatTextView textExtra, AppCompatTextView textHeading, AppCompatTextView textHint,
      LinkableTextView linkableDescription, AppCompatTextView textInfo, AppCompatTextView textLabel,
      AppCompatTextView textMeta, AppCompatTextView textMetaExtra, AppCompatTextView textName,
      AppCompatTextView textNote, AppCompatTextView textPrice, AppCompatTextView textRating,
      AppCompatTextView textStatus, AppCompatTextView textSubheading, AppCompatTextView textSubtitle,
      AppCompatTextView textSummary, AppCompatTextView textTags, AppCompatTextView textTimer,
      CircleImageView avatarOne, CircleImageView avatarTwo, AppCompatTextView textViews,
      AppCompatTextView titleText, View viewSpacer1, View viewSpacer2, View viewSpacer3,
      View viewSpacer4, View viewSpacer5, ViewPager viewPager) {
    // Java requires the superclass call to come first. It gives ViewDataBinding the binding
    // component and root view before any field here is assigned, so the base is ready by the time
    // anything calls getRoot().
    super(_bindingComponent, _root, _localFieldCount);
    // Each assignment copies one argument into its final field, and every final field must be set
    // here exactly once; leaving one out stops the class compiling. The values are stored without
    // a null check, so the caller must pass real views to honour the @NonNull annotations.
    this.barrierBottom = barrierBottom;
    this.barrierEnd = barrierEnd;
    this.durationText = durationText;
    this.avatarImage = avatarImage;
    this.chronometer = chronometer;
    this.layoutActions = layoutActions;
    this.layoutComments = layoutComments;
    this.layoutContent = layoutContent;
    this.layoutDetails = layoutDetails;
    this.layoutFooter = layoutFooter;
    this.layoutHeader = layoutHeader;
    this.layoutInfo = layoutInfo;
    this.layoutLike = layoutLike;
    this.layoutMedia = layoutMedia;
    this.layoutMenu = layoutMenu;
    this.layoutOverlay = layoutOverlay;
    this.barrierMiddle = barrierMiddle;
    this.iconBadge = iconBadge;
    this.containerBottom = containerBottom;
    this.labelChannel = labelChannel;
    this.controlsBottom = controlsBottom;
    this.controlsTop = controlsTop;
    this.frameAd = frameAd;
    this.frameOverlay = frameOverlay;
    this.frameVideo = frameVideo;
    this.fadingEdgeContainer = fadingEdgeContainer;
    this.guidelineBottomEdge = guidelineBottomEdge;
    this.guidelineCenter = guidelineCenter;
    this.guidelineInner = guidelineInner;
    this.guidelineLeft = guidelineLeft;
    this.guidelineMid = guidelineMid;
    this.guidelineRight = guidelineRight;
    this.guidelineTopEdge = guidelineTopEdge;
    this.iconComment = iconComment;
    this.buttonPause = buttonPause;
    this.buttonPlay = buttonPlay;
    this.iconDislike = iconDislike;
    this.iconDownload = iconDownload;
    this.iconFullscreen = iconFullscreen;
    this.iconLike = iconLike;
    this.iconMore = iconMore;
    this.iconNotify = iconNotify;
    this.iconReport = iconReport;
    this.iconSave = iconSave;
    this.iconShare = iconShare;
    this.iconSubscribe = iconSubscribe;
    this.iconWatch = iconWatch;
    this.iconZoom = iconZoom;
    this.containerButtons = containerButtons;
    this.layoutPanel = layoutPanel;
    this.containerChannel = containerChannel;
    this.containerLabel = containerLabel;
    this.containerMiddle = containerMiddle;
    this.containerPlaylist = containerPlaylist;
    this.containerRelated = containerRelated;
    this.containerSide = containerSide;
    this.animBadge = animBadge;
    this.animBell = animBell;
    this.animCheck = animCheck;
    this.animHeart = animHeart;
    this.animLike = animLike;
    this.animLoading = animLoading;
    this.animPlay = animPlay;
    this.animPulse = animPulse;
    this.animSpinner = animSpinner;
    this.animStar = animStar;
    this.animSubscribe = animSubscribe;
    this.animSwipe = animSwipe;
    this.animWave = animWave;
    this.imageIcon = imageIcon;
    this.layoutRoot = layoutRoot;
    this.containerStats = containerStats;
    this.containerSubtitle = containerSubtitle;
    this.containerTags = containerTags;
    this.containerTop = containerTop;
    this.layoutShare = layoutShare;
    this.flexTags = flexTags;
    this.playerView = playerView;
    this.relativePane1 = relativePane1;
    this.relativePane2 = relativePane2;
    this.relativePane3 = relativePane3;
    this.relativePane4 = relativePane4;
    this.relativePane5 = relativePane5;
    this.relativePane6 = relativePane6;
    this.relativePane7 = relativePane7;
    this.relativePane8 = relativePane8;
    this.relativePane9 = relativePane9;
    this.readMoreText = readMoreText;
    this.recyclerComments = recyclerComments;
    this.labelCount = labelCount;
    this.linearContainer = linearContainer;
    this.labelDate = labelDate;
    this.labelLikes = labelLikes;
    this.labelTitle = labelTitle;
    this.labelViews = labelViews;
    this.textAuthor = textAuthor;
    this.tabLayout = tabLayout;
    this.barrierTop = barrierTop;
    this.textBadge = textBadge;
    this.textCaption = textCaption;
    this.textCounter = textCounter;
    this.viewDivider = viewDivider;
    this.textDate = textDate;
    this.textDescription = textDescription;
    this.textExtra = textExtra;
    this.textHeading = textHeading;
    this.textHint = textHint;
    this.linkableDescription = linkableDescription;
    this.textInfo = textInfo;
    this.textLabel = textLabel;
    this.textMeta = textMeta;
    this.textMetaExtra = textMetaExtra;
    this.textName = textName;
    this.textNote = textNote;
    this.textPrice = textPrice;
    this.textRating = textRating;
    this.textStatus = textStatus;
    this.textSubheading = textSubheading;
    this.textSubtitle = textSubtitle;
    this.textSummary = textSummary;
    this.textTags = textTags;
    this.textTimer = textTimer;
    this.avatarOne = avatarOne;
    this.avatarTwo = avatarTwo;
    this.textViews = textViews;
    this.titleText = titleText;
    this.viewSpacer1 = viewSpacer1;
    this.viewSpacer2 = viewSpacer2;
    this.viewSpacer3 = viewSpacer3;
    this.viewSpacer4 = viewSpacer4;
    this.viewSpacer5 = viewSpacer5;
    // Adding a view to this class means three matching edits: a new field, a parameter in the same
    // relative position, and an assignment here. Without the assignment the final field stays
    // unassigned and compilation fails.
    this.viewPager = viewPager;
  }

  public abstract void setText(@Nullable String text);

  /**
   * setChannel, like the other setters, is implemented only by a subclass. Passing null is allowed
   * by its annotation.
   */
  public abstract void setChannel(@Nullable VideoActionListener channel);

  /**
   * setHome accepts a null HomePOJO, as its annotation states. Whatever it does with the model is
   * decided in the subclass that implements it.
   */
  public abstract void setHome(@Nullable HomePOJO home);
}
