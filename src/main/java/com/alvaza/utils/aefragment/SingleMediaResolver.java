/*
 * Decides whether a project is nothing more than one single-source media object shown as is,
 * returning that object if so and null otherwise. Each extra a project can carry is checked in
 * turn, and any one of them rejects the project: geometry effects, custom drawing, rotation,
 * preserved audio, music, a watermark, a trailer, captions, dewatermarks, blends, animations,
 * external effects or groups. The sole media must also match the given width and aspect ratio, and
 * the duration when one is set.
 */
package com.alvaza.utils.aefragment;

import com.alvaza.Music;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AEFragmentItem;
import com.alvaza.models.internal.EffectItem;

import java.util.List;

public class SingleMediaResolver {
    public static MediaObject resolve(float aspectRatio, int gop,
                                      int rotate, boolean preserveAudio, List<Music> musicList,
                                      WatermarkBuilder watermark, Trailer trailer, List<Scene> tlArray, int duration,
                                      List<CaptionLiteObject> arrayCaptionLiteAny, List<CaptionLiteObject> arrayCaptionLite2, List<CaptionObject> arrayCaption,
                                      List<DewatermarkObject> arrayDewatermark, List<BlendEffectObject> arrayBlendEffect, List<AnimationEffects> arrayAnimationEffects, List<EffectItem> arrayExtEffect,
                                      List<AEFragmentItem> arrayGroup, List<CustomDrawObject> arrayCustomDraw,
                                      List<EffectItem> arrayGeometryEffect) {
        MediaObject result = null;

        if (arrayGeometryEffect != null && arrayGeometryEffect.size() > 0)
            return null;

        if (arrayCustomDraw != null && arrayCustomDraw.size() > 0)
            return null;

        if (rotate != 0)
            return null;

        if (preserveAudio)
            return null;

        if (musicList != null && musicList.size() > 0)
            return null;

        if (watermark != null)
            return null;

        if (trailer != null)
            return null;

        // tlArray must be non-null. Exactly one scene holding exactly one media is required.
        if (tlArray.size() != 1)
            return null;

        Scene secene = tlArray.get(0);

        List<MediaObject> arrayMo = secene.getAllMedia();
        if (arrayMo == null || arrayMo.size() != 1)
            return null;

        MediaObject mo = arrayMo.get(0);
        // A media whose internal object is not single source leaves result null. The remaining
        // checks are then skipped and null is returned.
        if (mo.getInternalObj().isSingleSource()) {
            result = mo;
        }

        if (result != null) {
            // The gop argument is matched against the media's width.
            if (result.getWidth() != gop)
                return null;

            // The ratio is compared exactly as floats. For example, 1280 by 720 passes only when
            // aspectRatio equals 1280 / 720f, about 1.7777778.
            float videoAspectRatio = (float) result.getWidth()
                    / result.getHeight();
            if (videoAspectRatio != aspectRatio) {
                return null;
            }

            // A duration of 0 means no duration constraint. Any other value must equal the
            // intrinsic duration exactly.
            if (duration != 0
                    && duration != result.getIntrinsicDuration())
                return null;

            if (arrayCaptionLiteAny != null && arrayCaptionLiteAny.size() > 0)
                return null;

            if (arrayCaptionLite2 != null && arrayCaptionLite2.size() > 0)
                return null;

            if (arrayCaption != null && arrayCaption.size() > 0)
                return null;

            if (arrayDewatermark != null && arrayDewatermark.size() > 0)
                return null;

            if (arrayBlendEffect != null && arrayBlendEffect.size() > 0)
                return null;

            if (arrayAnimationEffects != null
                    && arrayAnimationEffects.size() > 0)
                return null;

            if (arrayExtEffect != null && arrayExtEffect.size() > 0)
                return null;

            if (arrayGroup != null && arrayGroup.size() > 0)
                return null;
        }
        return result;
    }
}
