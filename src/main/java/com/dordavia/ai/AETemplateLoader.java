/*
 * Loads an AE template's fragment data and pushes it, with its background media, blend effects and
 * music, into the recorder core. loadTemplate is the entry point. It either loads the fragment
 * asynchronously from the template's data path or reuses one already attached. In both cases it
 * then calls applyTemplate and reports to the LoadListener. applyTemplate always clears the
 * recorder's resources before adding new ones, so each call replaces the previous template.
 * clearResources only clears.
 */
package com.dordavia.ai;

import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.ae.model.BackgroundMedia;

import java.util.Arrays;

public class AETemplateLoader {

    /**
     * Rebuilds the recorder's template state from aeTemplateInfo. With a null template or no
     * fragment it only clears, so it also serves as the reset path from loadTemplate.
     */
    private static void applyTemplate(AETemplateInfo aeTemplateInfo) {

        // Clearing comes first so items from an earlier template are not left beside the new ones.
        // The flag is true only when a template is given.
        RecorderCore.clearAllResource(aeTemplateInfo != null);
        if (aeTemplateInfo != null && aeTemplateInfo.getAEFragmentInfo() != null) {
            RecorderCore.addAEFragment(aeTemplateInfo.getAEFragmentInfo());
            for (BackgroundMedia backgroundMedia : aeTemplateInfo.getBackgroundMedia()) {
                MediaObject mediaObject = backgroundMedia.getMediaObject();
                // Each background media inherits the template-wide software-decoder setting before
                // it is handed to the recorder.
                mediaObject.setForceSWDecoder(aeTemplateInfo.isForceSWDecoder());
                RecorderCore.addBackgroundMediaObject(mediaObject);
            }
            for (BlendEffectObject blendEffectObject : aeTemplateInfo.getBlendEffects()) {
                blendEffectObject.setForceSWDecoder(aeTemplateInfo.isForceSWDecoder());
                RecorderCore.addBlendEffect(blendEffectObject);
            }
            Music music = aeTemplateInfo.getMusic();
            if (music != null) {
                music.setEnableRepeat(true);//Music是否循环。
                RecorderCore.addMusic(music);
            }
        }
    }

    /**
     * Callback for loadTemplate. On the asynchronous path it fires from the fragment loader's
     * callback. On the already-loaded path it fires before loadTemplate returns.
     */
    public interface LoadListener {
        void onLoaded(AETemplateInfo aeTemplateInfo);

        void onFailed(String err);
    }

    /**
     * Needs a non-null template with a non-empty data path to notify the listener. Otherwise the
     * listener is never called and the recorder is only cleared or reapplied by applyTemplate.
     */
    public static void loadTemplate(AETemplateInfo mAeTemplateInfo, LoadListener loadListener) {
        if (mAeTemplateInfo != null && !TextUtils.isEmpty(mAeTemplateInfo.getDataPath())) {
            if (mAeTemplateInfo.getAEFragmentInfo() == null) {
                // The camera media is set as the replacement media before the fragment loads, so
                // the loaded fragment is attached to a template that already targets the camera
                // feed.
                mAeTemplateInfo.setReplaceMedia(Arrays.<MediaObject>asList(RecorderCore.getCameraMedia()));
                try {
                    // The load completes later. The template is only applied and reported inside
                    // onLoadComplete, so the recorder keeps its current state until then.
                    AEFragmentUtils.load(mAeTemplateInfo.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
                        @Override
                        public void onLoadComplete(AEFragmentInfo aeFragmentInfo) {
                            mAeTemplateInfo.setAEFragmentInfo(false, aeFragmentInfo);
                            applyTemplate(mAeTemplateInfo);
                            if (loadListener != null) loadListener.onLoaded(mAeTemplateInfo);
                        }

                        @Override
                        public void onLoadFailed(int i, String s) {
                            // The numeric failure code is only logged; the listener receives just
                            // the message text.
                            LogUtil.e("RecorderAETemplateUtils", "Load ae template failed.code:" + i + ",info:" + s);
                            if (loadListener != null) loadListener.onFailed(s);
                        }
                    });
                } catch (InvalidArgumentException e) {
                    if (loadListener != null) loadListener.onFailed(e.getMessage());
                }

            } else {
                // For a template whose fragment is already loaded, the replacement media and
                // fragment are set again before applying, then the listener is notified
                // synchronously.
                mAeTemplateInfo.setReplaceMedia(Arrays.<MediaObject>asList(RecorderCore.getCameraMedia()));
                mAeTemplateInfo.setAEFragmentInfo(false, mAeTemplateInfo.getAEFragmentInfo());
                applyTemplate(mAeTemplateInfo);
                if (loadListener != null) loadListener.onLoaded(mAeTemplateInfo);
            }
        } else {

            // Reached for a null template or an empty data path. applyTemplate then clears the
            // recorder and adds the fragment content only if one is already attached.
            applyTemplate(mAeTemplateInfo);
        }
    }

    public static void clearResources() {
        RecorderCore.clearAllResource(false);

    }
}
