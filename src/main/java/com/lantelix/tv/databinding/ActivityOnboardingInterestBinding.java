/*
 * Holds the views of the onboarding interest screen: two cards, a category list, an image and five
 * text views. A concrete subclass passes them all in once and they stay final. There is no
 * observable state.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityOnboardingInterestBinding extends ViewDataBinding {

    @NonNull
    public final CardView footerCard;

    @NonNull
    public final CardView titleCard;

    /**
     * categoryList is only referenced here; it shows nothing until a caller gives it an adapter
     * and a layout manager.
     */
    @NonNull
    public final RecyclerView categoryList;

    @NonNull
    public final AppCompatTextView multiSelectText;

    @NonNull
    public final AppCompatTextView descriptionText;

    @NonNull
    public final AppCompatImageView logoImage;

    @NonNull
    public final AppCompatTextView nextText;

    @NonNull
    public final AppCompatTextView skipText;

    @NonNull
    public final AppCompatTextView titleText;

    /**
     * Seven of the nine views share a type with another, so a swapped argument still compiles; the
     * subclass must keep this order.
     */
    protected ActivityOnboardingInterestBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView footerCard, CardView titleCard, RecyclerView categoryList, AppCompatTextView multiSelectText, AppCompatTextView descriptionText, AppCompatImageView logoImage, AppCompatTextView nextText, AppCompatTextView skipText, AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.footerCard = footerCard;
        this.titleCard = titleCard;
        this.categoryList = categoryList;
        this.multiSelectText = multiSelectText;
        this.descriptionText = descriptionText;
        this.logoImage = logoImage;
        this.nextText = nextText;
        this.skipText = skipText;
        this.titleText = titleText;
    }

}
