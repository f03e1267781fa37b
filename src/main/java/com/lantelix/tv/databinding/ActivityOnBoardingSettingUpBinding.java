/*
 * Holds the single view of the onboarding setting-up screen, a Lottie animation, which a concrete
 * subclass passes in once and which stays final; there is no observable state.
 */
package com.lantelix.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class ActivityOnBoardingSettingUpBinding extends ViewDataBinding {

    @NonNull
    public final LottieAnimationView settingUpAnimation;

    protected ActivityOnBoardingSettingUpBinding(Object _bindingComponent, View _root, int _localFieldCount, LottieAnimationView settingUpAnimation) {
        super(_bindingComponent, _root, _localFieldCount);
        this.settingUpAnimation = settingUpAnimation;
    }

}
