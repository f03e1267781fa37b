package com.dordavia.listener;

import com.alvaza.models.EffectInfo;

import java.util.ArrayList;

/**
 * The outcome of a freeze-frame edit: cancelled, confirmed, or its effects changed.
 */
public interface EffectEditListener {

    void onCancel();

    void onConfirm();

    void onEffectsChanged(ArrayList<EffectInfo> effects);
}
