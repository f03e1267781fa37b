/*
 * Connects the video-item layout to its three inputs and pushes them into the player view. The
 * public constructor maps the inflated tree into a 41-slot array, and the private one casts each
 * slot into its base-class field and requests a first bind. Each setter, or setVariable by numeric
 * id, stores its input, sets one bit in a shared dirty mask under the instance lock and requests a
 * rebind. executeBindings later takes and clears the mask in one locked step and, if any bit was
 * set, calls the video helper with all three current values.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.Player;
import com.lantelix.tv.R;
import com.lantelix.tv.kotlin.utils.BindingUtils;

public class ItemShowAllVideoLayoutBindingImpl extends ItemShowAllVideoLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids map to slots 2 through 40. Slot 0 is the root and slot 1 is the player view, and
        // neither is listed by id here, so the array needs 41 entries.
        sViewsWithIds.put(R.id.cardview, 2);
        sViewsWithIds.put(R.id.mainlayout, 3);
        sViewsWithIds.put(R.id.rl_report, 4);
        sViewsWithIds.put(R.id.iv_report, 5);
        sViewsWithIds.put(R.id.side_menu, 6);
        sViewsWithIds.put(R.id.user_pic, 7);
        sViewsWithIds.put(R.id.iv_follow, 8);
        sViewsWithIds.put(R.id.like_layout, 9);
        sViewsWithIds.put(R.id.like_image, 10);
        sViewsWithIds.put(R.id.like_txt, 11);
        sViewsWithIds.put(R.id.comment_layout, 12);
        sViewsWithIds.put(R.id.comment_image, 13);
        sViewsWithIds.put(R.id.comment_txt, 14);
        sViewsWithIds.put(R.id.shared_layout, 15);
        sViewsWithIds.put(R.id.share_txt, 16);
        sViewsWithIds.put(R.id.category_layout, 17);
        sViewsWithIds.put(R.id.share_white, 18);
        sViewsWithIds.put(R.id.more_layout, 19);
        sViewsWithIds.put(R.id.more_txt, 20);
        sViewsWithIds.put(R.id.tv_category, 21);
        sViewsWithIds.put(R.id.ll_username, 22);
        sViewsWithIds.put(R.id.username, 23);
        sViewsWithIds.put(R.id.iv_verified, 24);
        sViewsWithIds.put(R.id.desc_txt, 25);
        sViewsWithIds.put(R.id.desc_txt_simple, 26);
        sViewsWithIds.put(R.id.ll_tagged_users, 27);
        sViewsWithIds.put(R.id.ll_sound, 28);
        sViewsWithIds.put(R.id.iv_sound_icon, 29);
        sViewsWithIds.put(R.id.sound_name, 30);
        sViewsWithIds.put(R.id.ll_duet, 31);
        sViewsWithIds.put(R.id.iv_duet, 32);
        sViewsWithIds.put(R.id.tv_duet, 33);
        sViewsWithIds.put(R.id.ll_reacts, 34);
        sViewsWithIds.put(R.id.iv_reactgif, 35);
        sViewsWithIds.put(R.id.tv_reactcount, 36);
        sViewsWithIds.put(R.id.tv_reacts_text, 37);
        sViewsWithIds.put(R.id.sound_image, 38);
        sViewsWithIds.put(R.id.ll_users, 39);
        sViewsWithIds.put(R.id.rv_userfollowers, 40);
    }

    public ItemShowAllVideoLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 41 is one more than the highest slot, 40. This count and the slot table must stay in
        // step with the layout's views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }
    private ItemShowAllVideoLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in constructor-argument order, not slot order. For example, the player
        // view comes from slot 1 and the root RelativeLayout from slot 0.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[2]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (com.apradanas.simplelinkabletext.LinkableTextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[28]
            , (com.google.android.flexbox.FlexboxLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[40]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[7]
            , (android.widget.TextView) bindings[23]
            );
        // Clears the tags on the player view and root, now that both are held in fields.
        // setRootTag then stores this binding on the root.
        this.playerView.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 3 (0x8). Because executeBindings tests the whole 0xf mask, any
                // single bit is enough to trigger the video call, and all three inputs are read
                // fresh.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, means a bind is still due. The
            // read takes the same lock that the setters and executeBindings use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 8, 9 and 19 select the media item, position and description. A value of the wrong
        // type for a known id throws ClassCastException. An unknown id stores nothing and returns
        // false.
        if (8 == variableId) {
            setMediaItem((Player.Listener) variable);
        }
        else if (9 == variableId) {
            setPosition((Integer) variable);
        }
        else if (19 == variableId) {
            setDescription((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMediaItem(@Nullable Player.Listener MediaItem) {
        this.mediaItem = MediaItem;
        synchronized(this) {
            // Bit 0 (0x1) marks the media item, and notifyPropertyChanged reports the same id 8
            // that setVariable accepts.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setPosition(@Nullable Integer Position) {
        this.position = Position;
        synchronized(this) {
            // Bit 1 (0x2) marks the position, which uses id 9.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setDescription(@Nullable String Description) {
        this.description = Description;
        synchronized(this) {
            // Bit 2 (0x4) marks the description, which uses id 19.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (the constructor passes a count of 0), so a field
        // change never forces a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the mask under one lock means a setter that runs during this bind
        // sets fresh bits. Those bits trigger the next pass instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Player.Listener mediaItem = this.mediaItem;
        java.lang.Integer position = this.position;
        java.lang.String description = this.description;
        // 0xf covers bits 0 to 3. For example, after only setPosition the mask is 0x2, and 0x2 &
        // 0xf gives 2, so the helper runs with the new position and the current description and
        // listener. When the mask is 0, the player view is left untouched.
        if ((dirtyFlags & 0xfL) != 0) {

                BindingUtils.bindVideoUrl(this.playerView, description, mediaItem, position);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mediaItem
        flag 1 (0x2L): position
        flag 2 (0x4L): description
        flag 3 (0x8L): null
    flag mapping end*/
}
