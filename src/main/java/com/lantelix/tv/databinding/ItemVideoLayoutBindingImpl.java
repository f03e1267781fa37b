/*
 * Binds one item layout's views to a HomePOJO model, a String and a VideoActionListener. The
 * constructor resolves all 135 views once through mapBindings and hands them to the base class.
 * Each of the three setters stores its variable, sets one bit in mDirtyFlags and asks for a
 * rebind. executeBindings later takes a snapshot of those bits, clears them, derives visibility
 * values and texts from the model's fields, and pushes the results to the views, directly or
 * through BindingUtils helpers. The model is also observed under local field id 0, so a change
 * notification from it sets the same bit as setHome and leads to a new binding pass.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lantelix.tv.R;

/**
 * Dirty bits 0x1, 0x2 and 0x4 stand for the home model, the text and the listener, and 0x8 forces
 * a full rebind. Higher bits are only set on the local copy inside executeBindings, where they
 * record which branch each derived condition took.
 */
public class ItemVideoLayoutBindingImpl extends ItemVideoLayoutBinding  {

    /**
     * Stays null because the layout has no included sub-layouts to resolve; it is passed to
     * mapBindings as such.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view id resources to fixed slots in the bindings array; mapBindings uses it to place
     * these views at slots 45 to 134.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each key is a view id and each value is an index below the array size of 135 given to
        // mapBindings; two ids sharing one index would make one view overwrite the other, so every
        // index here stays distinct.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.clVideoParent, 45);
        sViewsWithIds.put(R.id.playerview, 46);
        sViewsWithIds.put(R.id.controller1, 47);
        sViewsWithIds.put(R.id.controller2, 48);
        sViewsWithIds.put(R.id.guideLineShadow, 49);
        sViewsWithIds.put(R.id.guideLineDesc, 50);
        sViewsWithIds.put(R.id.rlController, 51);
        sViewsWithIds.put(R.id.rlBgControl, 52);
        sViewsWithIds.put(R.id.iMute, 53);
        sViewsWithIds.put(R.id.iRetryBtn, 54);
        sViewsWithIds.put(R.id.bottomBarrier, 55);
        sViewsWithIds.put(R.id.guideLineInfoAd, 56);
        sViewsWithIds.put(R.id.clUserParentAd, 57);
        sViewsWithIds.put(R.id.fUserPicParentAd, 58);
        sViewsWithIds.put(R.id.tvSponsor, 59);
        sViewsWithIds.put(R.id.barrierUserName, 60);
        sViewsWithIds.put(R.id.rlFollowParentAd, 61);
        sViewsWithIds.put(R.id.tvFollowedAd, 62);
        sViewsWithIds.put(R.id.rmTextView, 63);
        sViewsWithIds.put(R.id.rlSubscribe, 64);
        sViewsWithIds.put(R.id.laSubscribe, 65);
        sViewsWithIds.put(R.id.lSwipeLayout, 66);
        sViewsWithIds.put(R.id.tvSwipeUpDuration, 67);
        sViewsWithIds.put(R.id.laSwipeUpAd, 68);
        sViewsWithIds.put(R.id.laSwipeUpNextVideo, 69);
        sViewsWithIds.put(R.id.laPlayAgain, 70);
        sViewsWithIds.put(R.id.vCircleAd, 71);
        sViewsWithIds.put(R.id.tLikeCountAd, 72);
        sViewsWithIds.put(R.id.laLikeAd, 73);
        sViewsWithIds.put(R.id.lShareAd, 74);
        sViewsWithIds.put(R.id.lReportAd, 75);
        sViewsWithIds.put(R.id.llMoreAd, 76);
        sViewsWithIds.put(R.id.ivMoreAd, 77);
        sViewsWithIds.put(R.id.ivCloseMoreAd, 78);
        sViewsWithIds.put(R.id.tvMoreAd, 79);
        sViewsWithIds.put(R.id.llControls, 80);
        sViewsWithIds.put(R.id.comment_layout, 81);
        sViewsWithIds.put(R.id.comment_image, 82);
        sViewsWithIds.put(R.id.shared_layout, 83);
        sViewsWithIds.put(R.id.ivReactions, 84);
        sViewsWithIds.put(R.id.llMore, 85);
        sViewsWithIds.put(R.id.ivMore, 86);
        sViewsWithIds.put(R.id.txtMore, 87);
        sViewsWithIds.put(R.id.like_layout, 88);
        sViewsWithIds.put(R.id.vCircle, 89);
        sViewsWithIds.put(R.id.la_heartBeat, 90);
        sViewsWithIds.put(R.id.tLikeCount, 91);
        sViewsWithIds.put(R.id.la_Like, 92);
        sViewsWithIds.put(R.id.la_heartNewLike, 93);
        sViewsWithIds.put(R.id.la_swipe_up, 94);
        sViewsWithIds.put(R.id.clUserParent, 95);
        sViewsWithIds.put(R.id.fUserPicParent, 96);
        sViewsWithIds.put(R.id.lUserNameParent, 97);
        sViewsWithIds.put(R.id.rlFollowParent, 98);
        sViewsWithIds.put(R.id.tvFollowed, 99);
        sViewsWithIds.put(R.id.llCategoryParent, 100);
        sViewsWithIds.put(R.id.lDescParent, 101);
        sViewsWithIds.put(R.id.tvDescHashTag, 102);
        sViewsWithIds.put(R.id.iExpand, 103);
        sViewsWithIds.put(R.id.ll_sound, 104);
        sViewsWithIds.put(R.id.ivSoundIcon, 105);
        sViewsWithIds.put(R.id.fading_edge_layout, 106);
        sViewsWithIds.put(R.id.guideLineInfo, 107);
        sViewsWithIds.put(R.id.guideLineBottom, 108);
        sViewsWithIds.put(R.id.guideLineSongs, 109);
        sViewsWithIds.put(R.id.topBarrier, 110);
        sViewsWithIds.put(R.id.clLiveUserSection, 111);
        sViewsWithIds.put(R.id.fLiveUserPic, 112);
        sViewsWithIds.put(R.id.laLiveBeat, 113);
        sViewsWithIds.put(R.id.chronometer, 114);
        sViewsWithIds.put(R.id.rlLiveFollowParent, 115);
        sViewsWithIds.put(R.id.tvLiveFollowed, 116);
        sViewsWithIds.put(R.id.lLiveCount, 117);
        sViewsWithIds.put(R.id.tvLive, 118);
        sViewsWithIds.put(R.id.commentBarrier, 119);
        sViewsWithIds.put(R.id.rlLiveComment, 120);
        sViewsWithIds.put(R.id.ivLiveCommentMore, 121);
        sViewsWithIds.put(R.id.ivShare, 122);
        sViewsWithIds.put(R.id.clLiveLike, 123);
        sViewsWithIds.put(R.id.vLiveCircle, 124);
        sViewsWithIds.put(R.id.laLiveLike, 125);
        sViewsWithIds.put(R.id.laLiveGroupLike, 126);
        sViewsWithIds.put(R.id.ivSessionEnded, 127);
        sViewsWithIds.put(R.id.btnNextVideo, 128);
        sViewsWithIds.put(R.id.clUsers, 129);
        sViewsWithIds.put(R.id.glFollowUser, 130);
        sViewsWithIds.put(R.id.tvFollowCreators, 131);
        sViewsWithIds.put(R.id.tvSuggestedForYou, 132);
        sViewsWithIds.put(R.id.tlInterests, 133);
        sViewsWithIds.put(R.id.vpUsers, 134);
    }
    /**
     * Unlike the views passed to the base class, these three are held only here, taken from slots
     * 11, 12 and 9, and are bound in executeBindings.
     */
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView tvUserName;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView tvUserDesc;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView ivUserPic;

    /**
     * Public entry point: it resolves the views first, because Java requires the chained this(...)
     * call to come first and the private constructor needs the filled array.
     */
    public ItemVideoLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 135 is the bindings array length; it must exceed the highest slot read in the private
        // constructor, which is 134.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 135, sIncludes, sViewsWithIds));
    }
    /**
     * Receives the array filled by mapBindings; each cast below must match the view type found at
     * that slot, or a ClassCastException is thrown at inflation.
     */
    private ItemVideoLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields, matching the single registration id 0
        // used by setHome and handled in onFieldChange.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Barrier) bindings[60]
            , (androidx.constraintlayout.widget.Barrier) bindings[55]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[128]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[32]
            , (android.widget.Chronometer) bindings[114]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[123]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[111]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[30]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[43]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[95]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[57]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[129]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[45]
            , (androidx.constraintlayout.widget.Barrier) bindings[119]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[82]
            , (android.widget.LinearLayout) bindings[81]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (com.google.android.exoplayer2.ui.PlayerControlView) bindings[47]
            , (com.google.android.exoplayer2.ui.PlayerControlView) bindings[48]
            , (android.widget.FrameLayout) bindings[112]
            , (android.widget.FrameLayout) bindings[96]
            , (android.widget.FrameLayout) bindings[58]
            , (com.lantelix.tv.utilities.FadingEdgeLayout) bindings[106]
            , (androidx.constraintlayout.widget.Guideline) bindings[130]
            , (androidx.constraintlayout.widget.Guideline) bindings[108]
            , (androidx.constraintlayout.widget.Guideline) bindings[50]
            , (androidx.constraintlayout.widget.Guideline) bindings[107]
            , (androidx.constraintlayout.widget.Guideline) bindings[56]
            , (androidx.constraintlayout.widget.Guideline) bindings[49]
            , (androidx.constraintlayout.widget.Guideline) bindings[109]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[103]
            , (android.widget.ImageButton) bindings[53]
            , (android.widget.ImageButton) bindings[54]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[78]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[40]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[121]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[33]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[86]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[77]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[84]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[127]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[122]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[105]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[21]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[101]
            , (android.widget.LinearLayout) bindings[117]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[75]
            , (android.widget.LinearLayout) bindings[74]
            , (android.widget.LinearLayout) bindings[66]
            , (android.widget.LinearLayout) bindings[97]
            , (com.airbnb.lottie.LottieAnimationView) bindings[90]
            , (com.airbnb.lottie.LottieAnimationView) bindings[93]
            , (com.airbnb.lottie.LottieAnimationView) bindings[92]
            , (com.airbnb.lottie.LottieAnimationView) bindings[73]
            , (com.airbnb.lottie.LottieAnimationView) bindings[113]
            , (com.airbnb.lottie.LottieAnimationView) bindings[36]
            , (com.airbnb.lottie.LottieAnimationView) bindings[126]
            , (com.airbnb.lottie.LottieAnimationView) bindings[125]
            , (com.airbnb.lottie.LottieAnimationView) bindings[70]
            , (com.airbnb.lottie.LottieAnimationView) bindings[65]
            , (com.airbnb.lottie.LottieAnimationView) bindings[94]
            , (com.airbnb.lottie.LottieAnimationView) bindings[68]
            , (com.airbnb.lottie.LottieAnimationView) bindings[69]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[88]
            , (android.widget.LinearLayout) bindings[100]
            , (android.widget.LinearLayout) bindings[80]
            , (android.widget.LinearLayout) bindings[85]
            , (android.widget.LinearLayout) bindings[76]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[104]
            , (com.google.android.flexbox.FlexboxLayout) bindings[27]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[46]
            , (android.widget.RelativeLayout) bindings[52]
            , (android.widget.RelativeLayout) bindings[51]
            , (android.widget.RelativeLayout) bindings[98]
            , (android.widget.RelativeLayout) bindings[61]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[120]
            , (android.widget.RelativeLayout) bindings[115]
            , (android.widget.RelativeLayout) bindings[41]
            , (android.widget.RelativeLayout) bindings[64]
            , (com.lantelix.tv.utilities.ReadMoreTextView) bindings[63]
            , (androidx.recyclerview.widget.RecyclerView) bindings[38]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (android.widget.LinearLayout) bindings[83]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[91]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[72]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[26]
            , (com.google.android.material.tabs.TabLayout) bindings[133]
            , (androidx.constraintlayout.widget.Barrier) bindings[110]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[102]
            , (android.view.View) bindings[25]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[131]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[99]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[62]
            , (com.apradanas.simplelinkabletext.LinkableTextView) bindings[28]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[118]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[35]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[116]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[42]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[34]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[37]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[79]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[44]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[59]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[132]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[67]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[39]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[87]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[20]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[89]
            , (android.view.View) bindings[71]
            , (android.view.View) bindings[124]
            , (android.view.View) bindings[31]
            , (androidx.viewpager.widget.ViewPager) bindings[134]
            );
        // The views in the lower slots are located through tags the layout gives them for binding;
        // resetting each tag to null frees the tag for other use once the view is resolved.
        this.avatarImage.setTag(null);
        this.layoutRoot.setTag(null);
        this.layoutFooter.setTag(null);
        this.layoutMedia.setTag(null);
        this.layoutActions.setTag(null);
        this.layoutInfo.setTag(null);
        this.durationText.setTag(null);
        this.iconLike.setTag(null);
        this.iconShare.setTag(null);
        this.iconMore.setTag(null);
        this.iconFullscreen.setTag(null);
        this.containerStats.setTag(null);
        this.containerChannel.setTag(null);
        this.animBell.setTag(null);
        this.iconBadge.setTag(null);
        this.flexTags.setTag(null);
        // Field assignment and tag reset are paired for each of the three private views, since the
        // base class never sees them.
        this.tvUserName = (androidx.appcompat.widget.AppCompatTextView) bindings[11];
        this.tvUserName.setTag(null);
        this.tvUserDesc = (androidx.appcompat.widget.AppCompatTextView) bindings[12];
        this.tvUserDesc.setTag(null);
        this.ivUserPic = (androidx.appcompat.widget.AppCompatImageView) bindings[9];
        this.ivUserPic.setTag(null);
        this.relativePane5.setTag(null);
        this.relativePane8.setTag(null);
        this.recyclerComments.setTag(null);
        this.labelTitle.setTag(null);
        this.labelViews.setTag(null);
        this.labelChannel.setTag(null);
        this.labelCount.setTag(null);
        this.textSubtitle.setTag(null);
        this.textDescription.setTag(null);
        this.viewDivider.setTag(null);
        this.textMeta.setTag(null);
        this.textMetaExtra.setTag(null);
        this.linkableDescription.setTag(null);
        this.textSubheading.setTag(null);
        this.textHint.setTag(null);
        this.textLabel.setTag(null);
        this.textTimer.setTag(null);
        this.textCounter.setTag(null);
        this.textPrice.setTag(null);
        this.textDate.setTag(null);
        this.avatarOne.setTag(null);
        this.avatarTwo.setTag(null);
        this.textName.setTag(null);
        this.textBadge.setTag(null);
        this.viewSpacer1.setTag(null);
        this.viewSpacer2.setTag(null);
        // Marks root as belonging to this binding so the binding can later be found from the root
        // view.
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with just 0x8, so the first
        // executeBindings pass runs every block.
        invalidateAll();
    }

    /**
     * Forces a full rebind: 0x8 is included in each test mask (0x9, 0xd and 0xa), so all three
     * binding blocks run on the next pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR drops any bits set earlier; no information is lost
                // because 0x8 already covers every block.
                mDirtyFlags = 0x8L;
        }
        // Called outside the lock so the rebind request does not hold this binding's monitor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock the setters use, so a bit set on another thread is
        // seen.
        synchronized(this) {
            // Any remaining bit, including the 0x8 left by invalidateAll, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter keyed by variable id: ids 3, 1 and 2 route to setHome, setText and
     * setChannel, the same ids those setters pass to notifyPropertyChanged.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // A value of the wrong type for its id makes the cast throw ClassCastException.
        if (3 == variableId) {
            setHome((com.lantelix.tv.home.HomePOJO) variable);
        }
        else if (1 == variableId) {
            setText((java.lang.String) variable);
        }
        else if (2 == variableId) {
            setChannel((com.lantelix.tv.listeners.VideoActionListener) variable);
        }
        else {
            // An unknown id changes nothing and reports false, so the caller can tell the variable
            // does not belong to this layout.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Setting the model schedules both the visibility block and the listener block, because bit
     * 0x1 is part of both masks 0x9 and 0xd.
     */
    @Override
    public void setHome(@Nullable com.lantelix.tv.home.HomePOJO Home) {
        // Swaps the observed object under local field id 0 so that later change events from the
        // new model reach onFieldChange; a null model stops observation.
        updateRegistration(0, Home);
        this.mHome = Home;
        synchronized(this) {
            // OR keeps bits already set by other setters that have not been bound yet.
            mDirtyFlags |= 0x1L;
        }
        // Id 3 matches the id setVariable maps to this setter.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setText(@Nullable java.lang.String Text) {
        // Text only feeds textSubtitle; its bit 0x2 appears only in mask 0xa, so setText alone
        // rebinds nothing else.
        this.mText = Text;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * The listener is passed into the bindings guarded by mask 0xd, so setting it re-runs those
     * five helper calls and nothing else.
     */
    @Override
    public void setChannel(@Nullable com.lantelix.tv.listeners.VideoActionListener Channel) {
        this.mChannel = Channel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Called when an observed object reports a change; localFieldId is the registration id given
     * to updateRegistration, here only 0.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Returning true from the handler is what causes a rebind, so the answer decides
                // whether the view is refreshed.
                return onPojoChanged((com.lantelix.tv.home.HomePOJO) object, fieldId);
        }
        // Any other registration id is ignored and reports no change.
        return false;
    }
    /**
     * Handles only fieldId 0 from the model, treating it as a change of the whole model by setting
     * the same bit 0x1 that setHome uses.
     */
    private boolean onPojoChanged(com.lantelix.tv.home.HomePOJO Pojo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Any other field id reports no change, so no rebind is scheduled for it.
        return false;
    }

    /**
     * Runs one binding pass: it takes the pending bits, works out derived values, then updates
     * only the views whose masks match.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a setter called during this pass sets a fresh
        // bit that schedules the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local, so every view in this pass sees the same object
        // even if setHome runs concurrently.
        com.lantelix.tv.home.HomePOJO pojoHome = mHome;
        long pojoLiveViews = 0L;
        boolean pojoIsLive = false;
        boolean pojoNotLive = false;
        boolean pojoShowComments = false;
        boolean pojoHasMoreComments = false;
        java.lang.Long pojoCountDownSec = null;
        java.lang.String pojoProfile_pic = null;
        java.lang.String pojoUsername = null;
        org.json.JSONObject pojoCtaObject = null;
        java.lang.String liveStatusText = null;
        int pojoStreamEndedVisibility = 0;
        int pojoShowCommentsVisibility = 0;
        int pojoReactionVisibility = 0;
        int pojoIsLivePausedVisibility = 0;
        int pojoCategoryIdVisibility = 0;
        int pojoBottomMarginVisibility = 0;
        int pojoAllowCommentVisibility = 0;
        int pojoCtaObjectVisibility = 0;
        int pojoAllowLikeVisibility = 0;

        // Since 0x9 is a subset of 0xd, this test passes exactly when bit 0x1 or 0x8 is set;
        // setText (0x2) or setChannel (0x4) alone skip it.
        if ((dirtyFlags & 0xdL) != 0 && (dirtyFlags & 0x9L) != 0) {
            java.lang.Boolean streamEnded = null;
            java.lang.Boolean showComments = null;
            java.lang.Boolean hasMoreComments = null;
            java.lang.Boolean isLivePreparing = null;
            java.lang.Boolean isLivePaused = null;
            java.lang.Boolean bottomMargin = null;
            int reaction = 0;
            int categoryId = 0;
            boolean allowComment = false;
            boolean allowLike = false;

                // With a null model the locals keep their defaults: every Boolean stays null,
                // reaction and categoryId stay 0, and the flags and ctaObject stay false or null.
                if (pojoHome != null) {
                    streamEnded = pojoHome.streamEnded;
                    showComments = pojoHome.showComments;
                    hasMoreComments = pojoHome.hasMoreComments;
                    reaction = pojoHome.reaction;
                    pojoIsLive = pojoHome.isLive;
                    pojoProfile_pic = pojoHome.profile_pic;
                    isLivePreparing = pojoHome.isLivePreparing;
                    pojoUsername = pojoHome.username;
                    isLivePaused = pojoHome.isLivePaused;
                    categoryId = pojoHome.categoryId;
                    bottomMargin = pojoHome.bottomMargin;
                    pojoCountDownSec = pojoHome.countDownSec;
                    allowComment = pojoHome.allowComment;
                    pojoLiveViews = pojoHome.liveViews;
                    pojoCtaObject = pojoHome.ctaObject;
                    allowLike = pojoHome.allowLike;
                }

            // safeUnbox turns a null Boolean into false, so a missing flag on the model behaves
            // like false rather than throwing.
            boolean pojoStreamEnded = androidx.databinding.ViewDataBinding.safeUnbox(streamEnded);
            pojoShowComments = androidx.databinding.ViewDataBinding.safeUnbox(showComments);
            pojoHasMoreComments = androidx.databinding.ViewDataBinding.safeUnbox(hasMoreComments);
            // Only a strictly positive reaction count counts; 0 or a negative value hides the
            // reaction container.
            boolean pojoHasReaction = reaction > 0;
            // With a null model isLive stays false, so pojoNotLive is true and the non-live
            // branches are chosen.
            pojoNotLive = !pojoIsLive;
            // Null isLivePreparing unboxes to false, which makes this true and selects the
            // paused-stream string further down.
            boolean pojoNotLivePreparing = !androidx.databinding.ViewDataBinding.safeUnbox(isLivePreparing);
            boolean pojoIsLivePaused = androidx.databinding.ViewDataBinding.safeUnbox(isLivePaused);
            // A categoryId of 0 is treated as no category, so textSubtitle and viewDivider are
            // hidden together.
            boolean pojoHasCategory = categoryId != 0;
            boolean pojoBottomMargin = androidx.databinding.ViewDataBinding.safeUnbox(bottomMargin);
            // Any non-null ctaObject counts, even an empty one, so textDescription is shown
            // whenever the object exists.
            boolean pojoHasCta = pojoCtaObject != null;

            // Each derived condition sets one of two bits on the local copy; later masks test
            // these bits to decide which extra model fields to read.
            dirtyFlags |= pojoHasReaction ? 0x8000000L : 0x4000000L;
            // Not live sets 0x8000 and 0x800000000; live sets 0x4000 and 0x400000000. Combined
            // with the next line, the ad check below runs in both cases.
            if (pojoNotLive) {
                dirtyFlags |= 0x8000L | 0x800000000L;
            } else {
                dirtyFlags |= 0x4000L | 0x400000000L;
            }
            // 0x800000 on the live path means pojoNotAdvertisement is still computed when the
            // stream is live, while pojoIsAdvertisement is computed only when it is not.
            dirtyFlags |= pojoIsLive ? 0x800000L : 0x400000L;
            dirtyFlags |= pojoHasCategory ? 0x200000L : 0x100000L;
            dirtyFlags |= allowComment ? 0x200000000L : 0x100000000L;
            dirtyFlags |= pojoHasCta ? 0x20000000L : 0x10000000L;
            dirtyFlags |= allowLike ? 0x2000000000L : 0x1000000000L;

            // GONE rather than INVISIBLE, so hidden views take no space in their parent layout.
            pojoReactionVisibility = pojoHasReaction ? android.view.View.VISIBLE : android.view.View.GONE;
            pojoCategoryIdVisibility = pojoHasCategory ? android.view.View.VISIBLE : android.view.View.GONE;
            pojoAllowCommentVisibility = allowComment ? android.view.View.VISIBLE : android.view.View.GONE;
            pojoCtaObjectVisibility = pojoHasCta ? android.view.View.VISIBLE : android.view.View.GONE;
            pojoAllowLikeVisibility = allowLike ? android.view.View.VISIBLE : android.view.View.GONE;

            // Same two-bit scheme as above; none of these bits is read later in this pass.
            dirtyFlags |= pojoStreamEnded ? 0x800L : 0x400L;
            dirtyFlags |= pojoShowComments ? 0x20L : 0x10L;
            dirtyFlags |= pojoHasMoreComments ? 0x80000L : 0x40000L;
            dirtyFlags |= pojoNotLivePreparing ? 0x80L : 0x40L;
            dirtyFlags |= pojoIsLivePaused ? 0x2000000L : 0x1000000L;
            dirtyFlags |= pojoBottomMargin ? 0x200L : 0x100L;

            // Each visibility is VISIBLE only when its condition is true, so a null model hides
            // the stream-ended, comments, paused and bottom-margin views.
            pojoStreamEndedVisibility = pojoStreamEnded ? android.view.View.VISIBLE : android.view.View.GONE;
            pojoShowCommentsVisibility = pojoShowComments ? android.view.View.VISIBLE : android.view.View.GONE;
            // Picks one of two string resources through textHint's Resources; not-preparing
            // selects the paused-stream text, preparing selects the waiting-for-creator text.
            liveStatusText = pojoNotLivePreparing ? textHint.getResources().getString(R.string.viewer_side_paused_stream) : textHint.getResources().getString(R.string.waiting_for_creator);
            pojoIsLivePausedVisibility = pojoIsLivePaused ? android.view.View.VISIBLE : android.view.View.GONE;
            pojoBottomMarginVisibility = pojoBottomMargin ? android.view.View.VISIBLE : android.view.View.GONE;
        }

        // comments are shown and more of them are available
        boolean pojoShowMoreComments = false;
        if ((dirtyFlags & 0x9L) != 0) {
            pojoShowMoreComments = pojoShowComments && pojoHasMoreComments;
            // 0x20000 set here is what lets the view-all check below read isViewAllCommentsShown
            // from the model.
            dirtyFlags |= pojoShowMoreComments ? 0x20000L : 0x10000L;
        }

        boolean pojoIsAdvertisement = false;
        boolean pojoNotAdvertisement = false;
        // Reads isAdvertisement only if a live or not-live branch bit was set earlier; a null
        // model counts as not an advertisement.
        if ((dirtyFlags & 0x800808000L) != 0) {
            boolean isAdvertisement = pojoHome != null ? pojoHome.isAdvertisement : false;
            // 0x800000000 comes only from the not-live branch, so on a live stream
            // pojoIsAdvertisement stays false.
            if ((dirtyFlags & 0x800000000L) != 0) {
                pojoIsAdvertisement = isAdvertisement;
            }
            // Either 0x8000 (not live) or 0x800000 (live) enables this, so the negated flag is
            // computed in both cases.
            if ((dirtyFlags & 0x808000L) != 0) {
                pojoNotAdvertisement = !isAdvertisement;
            }
        }

        int nonLiveContentVisibility = 0;
        int liveContentVisibility = 0;
        int nonLiveAdVisibility = 0;
        // Splits content into three mutually exclusive cases; live and an advertisement together
        // make all three false.
        if ((dirtyFlags & 0x9L) != 0) {
            // Example: a null model gives notLive true and isAdvertisement false, so this is true
            // and layoutActions becomes VISIBLE while layoutFooter and layoutMedia stay GONE.
            boolean showNonLiveContent = pojoNotLive && pojoNotAdvertisement;
            boolean showLiveContent = pojoIsLive && pojoNotAdvertisement;
            // Example: a not-live advertisement makes only this true, so layoutMedia is shown and
            // the two content containers are hidden.
            boolean showNonLiveAd = pojoNotLive && pojoIsAdvertisement;
            dirtyFlags |= showNonLiveContent ? 0x20000000000L : 0x10000000000L;
            dirtyFlags |= showLiveContent ? 0x2000L : 0x1000L;
            dirtyFlags |= showNonLiveAd ? 0x8000000000L : 0x4000000000L;
            nonLiveContentVisibility = showNonLiveContent ? android.view.View.VISIBLE : android.view.View.GONE;
            liveContentVisibility = showLiveContent ? android.view.View.VISIBLE : android.view.View.GONE;
            nonLiveAdVisibility = showNonLiveAd ? android.view.View.VISIBLE : android.view.View.GONE;
        }

        // Stays false unless comments are shown and more exist, which keeps the view-all view
        // hidden without touching the model field.
        boolean pojoViewAllCommentsHidden = false;
        if ((dirtyFlags & 0x20000L) != 0) {
            // A null model or a null isViewAllCommentsShown unboxes to false, so the field reads
            // as hidden and the view-all view may appear.
            pojoViewAllCommentsHidden = !androidx.databinding.ViewDataBinding.safeUnbox(pojoHome != null ? pojoHome.isViewAllCommentsShown : null);
        }

        int viewAllCommentsVisibility = 0;
        if ((dirtyFlags & 0x9L) != 0) {
            // Example: showComments true, hasMoreComments true and isViewAllCommentsShown false
            // give true, and textDate becomes VISIBLE; if any of the three changes, textDate
            // becomes GONE.
            boolean showViewAllComments = pojoShowMoreComments && pojoViewAllCommentsHidden;
            dirtyFlags |= showViewAllComments ? 0x80000000L : 0x40000000L;
            viewAllCommentsVisibility = showViewAllComments ? android.view.View.VISIBLE : android.view.View.GONE;
        }

        // Applies every value derived from the model; runs on a model change (0x1) or a full
        // rebind (0x8), and is skipped for text-only or listener-only changes.
        if ((dirtyFlags & 0x9L) != 0) {
            // The same profile picture string goes to avatarImage, avatarOne and avatarTwo, so all
            // three show the same source.
            com.lantelix.tv.kotlin.utils.BindingUtils.bindProfilePic(this.avatarImage, pojoProfile_pic);
            // layoutRoot visibility follows allowLike, not the live or advertisement state.
            this.layoutRoot.setVisibility(pojoAllowLikeVisibility);
            this.layoutFooter.setVisibility(liveContentVisibility);
            this.layoutMedia.setVisibility(nonLiveAdVisibility);
            this.layoutActions.setVisibility(nonLiveContentVisibility);
            this.layoutInfo.setVisibility(pojoStreamEndedVisibility);
            // These helpers receive the whole model, possibly null; what they render is decided
            // inside BindingUtils.
            com.lantelix.tv.kotlin.utils.BindingUtils.bindCommentsCount(this.durationText, pojoHome);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindLiveLike(this.iconLike, pojoHome);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindBadge(this.iconShare, pojoHome);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindBadge(this.iconMore, pojoHome);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindBadge(this.iconFullscreen, pojoHome);
            this.containerStats.setVisibility(pojoAllowCommentVisibility);
            this.containerChannel.setVisibility(pojoReactionVisibility);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindLiveFollow(this.animBell, pojoHome);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindCommentsCount(this.tvUserName, pojoHome);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindShareData(this.tvUserDesc, pojoHome);
            // Visible only when the model marks the live stream as paused.
            this.relativePane8.setVisibility(pojoIsLivePausedVisibility);
            this.recyclerComments.setVisibility(pojoShowCommentsVisibility);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindShareData(this.labelTitle, pojoHome);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindReactionCounts(this.labelChannel, pojoHome);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindViewCountData(this.labelCount, pojoHome);
            this.textSubtitle.setVisibility(pojoCategoryIdVisibility);
            this.textDescription.setVisibility(pojoCtaObjectVisibility);
            // textDescription receives both the CTA visibility and the CTA content, so both are
            // refreshed in the same pass.
            com.lantelix.tv.kotlin.utils.BindingUtils.bindCta(this.textDescription, pojoCtaObject);
            // viewDivider shares textSubtitle's category-based visibility, so the two appear and
            // disappear together.
            this.viewDivider.setVisibility(pojoCategoryIdVisibility);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindFollow(this.textMeta, pojoHome);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindFollow(this.textMetaExtra, pojoHome);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindFollow(this.textSubheading, pojoHome);
            // Sets the live status string chosen above; with a null model it is the paused-stream
            // text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textHint, liveStatusText);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindUserName(this.textLabel, pojoUsername);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindLiveCount(this.textTimer, pojoLiveViews);
            // countDownSec is passed as a boxed Long and may be null when the model or its field
            // is null.
            com.lantelix.tv.kotlin.utils.BindingUtils.bindCountDownTimer(this.textCounter, pojoCountDownSec);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindAdCta(this.textPrice, pojoCtaObject);
            // Shows textDate only for the view-all-comments case worked out above.
            this.textDate.setVisibility(viewAllCommentsVisibility);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindProfilePic(this.avatarOne, pojoProfile_pic);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindProfilePic(this.avatarTwo, pojoProfile_pic);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindUserName(this.textName, pojoUsername);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindUserName(this.textBadge, pojoUsername);
            // Both spacers share the bottomMargin visibility, so they always appear and disappear
            // together.
            this.viewSpacer1.setVisibility(pojoBottomMarginVisibility);
            this.viewSpacer2.setVisibility(pojoBottomMarginVisibility);
        }
        // 0xd covers the model, the listener and a full rebind, because these helpers need both
        // the model and mChannel; setting only the listener still refreshes them with the current
        // model.
        if ((dirtyFlags & 0xdL) != 0) {
            // Receives a second view from the base class, labelLikes, besides iconBadge, so the
            // helper updates both views using the same model and listener.
            com.lantelix.tv.kotlin.utils.BindingUtils.bindLikeData(this.iconBadge, pojoHome, this.labelLikes, mChannel);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindTaggedUsers(this.flexTags, pojoHome, mChannel);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindLikeData(this.ivUserPic, pojoHome, this.labelDate, mChannel);
            com.lantelix.tv.kotlin.utils.BindingUtils.bindSoundData(this.labelViews, pojoHome, this.iconComment, mChannel);
            // Passes four views at once, so the hashtag helper handles them together with the
            // current model and listener.
            com.lantelix.tv.kotlin.utils.BindingUtils.bindHashtagData(this.linkableDescription, this.textTags, pojoHome, mChannel, this.iconWatch, this.layoutDetails);
        }
        // 0xa covers setText and a full rebind; a model change alone leaves textSubtitle's text as
        // is and only updates its visibility.
        if ((dirtyFlags & 0xaL) != 0) {
            // textSubtitle gets its text from mText here, while its visibility follows categoryId
            // in the block above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textSubtitle, mText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
