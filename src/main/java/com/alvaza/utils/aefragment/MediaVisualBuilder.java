/*
 * Keeps a list of media objects and turns each one into an MGroup visual sized to the editor. That
 * group is recorded on the media's internal object so it can be found and torn down later. build
 * must run first: it stores the editor size and audio state that createGroup reads, unlinks
 * existing groups and rebuilds the whole visual list. attachMedia and removeMedia then change
 * single entries against the live editor view, taking the builder's lock and then the source's
 * lock, in that order. Unmuted video objects with audio are appended to the list returned by
 * source.getVideoObjects while groups are built.
 */
package com.alvaza.utils.aefragment;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.internal.AudioFilterState;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaVisualBuilder {
    /**
     * Supplies the editor, the video object list and the audio filter state. It is also the
     * monitor that attach and detach hold.
     */
    private final BuildSource source;
    /**
     * Holds distinct media objects in insertion order; build creates one visual per entry.
     */
    private List<MediaObject> media;
    private List<VisualM> visualList;
    /**
     * Set only by build, and createGroup reads its width and height. build must therefore come
     * before any attachMedia that reaches createGroup.
     */
    private EnhanceVideoEditor.EditorSize editorSize;
    private AudioFilterState audioMixer;
    public MediaVisualBuilder(BuildSource source) {
        this.source = source;
        this.media = new ArrayList<>();
        visualList = new ArrayList<>();
    }

    /**
     * Also empties the media list, unlike the clear(false) that build uses. Groups are not
     * released and the view is not told.
     */
    public void clearAll() {
        clear(true);
    }

    public List<MediaObject> getMedia() {
        return media;
    }

    public boolean hasMedia () {
        return media.size() > 0;
    }

    public MediaObject firstMedia () {
        if (hasMedia()) {
            return media.get(0);
        }
        return null;
    }

    public VisualM getFirstVisual(){
        if (visualList.size() > 0) {
            return visualList.get(0);
        }
        return  null;
    }

    /**
     * Rebuilds the visual list from scratch. Old groups are unlinked from their media, but the
     * media list is kept. One group per media is then appended in list order, so the returned list
     * lines up index by index with getMedia(). The returned list is the builder's own field, which
     * attach and detach later change.
     */
    public List<VisualM> build(Context mContext, VirtualVideo.Size gop, boolean checkPg) {
        this.editorSize = gop;
        List<VideoObject> testVideoObjects = source.getVideoObjects();
        audioMixer = source.getAudioFilterState();

        clear(false);
        int len = media.size();
        for (int i = 0; i < len; i++) {
            visualList.add(createGroup(media.get(i), testVideoObjects));
        }
        return visualList;
    }

    public synchronized void removeMedia(MediaObject media) {
        detach(media, true);
    }

    /**
     * Duplicates are skipped using List.contains, which goes by equals.
     */
    public synchronized void addMedia(MediaObject newPipMedia) {
        if (!media.contains(newPipMedia)) {
            media.add(newPipMedia);
        }
    }

    public synchronized void attachMedia(MediaObject mediaObject,VisualM after) {
        attachMedia(mediaObject,after,false);
    }

    /**
     * Records the media if absent. Only while the source has an editor does it tear down the old
     * group, build a new one, append it to the visual list and hand it to the view relative to
     * after. With no editor, the media is only recorded and gets its visual on the next build.
     */
    public synchronized  void attachMedia(MediaObject mediaObject, VisualM after, boolean init) {
        addMedia(mediaObject);
        synchronized (source) {
            if (source.getEditor() != null) {
                detach(mediaObject, false);
                MGroup visual = createGroup(mediaObject, source.getVideoObjects());
                if (visual != null) {
                    visualList.add(visual);
                    source.getEditor().getExtVirtualVideoView().updateVisual(visual, after,init,false);
                }
            }
        }
    }

    /**
     * Works only while the source has an editor; with none, nothing is released, and even with
     * remove true the media stays in the list. Tear-down order is: drop the visual from the list,
     * tell the view, release the group, then clear the media's group link and bound image objects.
     */
    private synchronized void detach(MediaObject media,boolean remove) {
        synchronized (source) {
            if (source.getEditor() != null) {
                MGroup visual = media.getInternalObj().getGroup();
                if (visual != null) {
                    visualList.remove(visual);

                    source.getEditor().getExtVirtualVideoView()
                            .updateVisual(visual,false);

                    visual.release();
                    media.getInternalObj().setGroup(null);
                    media.cleanBindedImageObjectInternal();
                }
                if (remove) {
                    this.media.remove(media);
                }
            }
        }
    }
    /**
     * Returns the group it records on the media's internal object. That is a plain group holding
     * the visual, or, when the media has animation groups or a screen animation, an outer group
     * that carries the timeline range and wraps the inner one.
     */
    private MGroup createGroup (MediaObject src,List<VideoObject> testVideoObjects) {

        // The visual is always laid out against the whole editor frame; for example, 1280 by 720
        // gives rect (0, 0, 1280, 720).
        Rect rectleft = new Rect(0, 0, editorSize.width,
                editorSize.height);
        src.getInternalObj().setRect(rectleft);

        ImageObject imageObject;

        // Every media type other than video becomes a static image object. Video becomes a
        // VideoObject that keeps the media's software decoder choice.
        if (src.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            imageObject = new ImageObject(src.getMediaPath(), MiscUtils.s2ms(src.getIntrinsicDuration()),
                        src.getWidthInternal(), src.getHeightInternal());
            imageObject.setAnimationType(VisualM.AnimationType.STATIC);
        } else {
                VideoObject videoObject = new VideoObject(src.getMediaPath(), MiscUtils.s2ms(src.getIntrinsicDuration()),
                        src.getWidthInternal(), src.getHeightInternal(),false);
                imageObject = videoObject;
                videoObject.setForceSWDecoder(src.isForceSWDecoder());
        }


            imageObject.setSpeed(src.getSpeed());
            // Trim applies only to video or motion images, and only when trimStart is below
            // trimEnd. A zero or inverted range leaves the clip untrimmed.
            if ((imageObject instanceof VideoObject || src.isMotionImage())
                    && src.getTrimStart() < src.getTrimEnd()) {
                imageObject.setTrim(MiscUtils.s2ms(src.getTrimStart()),
                        MiscUtils.s2ms(src.getTrimEnd()));
            }
            // The object's own range starts at zero; the position on the project timeline is set
            // on the group further down.
            imageObject.setTimelineRange(0, MiscUtils.s2ms(src.getDuration()));
        

        FilterFactory.applyAnimation(false, src, imageObject,
                true, rectleft);



        FilterFactory.attachImage(src, imageObject);
        imageObject.setBlendEnabled(src.isBlendEnabled());
        imageObject
                .setPremultiplied(src.getBlendSrcFactor() == MediaObject.BlendFactorType.BLEND_GL_ONE);
        imageObject.setBlendParameters(src.getBlendParameters());

        // The bound ratio is the editor frame's, e.g. 1280 / 720 gives about 1.78.
        src.bindImageObjectInternal(imageObject, rectleft.width() / (float) rectleft.height());

        imageObject.setEnabled(true);
        imageObject.setLayer(0);

        // Only video objects take audio settings. An unmuted one has its blend mode set to 2 over
        // the first assignment, then gets the mixer state, volume and fades, and is added to the
        // list passed in. A muted one is kept off that list.
        if (src.isHasAudio()) {
            if (imageObject instanceof VideoObject) {
                VideoObject videoObject = (VideoObject) imageObject;
                videoObject.setBlendMode(src.isIndependentMixFactor() ? 2 : 0);
                
                videoObject.setReversed(src.isAudioMute());
                if (!src.isAudioMute()) {
                    videoObject.setBlendMode(2);
                    FilterFactory.attachAudioState(videoObject, src, audioMixer);
                    videoObject.setVolume(src.getMixFactor());
                    videoObject.setAudioFade(
                            MiscUtils.s2ms(src.getAudioFadeIn()),
                            MiscUtils.s2ms(src.getAudioFadeOut()));
                    testVideoObjects.add(videoObject);
                }
            }
        }

        List<AnimationGroup> animationGroupList = src.getAnimGroupList();
        boolean haveAnimation = animationGroupList != null
                && animationGroupList.size() > 0;
        MGroup mGroup;

        // Only the first animation group is used, in linear mode. Whether the object is video or
        // image, and whether the group's first animation object is shown by RectF, picks one of
        // four FilterFactory builders. Each builder fills visualArray2, and the group is built
        // from visualArray2 rather than from imageObject directly.
        if (haveAnimation) {

            PermutationMode mode = PermutationMode.LINEAR_MODE;
            AnimationGroup animationGroup = animationGroupList.get(0);

            ArrayList<VisualM> visualArray2 = new ArrayList<VisualM>();
            ArrayList<VideoObject> videoListTemp2 = new ArrayList<VideoObject>();
            List<AnimationObject> animationObjects = animationGroup.getAnimationObjectList();

            Rect rectLeftClone = new Rect(rectleft);

            if (imageObject instanceof VideoObject) {
                if (!animationObjects.get(0).isShowByRectF()) {
                    FilterFactory.addVideoAnimation(false, visualArray2, videoListTemp2, mode,
                            src, animationGroup, 0, 0, 0, true, 0,
                            rectLeftClone);
                } else {
                    FilterFactory.addVideoRectAnimation(false, visualArray2, videoListTemp2, mode, src, animationGroup, 0,0,0, true, 0, rectLeftClone);
                }
            } else {
                if (!animationObjects.get(0).isShowByRectF()) {
                    FilterFactory.addImageAnimation(false, visualArray2, mode, src,
                            animationGroup, 0, 0, true, 0, 0, rectLeftClone);
                } else{
                    FilterFactory.addImageRectAnimation(false, visualArray2, mode, src, animationGroup, 0, 0, true, 0, 0, rectLeftClone);
                }

            }

            mGroup = new MGroup(visualArray2);
        } else {
            mGroup = new MGroup();
            mGroup.setEnabled(true);
            mGroup.setAspectRatio(editorSize.width / (float)editorSize.height);
            mGroup.addVisual(imageObject);

        }

        // With no animation of either kind, the plain group carries the timeline range itself. A
        // simple animation is then applied to its first visual, over the group's length, only when
        // the group starts after zero.
        if (!haveAnimation && !src.hasScreenAnimation()) {
            mGroup.setTimelineRange(MiscUtils.s2ms(src.getTimelineFrom()),
                    MiscUtils.s2ms(src.getTimelineTo()));

            if (src.hasSimpleAnimation() && mGroup.getTimelineStart() > 0) {
                AnimationUtils2.applySimpleAnimation(src, mGroup.getVisual(0), true,
                        mGroup.getTimelineEnd() - mGroup.getTimelineStart());
            }

            src.getInternalObj().setGroup(mGroup);

            return mGroup;
        } else {
            // Otherwise the timeline range goes on a new outer group. Any screen animation is
            // applied to the inner group using the outer group's length; e.g. timeline 2 to 5
            // gives a length of s2ms(5) minus s2ms(2).
            MGroup group = new MGroup();
            group.setTimelineRange(MiscUtils.s2ms(src.getTimelineFrom()),
                    MiscUtils.s2ms(src.getTimelineTo()));


            if (src.hasScreenAnimation()) {
                AnimationUtils2.applyScreenAnimation(src, mGroup, true,
                        group.getTimelineEnd() - group.getTimelineStart());
            }

            group.addVisual(mGroup);

            src.getInternalObj().setGroup(group);
            return group;
        }
    }

    /**
     * Only unlinks groups from the media's internal objects and empties the visual list. The
     * groups are neither released nor removed from the view here.
     */
    private void clear(boolean removeMedia) {
        for (MediaObject mediaObject : media) {
            mediaObject.getInternalObj().setGroup(null);
        }
        this.visualList.clear();

        if (removeMedia) {
            this.media.clear();
        }
    }
}
