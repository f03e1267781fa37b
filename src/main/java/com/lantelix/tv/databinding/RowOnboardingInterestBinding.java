/*
 * Declares the onboarding-interest row binding. It holds a bindable category field, an abstract
 * setter that the subclass implements, and public final fields for eight views. The constructor
 * assigns several view parameters to fields with different names, so follow the assignments, not
 * the names, to know which view a field holds.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lantelix.tv.models.OnBoardingCategory;

public abstract class RowOnboardingInterestBinding extends ViewDataBinding {
    protected RowOnboardingInterestBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout clCategoryDesc
        , androidx.appcompat.widget.AppCompatImageView ivBackground
        , androidx.appcompat.widget.AppCompatImageView ivIcon
        , android.widget.RelativeLayout rootLayout
        , androidx.recyclerview.widget.RecyclerView rvTopCreators
        , androidx.appcompat.widget.AppCompatTextView tvTitle
        , androidx.appcompat.widget.AppCompatTextView tvDescription
        , androidx.appcompat.widget.AppCompatTextView tvTopCreators
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // The clCategoryDesc parameter becomes the rootLayout field, and the rootLayout parameter
        // becomes container. The other six parameters keep matching names.
        this.rootLayout = clCategoryDesc;
        this.ivBackground = ivBackground;
        this.ivIcon = ivIcon;
        this.container = rootLayout;
        this.rvTopCreators = rvTopCreators;
        this.tvTitle = tvTitle;
        this.tvDescription = tvDescription;
        this.tvTopCreators = tvTopCreators;
    }
    @Bindable
    protected OnBoardingCategory mCategory;

    public abstract void setCategory(@Nullable OnBoardingCategory Category);

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivBackground;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivIcon;
    @NonNull
    public final android.widget.RelativeLayout container;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvTopCreators;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvTitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvDescription;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvTopCreators;

}
