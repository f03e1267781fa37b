/*
 * Binds one OnBoardingTopCreators to a creator row. setCreators, or a whole-object change from the
 * observed creator, sets dirty bit 0x1, while invalidateAll sets 0x2. executeBindings snapshots
 * and clears the flags and reads the user name and profile picture. It then passes either those
 * strings or the whole creator to six BindingUtils helpers, one per view.
 */
package com.lantelix.tv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lantelix.tv.R;
import com.lantelix.tv.kotlin.utils.BindingUtils;
import com.lantelix.tv.models.OnBoardingTopCreators;

public class RowTopCreatorsBindingImpl extends RowTopCreatorsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the FrameLayout is found by id, in slot 7. Slots 1 to 6 come from the views'
        // binding tags, which the constructor clears after lookup.
        sViewsWithIds.put(R.id.fUserPicParent, 7);
    }
    @NonNull
    private final android.widget.FrameLayout rootLayout3;

    public RowTopCreatorsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private RowTopCreatorsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from field order: slot 6 becomes ivVerified, slot 2 ivBadge, slot 5
        // tvFollowers, slot 3 tvLikes and slot 4 tvUserName.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[7]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        this.ivProfile.setTag(null);
        this.ivVerified.setTag(null);
        this.ivBadge.setTag(null);
        this.rootLayout3 = (android.widget.FrameLayout) bindings[0];
        this.rootLayout3.setTag(null);
        this.tvFollowers.setTag(null);
        this.tvLikes.setTag(null);
        this.tvUserName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        if (3 == variableId) {
            setCreators((OnBoardingTopCreators) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCreators(@Nullable OnBoardingTopCreators Creators) {
        // Registers the new creator as local field 0 and drops the old one, so only the current
        // creator's changes reach onFieldChange.
        updateRegistration(0, Creators);
        this.mCreators = Creators;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only the creator is registered, under id 0, so any other id is ignored.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeCreators((OnBoardingTopCreators) object, fieldId);
    }

    private boolean onChangeCreators(OnBoardingTopCreators creators, int fieldId) {
        // field id 0 means the whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Only a whole-object change (fieldId 0) marks the row dirty. A change to one property
            // returns false and is not rebound.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and reset happen under the lock. A setter that runs during the pass
            // sets bits again and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnBoardingTopCreators creators = mCreators;
        java.lang.String userName = null;
        java.lang.String creatorsProfilePic = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null creator leaves both strings null, and null is still passed to every
                // helper, so each helper decides how an empty row looks.
                if (creators != null) {
                    // read creators.userName
                    userName = creators.getUserName();
                    // read creators.profilePic
                    creatorsProfilePic = creators.getProfilePic();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The picture and user-name views get the pre-read strings. The other four get the
            // creator itself. Example: tvLikes receives the creator through bindCreatorName, while
            // tvUserName receives userName.
            BindingUtils.bindProfilePic(this.ivProfile, creatorsProfilePic);
            BindingUtils.bindCreatorSelection(this.ivVerified, creators);
            BindingUtils.bindVerificationBadge(this.ivBadge, creators);
            BindingUtils.bindCreatorFollowers(this.tvFollowers, creators);
            BindingUtils.bindCreatorName(this.tvLikes, creators);
            BindingUtils.bindUserName(this.tvUserName, userName);
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
