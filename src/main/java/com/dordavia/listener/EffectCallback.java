package com.dordavia.listener;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the effects panels ask of their host: the preview and the edited video, the effects in
 * place, and applying (preview), committing and updating effects.
 */
public interface EffectCallback {

    VirtualVideoView getVideoView();

    VirtualVideo getVirtualVideo();

    /** The data of a single-function (alone) edit, null in the full editor. */
    Object getAloneData();

    ArrayList<EffectInfo> getEffects();

    /** Shows these effects on the preview. */
    void applyEffects(ArrayList<EffectInfo> effects);

    /** Keeps these effects as the edit's. */
    void commitEffects(List<EffectInfo> effects);

    /** Shows these effects and seeks the preview to ms. */
    void updateEffectsAt(ArrayList<EffectInfo> effects, int ms);

    /** Rebuilds the preview. */
    void refresh();
}
