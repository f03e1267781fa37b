/*
 * Builds the editor's timeline of visual models from a list of scenes, and adds audio objects for
 * animated video along the way. buildVisuals walks the scenes in order. The first scene's leading
 * AE fragment can set the start offset, and each end time that buildScene returns becomes the next
 * scene's start, so scenes play back to back. buildScene sizes the scene rectangle, runs
 * buildMedia for each media object and wraps the results, with a background image, in one MGroup.
 * buildMedia picks a plain, time-effect, alpha-group or per-animation-group path through
 * FilterFactory. After all scenes, the first time effect in the global effect list is applied
 * across the finished list.
 */
package com.alvaza.utils.aefragment;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AEFragmentItem;
import com.alvaza.models.internal.AudioFilterState;
import com.alvaza.models.internal.EffectItem;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance is tied to one build: buildVisuals changes the scenes (scene rect, group) and media
 * (timeline seconds) it visits, and appends to the audioObjects list it was given.
 */
public class BuildHelper {


    private Context context;
    private List<VideoObject> videoObjects;
    private AudioFilterState audioFilterState;
    private List<Scene> scenes;
    private List<EffectItem> effects;
    private List<AudioObject> audioObjects;
    /**
     * Only isUseZeroStart is read; it decides whether the first AE fragment counts by its duration
     * or by its end time.
     */
    private AeFragmentLoader options;
    /**
     * Cap on the build in ms; 0 turns the cap off.
     */
    private int limitMs;
    private final String tag = "BuildHelper";
    /**
     * Every scene rectangle starts at this size before fixRect may shrink it.
     */
    private EnhanceVideoEditor.EditorSize canvasSize;
    // 视频当前最终宽高比
    private float aspectRatio;
    /**
     * Reaches fixClipRect as true only when aspectRatio is not -1.
     */
    private boolean keepAspect;
    public final static int MIN_GAP_MS = MiscUtils.s2ms(0.05f);

    /**
     * The lists are stored as references, so audio tracks appended to audioObjects during
     * buildVisuals are visible to the caller afterwards; the scenes, video objects and audio
     * filter state come from the BuildSource.
     */
    public BuildHelper(Context context,
                       EnhanceVideoEditor.EditorSize canvasSize, float aspectRatio,
                       boolean keepAspect, int limitMs,
                       List<AudioObject> audioObjects, AeFragmentLoader options, List<EffectItem> effects,
                       BuildSource data) {
        this.context = context;
        this.canvasSize = canvasSize;
        this.aspectRatio = aspectRatio;
        this.limitMs = limitMs;
        this.videoObjects = data.getVideoObjects();
        this.audioFilterState = data.getAudioFilterState();
        this.scenes = data.getScenes();
        this.audioObjects = audioObjects;
        this.keepAspect = keepAspect;
        this.options = options;
        this.effects = effects;
    }


    /**
     * Returns the top-level visuals in scene order, one MGroup per scene that produced output.
     * isGif is passed down, and when it is set, scenes do not register their group with their
     * extension scene. Time effects are handled at two levels: per media inside buildMedia, and
     * once here across the whole list.
     */
    public List<VisualM> buildVisuals(boolean isGif) {
        List<VisualM> list = new ArrayList<>();
        int itemCount = scenes.size();
        int totalVideoTime = 0, timelineTo = 0, videoDuration = 0;
        for (int i = 0; i < itemCount; i++) {
            Scene sceneObject = scenes.get(i);
            // totalVideoTime only grows in the first-scene branch below, so the cap is measured
            // against that leading offset, not against the accumulated scene ends.
            if (limitMs != 0 && limitMs <= totalVideoTime)
                break;
            List<MediaObject> mediaObjs = sceneObject.getAllMedia();
            // The first scene is special because its first AE fragment sets where the timeline
            // begins.
            if (i == 0) {
                // A first scene with no media only sets the offset and builds no visuals; e.g.
                // with useZeroStart a fragment of duration 2 gives timelineTo and videoDuration of
                // s2ms(2), and the loop moves on.
                if (mediaObjs == null || mediaObjs.size() == 0) {
                    List<AEFragmentItem> aeItems = sceneObject.getAllAEFragmentList();
                    if (aeItems != null && aeItems.size() > 0) {
                        AEFragmentItem item = aeItems.get(0);
                        if (options.isUseZeroStart()) {
                            timelineTo = MiscUtils.s2ms(item.getDuration());
                        } else {
                            timelineTo = MiscUtils.s2ms(item.getEndTime());
                        }
                        totalVideoTime += timelineTo;
                        videoDuration = timelineTo;
                    }
                    continue;
                } else {
                    // With media present the fragment still sets the start offset for the scene
                    // group, but totalVideoTime is left unchanged.
                    List<AEFragmentItem> aeItems = sceneObject.getAllAEFragmentList();
                    if (aeItems != null && aeItems.size() > 0) {
                        AEFragmentItem item = aeItems.get(0);
                        if (item != null) {
                            if (options.isUseZeroStart()) {
                                videoDuration = MiscUtils.s2ms(item.getDuration());
                            } else {
                                videoDuration = MiscUtils.s2ms(item.getEndTime());
                            }
                            timelineTo = videoDuration;
                        }
                    }
                }
            } else if (mediaObjs == null || mediaObjs.size() == 0) {
                continue;
            }
            // The returned scene end becomes the next scene's start, e.g. a scene starting at 3000
            // that lasts 4000 returns 7000.
            videoDuration = buildScene(sceneObject, totalVideoTime, isGif, videoDuration, timelineTo, list);
        }
        // Only the first time effect found is applied; the break stops any later ones in the list.
        for (EffectItem o : this.effects) {
            EffectType type = o.getType();
            // Time effects are recognised by enum position, so every EffectType declared from SLOW
            // through REVERSE inclusive counts as one; reordering the enum changes this test.
            if (type.ordinal() >= EffectType.SLOW.ordinal() && type.ordinal() <= EffectType.REVERSE.ordinal()) {
                TimeEffectParser.parse(null, 0.0f, o, list, o.getConfig());
                break;
            }
        }
        return list;
    }

    /**
     * Narrows rect in place to match copyRatio when it differs from the build's aspect ratio.
     */
    private  void fixRect(float copyRatio, Rect rect) {
        // A tolerance of 0.001 avoids reshaping for ratios that differ only by float rounding.
        if (Math.abs(copyRatio - aspectRatio) <= 0.001) return;
        MiscUtils.fixClipRect(copyRatio, canvasSize.width, canvasSize.height, rect, keepAspect && aspectRatio != -1.0f);
    }

    /**
     * Returns the scene's end time on the global timeline: videoDuration (the scene start) plus
     * the scene's content length, or videoDuration unchanged when nothing was built.
     */
    public int buildScene(
            Scene item, int totalVideoTime, boolean isGif,
            int videoDuration, int timelineTo, List<VisualM> list) {

        PermutationMode inTransitionFilterId = item.getPermutationMode();

        // Only COMBINATION_MODE scenes get their rectangle adjusted to the scene's own aspect
        // ratio; other modes use the full canvas.
        Rect sceneRect = new Rect(0, 0, canvasSize.width, canvasSize.height);
        if (inTransitionFilterId == PermutationMode.COMBINATION_MODE) {
            float disAspectRatio = item.getDisAspectRatio();
            fixRect(disAspectRatio, sceneRect);
        }
        //动画背景的底板宽高
        item.getExtScene().setSceneRect(sceneRect);
        // models collects plain and time-effect visuals; mediaObjectGroupList collects the
        // per-media MGroups made on the alpha path. Their names are swapped inside buildMedia,
        // where this list arrives as mediaObjectGroupList and the other as filters.
        List<VisualM> models = new ArrayList<>();
        List<MediaObject> mList = item.getAllMedia();
        int size = mList.size();
        List<VisualM> mediaObjectGroupList = new ArrayList<>();
        // If any media in the scene has screen or simple animation, every media in the scene goes
        // through the alpha-group path, unless it carries effects.
        boolean containsAnimHasAlpha = sceneHasAnimation(item);
        int targetDuration = 0;

        for (int j = 0; j < size; j++) {
            MediaObject mediaObject = mList.get(j);
            // The scene length is the longest media duration, not the sum, even in linear mode,
            // because each call starts from a lastDuration of 0.
            targetDuration = Math.max(targetDuration, buildMedia(mediaObject, totalVideoTime, containsAnimHasAlpha, inTransitionFilterId, 0, isGif, sceneRect, mediaObjectGroupList, 0, models, videoDuration, list));
        }
        int sceneEnd;
        // Plain visuals take precedence; when models is non-empty, any groups from the alpha path
        // are not added to this scene's output.
        if (models.size() > 0) {
            // Set when more than one model was built, counted before the background image is
            // prepended.
            boolean singleGroup = models.size() > 1;
            // The background covers 0 to targetDuration, relative to the scene, and may be null,
            // in which case the group has no background.
            ImageObject imageObject = item.getExtScene().createBGColorImageObject(isGif, 0, targetDuration, sceneRect, inTransitionFilterId, videoObjects, audioFilterState);
            if (imageObject != null) {
                models.add(0, imageObject);
            }
            MGroup group = new MGroup(models);
            group.setMultiple(singleGroup);
            // The group spans the global range from the scene start, e.g. start 3000 and
            // targetDuration 4000 give 3000 to 7000.
            sceneEnd = videoDuration + targetDuration;
            group.setTimelineRange(videoDuration, sceneEnd);
            if (!isGif)
                item.getExtScene().setMGroup(containsAnimHasAlpha, group);
            list.add(group);


        } else if (mediaObjectGroupList.size() > 0) {
            ImageObject imageObject1 = item.getExtScene().createBGColorImageObject(isGif, 0, targetDuration, sceneRect,
                    inTransitionFilterId, videoObjects, audioFilterState);
            if (imageObject1 != null) {
                mediaObjectGroupList.add(0, imageObject1);
            }
            MGroup m = new MGroup(mediaObjectGroupList);
            // The length here comes from the latest group end, background image included, rather
            // than from targetDuration.
            sceneEnd = maxEnd(mediaObjectGroupList) + videoDuration;
            m.setTimelineRange(videoDuration, sceneEnd);

            if (!isGif)
                item.getExtScene().setMGroup(containsAnimHasAlpha, m);
            list.add(m);

        } else {
            // Nothing was produced, so the scene consumes no time and the next scene starts at the
            // same point.
            Log.e(tag, "doScene: >> " + models.size());
            sceneEnd = videoDuration;
        }
        inTransitionFilterId = PermutationMode.COMBINATION_MODE;
        return sceneEnd;
    }

    /**
     * Builds one media object's visuals and returns its duration in ms, the value buildScene takes
     * the maximum of. Arguments arrive reordered: filters is the scene's group list,
     * mediaObjectGroupList is the scene's models list, and list is the top-level output.
     * lastDuration is the offset within the scene, 0 from buildScene.
     */
    private int buildMedia(MediaObject mediaObject, int totalVideoTime, boolean containsAnimHasAlpha, PermutationMode inTransitionFilterId, int i, boolean isGif, Rect sceneRect, List<VisualM> filters, int lastDuration, List<VisualM> mediaObjectGroupList, int videoDuration, List<VisualM> list) {
        List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
        // Media without animation groups counts as normal media.
        boolean isNormalMedia = !(animationGroupList != null && animationGroupList.size() != 0);
        // 多个动画组时按分组方式设置时间线
        boolean multiAnimGroup;
        // Multiple animation groups force grouped timing; otherwise grouping follows the
        // scene-wide alpha flag, fixed here before effects can clear that flag below.
        if (!isNormalMedia && animationGroupList.size() > 1) {
            multiAnimGroup = true;
        } else {
            multiAnimGroup = containsAnimHasAlpha;
        }
        List<EffectInfo> videoEffectInfoList = mediaObject.getEffectInfos();
        List<VisualM> effectVisualList = null;
        boolean videoContainsEffect = false;
        // Any effect list turns the media into normal media. Only time effects (SLOW through
        // REVERSE) route output to effectVisualList, and the scan stops at the first one.
        if (null != videoEffectInfoList && videoEffectInfoList.size() > 0) {
            effectVisualList = new ArrayList<>();
            final int eSize = videoEffectInfoList.size();
            EffectInfo effectInfo;
            for (int j = 0; j < eSize; j++) {
                effectInfo = videoEffectInfoList.get(j);
                EffectType tmpType = effectInfo.getEffectType();
                if (tmpType != null) {
                    if (tmpType.ordinal() >= EffectType.SLOW.ordinal() && tmpType.ordinal() <= EffectType.REVERSE.ordinal()) {
                        videoContainsEffect = true;
                        break;
                    }
                }
            }
            // 有特效时按普通媒体处理
            isNormalMedia = true;
            // With the flag cleared, addGroup builds nothing for this media, and its output goes
            // to the scene's models list.
            containsAnimHasAlpha = false;
        }
        int newDuration = 0;
        // Defaults to the media's start; only linear mode moves it to the end, so in combination
        // mode the media's recorded timeline has zero length.
        int timelineTo = totalVideoTime;
        // ----- 图像对象处理
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            if (isNormalMedia) {
                // Alpha path: visuals go to a private list that addGroup wraps in their own
                // MGroup.
                if (containsAnimHasAlpha) {
                    List<VisualM> alphaVisualList = new ArrayList<>();
                    newDuration = FilterFactory.addImage(context, alphaVisualList,
                            inTransitionFilterId, mediaObject, totalVideoTime,
                            limitMs, i, true, isGif,
                            sceneRect, lastDuration);
                    // In linear mode lastDuration becomes the media's end inside the scene, e.g. 0
                    // + 2500 = 2500, which addGroup uses as the group end.
                    if (inTransitionFilterId == PermutationMode.LINEAR_MODE) {
                        lastDuration += newDuration;
                        timelineTo = totalVideoTime + newDuration;
                    }
                    // containsAnimHasAlpha is true on this path, so the group always goes to
                    // filters, the scene's group list.
                    addGroup(multiAnimGroup, containsAnimHasAlpha, containsAnimHasAlpha ? filters : list, alphaVisualList, timelineTo, lastDuration, mediaObject, inTransitionFilterId, newDuration);
                } else {
                    // Time-effect media build into effectVisualList, which is merged into the
                    // scene models after the time effects are parsed at the end.
                    if (videoContainsEffect) {
                        newDuration =
                                FilterFactory.addImage(context, effectVisualList, inTransitionFilterId,
                                        mediaObject, totalVideoTime, limitMs, i, false, isGif, sceneRect,
                                        lastDuration);
                        // for image simple effect;
                        if (mediaObject.hasSimpleAnimation() && effectVisualList.size() > 0) {
                            // The simple animation goes on the last visual added, the one
                            // FilterFactory just appended for this media.
                            applyAnimation(mediaObject, effectVisualList.get(effectVisualList.size() - 1));
                        }
                    } else {
                        newDuration = FilterFactory.addImage(context, mediaObjectGroupList,
                                inTransitionFilterId, mediaObject, totalVideoTime,
                                limitMs, i, false, isGif,
                                sceneRect, lastDuration);
                        if (mediaObject.hasSimpleAnimation() && mediaObjectGroupList.size() > 0) {
                            applyAnimation(mediaObject, mediaObjectGroupList.get(mediaObjectGroupList.size() - 1));
                        }
                    }
                    if (inTransitionFilterId == PermutationMode.LINEAR_MODE) {
                        timelineTo = totalVideoTime + newDuration;
                    }
                }
            } else {
                // Each valid animation group is built separately, and the media lasts as long as
                // its longest group.
                int sizeG = animationGroupList.size();
                List<VisualM> tmpModelArr = new ArrayList<>();
                AnimationGroup animationGroup;
                for (int j = 0; j < sizeG; j++) {
                    animationGroup = animationGroupList.get(j);
                    if (!animationGroup.isValid()) {
                        continue;
                    }
                    // The first animation object decides whether the whole group is drawn by
                    // rectangle or by the regular animation variant.
                    boolean render = ((AnimationObject) animationGroup.getAnimationObjectList().get(0)).isShowByRectF();
                    int duration;
                    if (render) {
                        duration = FilterFactory.addImageRectAnimation(isGif, containsAnimHasAlpha ? tmpModelArr : mediaObjectGroupList,
                                inTransitionFilterId, mediaObject, animationGroup, limitMs, i, containsAnimHasAlpha,
                                totalVideoTime, lastDuration,
                                sceneRect);
                    } else {
                        duration = FilterFactory.addImageAnimation(isGif, containsAnimHasAlpha ? tmpModelArr : mediaObjectGroupList,
                                inTransitionFilterId, mediaObject, animationGroup, limitMs, i, containsAnimHasAlpha,
                                totalVideoTime, lastDuration, sceneRect);
                    }
                    newDuration = Math.max(newDuration, duration);
                }
                // Running offset and end time use the longest group, e.g. groups of 1500 and 3000
                // move both by 3000.
                if (inTransitionFilterId == PermutationMode.LINEAR_MODE) {
                    lastDuration += newDuration;
                    timelineTo = totalVideoTime + newDuration;
                }

                //需要的这获得newDuration,所以放在这
                addGroup(multiAnimGroup, containsAnimHasAlpha, filters, tmpModelArr, timelineTo, lastDuration, mediaObject, inTransitionFilterId, newDuration);
            }
        } else {
            //-----视频 音频对象处理
            if (isNormalMedia) {
                if (containsAnimHasAlpha) {
                    List<VisualM> alphaVisualList = new ArrayList<>();
                    // Same alpha handling as for images, with the video objects and audio filter
                    // state passed along for the video's own track.
                    newDuration = FilterFactory.addVideo(context, alphaVisualList,
                            videoObjects, inTransitionFilterId, mediaObject, totalVideoTime,
                            limitMs, i, true, isGif,
                            lastDuration, sceneRect, audioFilterState);
                    if (inTransitionFilterId == PermutationMode.LINEAR_MODE) {
                        lastDuration += newDuration;
                    }
                    // On this path multiAnimGroup is always true, so addGroup takes its grouped
                    // branch, which reads lastDuration and newDuration but not the offset passed
                    // here.
                    addGroup(multiAnimGroup, containsAnimHasAlpha, containsAnimHasAlpha ? filters : list, alphaVisualList, totalVideoTime, lastDuration, mediaObject, inTransitionFilterId, newDuration);

                } else {
                    if (videoContainsEffect) {
                        newDuration =
                                FilterFactory.addVideo(context, effectVisualList, videoObjects,
                                        inTransitionFilterId, mediaObject, totalVideoTime, limitMs, i, false, isGif,
                                        lastDuration, sceneRect, audioFilterState);

                        // for image simple effect;
                        if (mediaObject.hasSimpleAnimation() && effectVisualList.size() > 0) {
                            applyAnimation(mediaObject, effectVisualList.get(effectVisualList.size() - 1));
                        }

                    } else {
                        newDuration =
                                FilterFactory.addVideo(context, mediaObjectGroupList, videoObjects,
                                        inTransitionFilterId, mediaObject, totalVideoTime, limitMs, i, false, isGif,
                                        lastDuration, sceneRect, audioFilterState);
                        // for image simple effect;
                        if (mediaObject.hasSimpleAnimation() && mediaObjectGroupList.size() > 0) {
                            applyAnimation(mediaObject, mediaObjectGroupList.get(mediaObjectGroupList.size() - 1));
                        }
                    }
                }
                if (inTransitionFilterId == PermutationMode.LINEAR_MODE) {
                    timelineTo = totalVideoTime + newDuration;
                }

            } else {
                int sizeG = animationGroupList.size();
                List<VisualM> tmpModelArr = new ArrayList<>();
                AnimationGroup animationGroup;
                int valid = 0;

                // Read once; a muted media gets no separate audio object from this branch.
                boolean mute = mediaObject.isAudioMute();
                for (int j = 0; j < sizeG; j++) {
                    animationGroup = animationGroupList.get(j);
                    if (!animationGroup.isValid()) {
                        continue;
                    }
                    boolean render = ((AnimationObject) animationGroup.getAnimationObjectList().get(0)).isShowByRectF();
                    int duration;
                    if (!render) {
                        duration = FilterFactory.addVideoAnimation(isGif, containsAnimHasAlpha ? tmpModelArr : mediaObjectGroupList,
                                videoObjects, inTransitionFilterId, mediaObject,
                                animationGroup, totalVideoTime, limitMs, i, containsAnimHasAlpha, lastDuration,
                                sceneRect);
                    } else {
                        duration = FilterFactory.addVideoRectAnimation(isGif, containsAnimHasAlpha ? tmpModelArr : mediaObjectGroupList,
                                videoObjects, inTransitionFilterId, mediaObject, animationGroup,
                                totalVideoTime, limitMs, i, containsAnimHasAlpha, lastDuration,
                                sceneRect);
                    }
                    // Invalid groups are skipped, so valid stays 0 when none remain.
                    valid = Math.max(valid, duration);


                }
                newDuration = valid;


                if (!mute) {//音频处理
                    // The media path is opened again as audio; anything other than an AudioObject
                    // is ignored.
                    M audio = EnhanceVideoEditor.createMedia(null, mediaObject.getMediaPath(), true);
                    if (audio instanceof AudioObject) {
                        AudioObject audioObject = (AudioObject) audio;
                        audioObject.setTrimRange(MiscUtils.s2ms(mediaObject.getTrimStart()),
                                MiscUtils.s2ms(mediaObject.getTrimEnd()));
                        // An explicit media timeline is placed relative to the scene start
                        // videoDuration, e.g. 3000 + s2ms(from) to 3000 + s2ms(to).
                        if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                            audioObject.setTimelineRange(videoDuration
                                            + MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                                    videoDuration
                                            + MiscUtils.s2ms(mediaObject.getTimelineTo()));
                        } else {
                            // Otherwise the audio runs from the media's offset in the scene for
                            // its built duration; lastDuration is still the value from before this
                            // media was added.
                            audioObject.setTimelineRange(lastDuration + videoDuration,
                                    lastDuration + videoDuration + newDuration);
                        }
                        // Audio is kept when its range is non-empty, or when it is the zero range
                        // at 0; other empty or reversed ranges are dropped.
                        if (audioObject.getTimelineStart() < audioObject.getTimelineEnd() || (audioObject.getTimelineEnd() == audioObject.getTimelineStart() && audioObject.getTimelineStart() == 0)) {
                            FilterFactory.applyAudioFilter(audioObject, mediaObject, audioFilterState);
                            audioObject.setMixFactor(mediaObject.getMixFactor());
                            audioObject.setSpeed(mediaObject.getSpeed());
                            // The volume is set after the filter, mix factor and speed are
                            // applied.
                            audioObject.setVolume(100, 100);

                            // Appended to the list handed to the constructor, which is how the
                            // audio leaves this class.
                            audioObjects.add(audioObject);
                        }
                    }

                }

                if (inTransitionFilterId == PermutationMode.LINEAR_MODE) {
                    lastDuration += newDuration;
                    timelineTo = totalVideoTime + newDuration;
                }

                //需要的这获得newDuration,所以放在这
                addGroup(multiAnimGroup, containsAnimHasAlpha, filters, tmpModelArr, timelineTo, lastDuration, mediaObject, inTransitionFilterId, newDuration);
            }
        }
        // Records the media's global start and end on its internal object, converted with ms2s;
        // e.g. linear mode, start 0 and duration 2500 give 0 to ms2s(2500).
        mediaObject.getInternalObj().setTimelineSeconds(MiscUtils.ms2s(totalVideoTime), MiscUtils.ms2s(timelineTo));

        //在滤镜的基础上，再次处理时间滤镜
        if (videoContainsEffect) {

            // Time effects are read here from the internal object's effect items, not from the
            // EffectInfo list scanned above.
            final List<EffectItem> mVideoEffectInfoList = mediaObject.getInternalObj().getEffects();

            if (mVideoEffectInfoList != null) {

                int mSize = mVideoEffectInfoList.size();

                if (mSize > 0) {
                    // The scene rectangle's width over height, e.g. 1280 by 720 gives about 1.78.
                    float ratio = sceneRect.width() / (sceneRect.height() + 0f);
                    // The parameter i is reused as the loop counter; it is not read again after
                    // this loop.
                    for (i = 0; i < mSize; i++) {
                        EffectItem info = mVideoEffectInfoList.get(i);
                        EffectType type = info.getType();

                        if (type.ordinal() >= EffectType.SLOW.ordinal() && type.ordinal() <= EffectType.REVERSE.ordinal()) {
                            TimeEffectParser.parse(mediaObject, ratio, info, effectVisualList, info.getConfig());
                        }
                    }
                }
            }
            // Whether or not any effects were parsed, the media's visuals end up in the scene
            // models list.
            mediaObjectGroupList.addAll(effectVisualList);
        }


        // A duration of 0 still counts toward the scene's maximum and shortens nothing.
        return newDuration;
    }

    /**
     * Wraps one media's alpha-path visuals in an MGroup and appends it to list. Callers pass
     * multiAnimGroup as isNormalMedia, their running scene offset as newDuration, the media's
     * built length as duration and an end time as totalVideoTime.
     */
    private void addGroup(boolean isNormalMedia, boolean containsAnimHasAlpha, List<VisualM> list, List<VisualM> tmpModelArr, int totalVideoTime, int newDuration, MediaObject mediaObject, PermutationMode inTransitionFilterId, int duration) {
        // Without the alpha flag nothing is built, so media on the plain path never get their own
        // group.
        if (containsAnimHasAlpha) {
            // An empty visual list is logged and skipped, so the media contributes no group.
            if (null == tmpModelArr || tmpModelArr.size() <= 0) {
                com.alvaza.base.lib.utils.LogUtil.e(tag, "onMediaGroupImp:  list：" + tmpModelArr);
                return;
            }

            // A positive line duration replaces the built length, e.g. 1.5 gives s2ms(1.5).
            float lineDuration = mediaObject.getLineDuration();
            if (lineDuration > 0f) {
                duration = MiscUtils.s2ms(lineDuration);
            }
            MGroup group = new MGroup(tmpModelArr);
            // Only video with more than one visual is flagged as multiple.
            group.setMultiple(mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && tmpModelArr.size() > 1);

            if (isNormalMedia) {
                // Grouped timing in combination mode uses the media's own timeline when it is a
                // valid range, else 0 to duration, both relative to the scene.
                if (inTransitionFilterId == PermutationMode.COMBINATION_MODE) {
                    if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                        group.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                                MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    } else {
                        group.setTimelineRange(0, duration);
                    }
                } else {
                    if (lineDuration > 0) {
                        group.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                                MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    } else {
                        // Linear grouped timing ends at the running offset, e.g. offset 2500 and
                        // duration 2500 give 0 to 2500.
                        group.setTimelineRange(newDuration - duration, newDuration);

                    }
                }
            } else {
                if (inTransitionFilterId == PermutationMode.COMBINATION_MODE) {
                    if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                        group.setTimelineRange(totalVideoTime
                                        + MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                                totalVideoTime
                                        + MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    } else {
                        group.setTimelineRange(totalVideoTime, totalVideoTime + duration);
                    }
                } else {
                    if (lineDuration > 0) {
                        group.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                                MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    } else {
                        group.setTimelineRange(totalVideoTime - duration, totalVideoTime);

                    }
                }
            }
            // Simple animation is applied to the whole group, using the group's final length.
            if (mediaObject.hasSimpleAnimation()) {
                applyAnimation(mediaObject, group);
            }
            list.add(group);
        }
    }

    /**
     * The animation is given the visual's current timeline length, so it has to be called after
     * its range is set.
     */
    private void applyAnimation(MediaObject mediaObject, VisualM group) {
        AnimationUtils2.applySimpleAnimation(mediaObject, group, group.getTimelineEnd() - group.getTimelineStart());
    }

    /**
     * True as soon as any media has screen animation, or has animation groups together with simple
     * animation; with no media it is false.
     */
    private boolean sceneHasAnimation(Scene item) {
        List<MediaObject> mList = item.getAllMedia();
        int size = mList.size();
        MediaObject mediaObject;
        for (int i = 0; i < size; i++) {
            mediaObject = mList.get(i);
            List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
            if (mediaObject.hasScreenAnimation()) {
                return true;
            }
            if (null != animationGroupList && animationGroupList.size() > 0 &&
                    mediaObject.hasSimpleAnimation()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Latest timeline end among the visuals; an empty list gives 0, and the result is never below
     * 0.
     */
    private int maxEnd(List<VisualM> listM) {
        final int size = listM.size();
        int max = 0;
        VisualM model;
        for (int i = 0; i < size; i++) {
            model = listM.get(i);
            max = Math.max(max, model.getTimelineEnd());
        }
        return max;
    }
}
