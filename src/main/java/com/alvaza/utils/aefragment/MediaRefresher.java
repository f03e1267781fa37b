/*
 * Pushes a media object's current filter, blend and animation settings onto one ImageObject or,
 * when that is null, onto each object in a list. It then flags every touched object as changed.
 * The single object gets its animation through FilterFactory.applyAnimation with the internal
 * bounds and rect. List entries instead get one applyGroupAnimation call per valid animation
 * group. Passing null for both does nothing beyond logging.
 */
package com.alvaza.utils.aefragment;

import android.graphics.Rect;
import android.util.Log;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;

import java.util.List;

public class MediaRefresher {

    private static String TAG = "MediaRefreshUtils";

    public static void refresh(MediaObject media, ImageObject image,
                               List<ImageObject> images) {
        Log.e(TAG, "refresh: " + media);
        if (image != null) {
            FilterFactory.attachImage(media, image);
            image.setBlendParameters(media.getBlendParameters());

        } else if (images != null) {
            for (ImageObject imageObject : images) {
                FilterFactory.attachImage(media, imageObject);
                imageObject.setBlendParameters(media.getBlendParameters());
            }
        }

        // The rect is read once before either branch, so the single object and every list entry
        // are animated against the same box.
        Rect rect = media.getInternalObj().getRect();
        if (image != null) {
            FilterFactory.applyAnimation(false, media, image, media.getInternalObj()
                    .getBounds(), rect);

        } else if (images != null) {

            for (ImageObject imageObject : images) {

                // Each list entry receives every valid group of the media in order. Groups whose
                // first animation object is shown by RectF are left out here.
                if (media.getAnimGroupList() != null
                        && media.getAnimGroupList().size() > 0) {
                    List<AnimationGroup> list = media.getAnimGroupList();
                    for (int i = 0, size = list.size(); i < size; i++) {
                        AnimationGroup animationGroup = list.get(i);
                        if (animationGroup.isValid()) {

                            if (!animationGroup.getAnimationObjectList().get(0).isShowByRectF()) {
                                FilterFactory.applyGroupAnimation(imageObject, media,
                                        animationGroup, rect);
                            }
                        }
                    }
                }
            }
        }

        // Objects are marked changed only after filters, blend and animation have all been set on
        // them.
        if (image != null) {
            image.setChanged(true);
        } else if (images != null) {
            for (ImageObject imageObject : images) {
                imageObject.setChanged(true);
            }
        }
    }
}
