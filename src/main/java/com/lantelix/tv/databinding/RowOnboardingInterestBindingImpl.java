/*
 * Binds an OnBoardingCategory to the onboarding-interest row. setCategory, or a whole-object
 * change reported by the observed category, sets dirty bit 0x1 and requests a rebind, while
 * invalidateAll sets 0x2. executeBindings takes and clears the flags under a lock and reads the
 * icon code, name and showCreators from the category. It then writes them to the icon, title,
 * description and creators container through BindingUtils and the TextView adapter.
 */
package com.lantelix.tv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lantelix.tv.R;
import com.lantelix.tv.kotlin.utils.BindingUtils;
import com.lantelix.tv.models.OnBoardingCategory;

public class RowOnboardingInterestBindingImpl extends RowOnboardingInterestBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only four views are found by id, in slots 5 to 8. Slots 1 to 4 are filled by mapBindings
        // from the views' binding tags, which the constructor clears afterward.
        sViewsWithIds.put(R.id.clCategoryDesc, 5);
        sViewsWithIds.put(R.id.tvTopCreators, 6);
        sViewsWithIds.put(R.id.ivClose, 7);
        sViewsWithIds.put(R.id.rvTopCreators, 8);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout2;

    public RowOnboardingInterestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private RowOnboardingInterestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves registration slot 0 for the observed category. Slot 7
        // (ivClose in the id table) is passed as ivBackground, and slot 4 ends up in the container
        // field.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            );
        this.ivIcon.setTag(null);
        this.rootLayout2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
        this.container.setTag(null);
        this.tvTitle.setTag(null);
        this.tvDescription.setTag(null);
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
            setCategory((OnBoardingCategory) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCategory(@Nullable OnBoardingCategory Category) {
        // Moves observation under local field 0 from the previous category to this one, so this
        // category's later changes reach onFieldChange.
        updateRegistration(0, Category);
        this.mCategory = Category;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only the category is registered, under id 0, so any other id is ignored.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeCategory((OnBoardingCategory) object, fieldId);
    }

    private boolean onChangeCategory(OnBoardingCategory category, int fieldId) {
        // field id 0 means the whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // True tells the caller a rebind is needed. A change to a single property (nonzero
            // fieldId) returns false and leaves the row as it is.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives during the pass sets
            // fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnBoardingCategory category = mCategory;
        java.lang.String iconCode = null;
        boolean showCreators = false;
        java.lang.String categoryName = null;
        int containerVisibility = 0;

        // Mask 0x3 covers both the category bit and the invalidate-all bit, so either one re-reads
        // the category and rewrites every bound view.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null category the locals keep their defaults: null name and icon code,
                // and showCreators false, which hides the container.
                if (category != null) {
                    // read category.iconCode
                    iconCode = category.getIconCode();
                    // read category.name
                    categoryName = category.getName();
                    // read category.showCreators
                    showCreators = category.getShowCreators();
                }

                if((dirtyFlags & 0x3L) != 0) {
                    if(showCreators) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
                // Example: showCreators true gives View.VISIBLE, while false gives View.GONE,
                // which collapses the creators container.
                containerVisibility = showCreators ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The icon view receives the whole category. The icon code string goes to
            // tvDescription, which the constructor filled from slot 1.
            BindingUtils.bindCategorySelection(this.ivIcon, category);
            this.container.setVisibility(containerVisibility);
            TextViewBindingAdapter.setText(this.tvTitle, categoryName);
            BindingUtils.bindCategoryIcon(this.tvDescription, iconCode);
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
