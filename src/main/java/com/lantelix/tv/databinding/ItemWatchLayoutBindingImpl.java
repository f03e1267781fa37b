/*
 * Binds the watch-item layout to its views without evaluating any expressions. A static table
 * gives each of 42 view ids a slot in the bindings array. The constructor resolves all slots once
 * through mapBindings and passes them, cast to their view types, to the base class. The three
 * setters store a player listener, a count and a URL in inherited fields. Dirty-flag handling is
 * kept, but executeBindings only clears mDirtyFlags, so a binding pass never writes to a view.
 */
package com.lantelix.tv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.Player;
import com.lantelix.tv.R;

public class ItemWatchLayoutBindingImpl extends ItemWatchLayoutBinding  {

    /**
     * Null because the layout includes no other layouts, so mapBindings has no included bindings
     * to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view id gets a slot in the bindings array. Slot 0 belongs to the root, so ids use
        // slots 1 to 42, which is why 43 is the array size passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mainlayout, 1);
        sViewsWithIds.put(R.id.playerview, 2);
        sViewsWithIds.put(R.id.side_menu, 3);
        sViewsWithIds.put(R.id.user_pic, 4);
        sViewsWithIds.put(R.id.iv_follow, 5);
        sViewsWithIds.put(R.id.like_layout, 6);
        sViewsWithIds.put(R.id.like_image, 7);
        sViewsWithIds.put(R.id.like_txt, 8);
        sViewsWithIds.put(R.id.comment_layout, 9);
        sViewsWithIds.put(R.id.comment_image, 10);
        sViewsWithIds.put(R.id.comment_txt, 11);
        sViewsWithIds.put(R.id.shared_layout, 12);
        sViewsWithIds.put(R.id.share_txt, 13);
        sViewsWithIds.put(R.id.category_layout, 14);
        sViewsWithIds.put(R.id.share_white, 15);
        sViewsWithIds.put(R.id.more_layout, 16);
        sViewsWithIds.put(R.id.more_txt, 17);
        sViewsWithIds.put(R.id.lReacts, 18);
        sViewsWithIds.put(R.id.iv_reactgif, 19);
        sViewsWithIds.put(R.id.tv_reactcount, 20);
        sViewsWithIds.put(R.id.tv_reacts_text, 21);
        sViewsWithIds.put(R.id.soundImage, 22);
        sViewsWithIds.put(R.id.ll_privacy, 23);
        sViewsWithIds.put(R.id.tv_private, 24);
        sViewsWithIds.put(R.id.tv_category, 25);
        sViewsWithIds.put(R.id.tv_cta, 26);
        sViewsWithIds.put(R.id.ll_username, 27);
        sViewsWithIds.put(R.id.username, 28);
        sViewsWithIds.put(R.id.iv_verified, 29);
        sViewsWithIds.put(R.id.desc_txt, 30);
        sViewsWithIds.put(R.id.desc_txt_simple, 31);
        sViewsWithIds.put(R.id.ll_tagged_users, 32);
        sViewsWithIds.put(R.id.ll_sound, 33);
        sViewsWithIds.put(R.id.iv_sound_icon, 34);
        sViewsWithIds.put(R.id.sound_name, 35);
        sViewsWithIds.put(R.id.ll_view_count, 36);
        sViewsWithIds.put(R.id.iv_view_count, 37);
        sViewsWithIds.put(R.id.tv_view_count, 38);
        sViewsWithIds.put(R.id.ll_duet, 39);
        sViewsWithIds.put(R.id.iv_duet, 40);
        sViewsWithIds.put(R.id.tv_duet, 41);
        sViewsWithIds.put(R.id.sound_image, 42);
    }
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public ItemWatchLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root once and returns a 43-entry array indexed by
        // the slots in sViewsWithIds, with the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }
    private ItemWatchLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means this binding observes no objects. Argument order must follow
        // the base constructor's parameters, not slot order, so slot 14 (category_layout) comes
        // first and slot 4 (user_pic) comes next to last.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (com.apradanas.simplelinkabletext.LinkableTextView) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[33]
            , (com.google.android.flexbox.FlexboxLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[38]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[4]
            , (android.widget.TextView) bindings[28]
            );
        // Slot 0 is the root RelativeLayout, kept here in a private field.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on root so the binding can be looked up again from the view.
        setRootTag(root);
        // The field initializer has already set mDirtyFlags to all ones after super returned.
        // invalidateAll narrows it to 0x8 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the only bit this class sets. Any nonzero value keeps hasPendingBindings
                // true until executeBindings runs.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock that invalidateAll and executeBindings write under, so a flag
        // set on another thread is seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 8 expects a Player.Listener, 9 an Integer and 19 a String. A value of another type
        // throws ClassCastException at the cast.
        if (8 == variableId) {
            setPlayerEvents((Player.Listener) variable);
        }
        else if (9 == variableId) {
            setCount((Integer) variable);
        }
        else if (19 == variableId) {
            setUrl((java.lang.String) variable);
        }
        else {
            // Any other id returns false, telling the caller this layout has no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    public void setPlayerEvents(@Nullable Player.Listener PlayerEvents) {
        // Each of the three setters only stores its value, into state, position or boundTitle.
        // None sets a dirty bit or requests a rebind.
        this.state = PlayerEvents;
    }
    public void setCount(@Nullable Integer Count) {
        this.position = Count;
    }
    public void setUrl(@Nullable java.lang.String Url) {
        this.boundTitle = Url;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered for observation, so there is no change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the entire pass. No view is written, and hasPendingBindings
            // returns false afterward.
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits start set. The constructor's invalidateAll call replaces this with 0x8.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
