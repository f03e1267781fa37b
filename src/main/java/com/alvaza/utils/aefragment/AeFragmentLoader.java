/*
 * Builds render inputs for AE fragment items from the chosen MV template and the user's scenes.
 * loadMV picks the template and parses its AE file asynchronously, reporting the result through
 * LoadCallback. prepare then handles each item in turn: it flattens all scene media and turns
 * layers whose media need processing into clip groups with their own timelines and audio. It also
 * records layer and background sources and installs an ImageDelegate on the item's drawable, which
 * resolves image assets to groups, decoded bitmaps or files in the resource directory. While ready
 * is set, that delegate returns no images; release clears it.
 */
package com.alvaza.utils.aefragment;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import c.b.a.AEDrawable;
import c.b.a.ImageDelegate;

import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AEFragmentItem;
import com.alvaza.models.internal.AELayer;
import com.alvaza.models.internal.SceneItem;
import com.alvaza.models.mv.MVTemplate;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * AE 片段数据管理，处理 AE 片段渲染、时间轴处理、图层监听等
 *
 */
public class AeFragmentLoader {
    private String TAG = "ApplyLottieHandler";
    /**
     * When true, fetchImage returns null for every asset, the all-scene play range is forced to 1,
     * and first-scene media take their timelines from the layers; release resets it to false.
     */
    private boolean ready = false;

    //是否从 0 开始计算片段时间线
    private boolean useZeroStart = false;
    /**
     * Replaced on each prepareItem call with the media of every scene, in scene order then media
     * order; findMediaForRef pairs position i with refIds position i.
     */
    private List<MediaObject> mediaObjects;
    /**
     * Distinct non-empty layer ref ids in first-seen layer order, cleared and refilled for each
     * item.
     */
    private List<String> refIds = new ArrayList<>();

    /**
     * Size limit passed to every LayerBitmapLoader.load call in the delegate; prepare replaces it.
     */
    private int imageSizeLimit = AlvaZa.getAEImageSizeLimit();

    private int getImageSizeLimit() {
        return imageSizeLimit;
    }

    //合成参数对象
    private MVTemplate currentMV;
    /**
     * Set by loadMV; null is treated as having no scenes.
     */
    private List<Scene> scenes;

    /**
     * Receives the parsed scene item, or null when the asynchronous load failed.
     */
    public interface LoadCallback {
        void onLoaded(SceneItem sceneItem);
    }

    /**
     * Falls back to 30 when no template has been chosen.
     */
    public int getFrameRate() {
        MVTemplate mv = this.currentMV;
        return mv != null ? mv.getFrameRate() : 30;
    }

    // 返回 false 表示已开始异步加载
    public boolean loadMV(Context context, int index, List<Scene> scenes, LoadCallback callback) {
        // Template and scenes are stored even when nothing is loaded. True is returned without
        // invoking the callback when there is no template, the path is empty or missing, the
        // callback is null, or the loader throws InvalidArgumentException.
        currentMV = AlvaZa.getCurrentMV(index);
        this.scenes = scenes;
        String mvPath = currentMV != null ? currentMV.getAePath() : null;
        if (TextUtils.isEmpty(mvPath) || callback == null || !FileUtils.isExist(mvPath)) {
            return true;
        }
        try {
            AEFragmentUtils.load(mvPath, new AEFragmentUtils.AEFragmentListener() {
                @Override
                public void onLoadComplete(AEFragmentInfo aeFragmentInfo) {
                    callback.onLoaded((SceneItem) aeFragmentInfo);
                }

                @Override
                public void onLoadFailed(int errorCode, String msg) {
                    // A failed load reaches the caller as a null item; the error code and message
                    // are dropped.
                    callback.onLoaded(null);
                }
            });
            return false;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Takes the name of each layer with this ref up to its first dot, for example "img_1.png"
     * becomes "img_1". It returns the first non-empty template resource path that contains that
     * name as a substring, or null if none does or the template has no resource paths.
     */
    private String findPathForRef(String refId, List<AELayer> layers) {
        for (AELayer layerInfo : layers) {
            if (layerInfo.getRefId().equals(refId)) {
                if (currentMV != null && currentMV.getResourcePaths() != null) {
                    String name = layerInfo.getName().indexOf(".") >= 0
                            ? layerInfo.getName().substring(0, layerInfo.getName().indexOf(".")) : layerInfo.getName();
                    for (String path : currentMV.getResourcePaths()) {
                        if (!TextUtils.isEmpty(path)) {
                            if (path.contains(name)) {
                                return path;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public void prepare(Context context, List<AEFragmentItem> items, int imgSize, boolean changed) {
        // With changed set, imgSize becomes the bitmap limit; otherwise the global AE limit is
        // restored. Each item's info receives imgSize either way, after that item is prepared.
        imageSizeLimit = changed ? imgSize : AlvaZa.getAEImageSizeLimit();
        items.forEach((item) -> {
            prepareItem(context, item, changed);
            item.getInfo().imageSizeLimit = imgSize;
        });
    }

    public void startItems(List<AEFragmentItem> items) {
        items.forEach((item) -> {
            if (item != null) {
                item.start();
            }
        });

    }

    /**
     * Releases every non-null item, then clears ready so the delegates can resolve images again.
     */
    public void release(List<AEFragmentItem> items) {
        items.forEach((item) -> {
            if (item != null)
                item.release();
        });
        ready = false;
    }

    public void setStartFlags(List<AEFragmentItem> items) {
        items.forEach((item) -> {
            // Only an item whose start time is exactly 0 is marked to start at zero.
            if (item != null)
                item.setStartAtZero(item.getStartTime() == 0);
        });
    }

    /**
     * 是否从 0 开始计算片段时间线
     *
     */
    public boolean isUseZeroStart() {
        return useZeroStart;
    }

    /**
     * 设置是否从 0 开始计算片段时间线
     *
     */
    public void setUseZeroStart(boolean useZeroStart) {
        this.useZeroStart = useZeroStart;
    }

    private boolean hasNoFilter(MediaObject mediaObject) {
        // True for a null or empty filter list, or for a single filter whose id is 0.
        return mediaObject.getFilterList() == null ||
                mediaObject.getFilterList().size() <= 0 ||
                mediaObject.getFilterList().size() == 1
                        && mediaObject.getFilterList().get(0)
                        .getId() == 0;
    }

    private boolean needsProcessing(MediaObject item) {
        // Videos, media with a real filter and motion images need a clip group; a plain unfiltered
        // still image reaches the drawable only as a bitmap source.
        return item.getMediaType() == MediaType.MEDIA_VIDEO_TYPE ||
                !hasNoFilter(item) ||
                (item.isMotionImage() && item.getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
    }

    private void addClipGroup(AEFragmentItem item, AELayer layerInfo, MediaObject image) {
        // Camera media bind straight to the layer. Any other media builds one group tagged with
        // the layer ref id, which is the key fetchImage matches against asset ids. The group gets
        // one video or image object per timeline entry.
        if (image instanceof CameraMedia) {
            ((CameraMedia) image).bindLayer(item, layerInfo);
        } else {
            MGroup group = new MGroup();
            List<AEFragmentInfo.TimeLine> timeLines = layerInfo.getTimeLines();
            float layerStart = layerInfo.getStartTime();
            group.setTag(layerInfo.getRefId());
            // More than one timeline entry marks the group as combined and multiple; otherwise it
            // is single.
            if (timeLines.size() > 1) {
                group.setCombined(true);
                group.setMultiple(true);
            } else {
                group.setMultiple(false);
                group.setSingle(true);
            }

            if (useZeroStart) {
                // With zero start, the group runs from 0 to the shorter of the media trim end and
                // the item play duration; for example, trim end 4 and play duration 3 give 0 to 3
                // seconds before s2ms conversion.
                group.setTimelineRange(MiscUtils.s2ms(0f), MiscUtils.s2ms(Math.min(image.getTrimEnd(), item.getPlayDuration())));
            } else {
                group.setTimelineRange(MiscUtils.s2ms(layerStart), MiscUtils.s2ms(layerInfo.getEndTime()));
            }

            for (AEFragmentInfo.TimeLine timeLine : timeLines) {
                ImageObject geometry;
                if (image.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    geometry = new VideoObject(image.getMediaPath(), MiscUtils.s2ms(image.getIntrinsicDuration()),
                            image.getWidthInternal(), image
                            .getHeightInternal(), false);
                    ((VideoObject) geometry).setForceSWDecoder(AlvaZa.isForceSWDecoder());
                    geometry.setPrepared(true);
                } else {
                    geometry = new ImageObject(image.getMediaPath(), MiscUtils.s2ms(image.getIntrinsicDuration()),
                            image.getWidthInternal(),
                            image.getHeightInternal());
                }
                // Trim is used only when start is below end; for example, trimStart = trimEnd = 0
                // falls back to the whole intrinsic duration.
                if (image.getTrimStart() < image.getTrimEnd()) {
                    geometry.setTrim(MiscUtils.s2ms(image.getTrimStart()),
                            MiscUtils.s2ms(image.getTrimEnd()));
                } else {
                    geometry.setTrim(0, MiscUtils.s2ms(image.getIntrinsicDuration()));
                }

                // For example, internal angle 0 and show angle 90 give 270.
                geometry.setAngle(image.getAngleInternal() + 360 - image.getShowAngle());// 保证角度为正数
                FilterFactory.applyFilters(geometry, image);
                geometry.setFlipType(0);
                // An explicit crop rect is truncated to ints. Without one, fixClipRect derives a
                // rect from the layer aspect ratio and the media size. The same rect is passed for
                // both arguments.
                if (image.getClipRectF() != null && !image.getClipRectF().isEmpty()) {
                    Rect rect = new Rect((int) image.getClipRectF().left, (int) image.getClipRectF().top,
                            (int) image.getClipRectF().right, (int) image.getClipRectF().bottom);
                    geometry.setClipRects(rect, rect);
                } else {
                    Rect rect = new Rect();
                    MiscUtils.fixClipRect(layerInfo.getAspectRatio(), image.getWidth(), image.getHeight(), rect);
                    geometry.setClipRects(rect, rect);
                }
                float timeLineStart = timeLine.getStartTime();
                float timeLineEnd = timeLine.getEndTime();
                // Timeline entries become relative to the layer start; for example, a layer
                // starting at 2 with an entry from 3 to 5 places the object at 1 to 3 within the
                // group.
                geometry.setTimelineRange(MiscUtils.s2ms(timeLineStart - layerStart), MiscUtils.s2ms(timeLineEnd - layerStart));
                MediaUtils.applyAspectRatio(image, layerInfo.getAspectRatio(), Collections.singletonList(geometry));

                geometry.setPrepared(true);
                // Every video object is marked reversed. Audio is added only when neither the item
                // nor the media is muted and createMedia yields an AudioObject. Its trim starts at
                // the media trim start plus the object's timeline start, and it plays over the
                // object's timeline range.
                if (geometry instanceof VideoObject) {
                    ((VideoObject) geometry).setReversed(true);
                    if (!item.isMuted() && !image.isAudioMute()) {
                        M media = EnhanceVideoEditor.createMedia(null, geometry.getPath(), true);
                        if (media instanceof AudioObject) {
                            ((AudioObject) media).setTrimRange(MiscUtils.s2ms(image.getTrimStart()) + geometry.getTimelineStart(), geometry.getTrimEnd());
                            ((AudioObject) media).setTimelineRange(geometry.getTimelineStart(), geometry.getTimelineEnd());
                            ((AudioObject) media).setType(2);
                            ((AudioObject) media).setMixFactor(image.getMixFactor());
                            item.addAudio((AudioObject) media);
                        }
                    }
                }

                group.addObject(geometry);
            }

            item.addGroup(group);
        }
    }

    private void prepareItem(Context context, AEFragmentItem item, boolean changed) {
        // Item and layer preparation run first, so the layer and background lists read next are
        // the prepared ones.
        item.prepare(context, changed);
        item.getInfo().prepareLayers();
        List<AELayer> layerInfos = item.getInfo().getLayers();
        List<AELayer> overlayLayers = item.getInfo().getBackgroundLayers();
        mediaObjects = new ArrayList<>();
        // Null scenes, null scene entries and null media lists contribute nothing.
        int scenesSize = scenes != null ? scenes.size() : 0;
        for (int i = 0; i < scenesSize; i++) {
            Scene scene = scenes.get(i);
            if (scene == null) {
                continue;
            }
            List<MediaObject> bases = scene.getAllMedia();
            if (bases != null) {
                int basesSize = bases.size();
                for (int y = 0; y < basesSize; y++) {
                    mediaObjects.add(bases.get(y));
                }
            }
        }

        refIds.clear();
        for (int y = 0; y < layerInfos.size(); y++) {
            AELayer layerInfo = layerInfos.get(y);
            if (layerInfo != null) {
                String refId = layerInfo.getRefId();
                if (!TextUtils.isEmpty(refId) && !refIds.contains(refId)) {
                    refIds.add(refId);
                }
            }
        }
        item.clearSources();
        boolean isUseAllScene = item.getInfo().isUseAllScene();
        // Per-layer mode: each layer supplies its own media object, or one built from its file
        // path.
        if (!isUseAllScene) {
            // This first pass only sets hasMediaLayer. It stops at the first media layer whose
            // media needs processing. A layer whose attached media needs no processing is checked
            // again through its path.
            for (AELayer layerInfo : layerInfos) {
                boolean isProcess = false;
                MediaObject mediaObject = layerInfo.getMediaObject();
                if (mediaObject != null && needsProcessing(mediaObject)) {
                    isProcess = true;
                } else if (FileUtils.isExist(layerInfo.getPath())) {
                    try {
                        mediaObject = new MediaObject(layerInfo.getPath());
                        isProcess = needsProcessing(mediaObject);
                    } catch (InvalidArgumentException e) {
                        Log.w(TAG, "prepareAEFragTimeLineInfo: a: " + layerInfo.getPath());
                    }
                }
                if (isProcess && layerInfo.isMediaLayer()) {
                    item.setHasMediaLayer(true);
                    break;
                }
            }

            // Second pass: builds a clip group for every layer whose media needs processing; a
            // path that fails to parse is logged and skipped.
            for (AELayer layerInfo : layerInfos) {
                if (layerInfo != null) {
                    MediaObject mediaObject = layerInfo.getMediaObject();
                    if (mediaObject == null && !TextUtils.isEmpty(layerInfo.getPath())) {
                        try {
                            mediaObject = new MediaObject(layerInfo.getPath());
                        } catch (InvalidArgumentException e) {
                            Log.w(TAG, "prepareAEFragTimeLineInfo: b: " + layerInfo.getPath());
                        }
                    } else {
                        LogUtil.i(TAG, "prepareAEFragTimeLineInfo:  isUseAllScene:" + isUseAllScene + " , no data , refId:" + layerInfo.getRefId());
                    }
                    if (mediaObject != null && needsProcessing(mediaObject)) {
                        addClipGroup(item, layerInfo, mediaObject);
                    }
                }
            }
        } else {
            // All-scene mode: the flattened scene media are paired with layers by index.
            float offset = 1f;
            int mediaObjectsSize = mediaObjects.size();
            if (ready) {
                // Precondition: there are at least as many layers as media in the first scene, or
                // layerInfos.get throws.
                int size = scenes.get(0).getAllMedia().size();
                for (int a = 0; a < size; a++) {
                    AELayer layerInfo = layerInfos.get(a);
                    ((MediaObject) scenes.get(0).getAllMedia().get(a)).setTimelineRange(layerInfo.getStartTime(), layerInfo.getEndTime());
                }
            }
            int layerInfosSize = layerInfos.size();
            // With fewer media than layers, the first unfilled layer's play ratio ends the play
            // range; for example, 3 media, 5 layers and a ratio of 0.6 at layer 3 give a range of
            // 0 to 0.6.
            if (mediaObjectsSize < layerInfosSize) {
                AELayer layerInfo = layerInfos.get(mediaObjectsSize);
                offset = layerInfo.getPlayRatio();
            }
            // A ratio outside the open range from 0 to 1, a set ready flag or a disabled range all
            // fall back to the full range of 1.
            if (offset <= 0 || offset >= 1f || ready || !item.rangeEnabled) {
                offset = 1f;
            }
            // Media or layers past the shorter list are ignored by both passes below.
            int mediaLength = Math.min(mediaObjects.size(), layerInfos.size());
            int y;
            for (y = 0; y < mediaLength; y++) {
                MediaObject imageObject = mediaObjects.get(y);
                if (needsProcessing(imageObject)) {
                    if (layerInfos.get(y).isMediaLayer()) {
                        item.setHasMediaLayer(true);
                        break;
                    }
                }
            }
            for (y = 0; y < mediaLength; y++) {
                MediaObject imageObject = mediaObjects.get(y);
                if (needsProcessing(imageObject)) {
                    addClipGroup(item, layerInfos.get(y), imageObject);
                }
            }
            item.setPlayRange(0f, offset);
        }

        setupFragmentLoader(item);
        addLayers(isUseAllScene, item, overlayLayers, layerInfos);
    }

    /**
     * 在没有MediaObject的情况下也能使用到每个模板中的默认资源。
     */
    private void addLayers(boolean isUseAllScene, AEFragmentItem item, List<AELayer> overlayLayers, List<AELayer> layerInfos) {
        // Background sources span the whole item, from 0 to this duration.
        float duration = item.getInfo().getDuration();
        int size = layerInfos.size();
        for (int index = 0; index < size; index++) {
            AELayer layerInfo = layerInfos.get(index);
            float from = layerInfo.getStartTime();
            float to = layerInfo.getEndTime();
            // Source priority is the layer's media, then its path. In all-scene mode it falls back
            // to the scene media matched by ref id, which may be null. In per-layer mode a layer
            // with neither gets no source.
            if (layerInfo.getMediaObject() != null) {
                item.getLayerSources().add(new LayerSource(from, to, layerInfo.getRefId(), layerInfo.getMediaObject(), layerInfo));
            } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                item.getLayerSources().add(new LayerSource(from, to, layerInfo.getRefId(), layerInfo.getPath(), layerInfo));
            } else if (isUseAllScene) {
                MediaObject mediaObject = findMediaForRef(layerInfo.getRefId(), layerInfos);
                item.getLayerSources().add(new LayerSource(from, to, layerInfo.getRefId(), mediaObject, layerInfo));
            }
        }

        // Sorted by start time ascending; Collections.sort is stable, so equal starts keep layer
        // order and the earliest layer wins in lookups by ref id.
        Collections.sort(item.getLayerSources(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByStart((LayerSource) o1, (LayerSource) o2);
            }

            private int compareByStart(LayerSource te, LayerSource t1) {
                return Float.compare(te.getStartTime(), t1.getStartTime());
            }
        });

        if (overlayLayers != null && overlayLayers.size() > 0) {
            for (int q = 0; q < overlayLayers.size(); q++) {
                AELayer layerInfo = overlayLayers.get(q);
                MediaObject mediaObject = layerInfo.getMediaObject();
                if (mediaObject != null) {
                    item.getBackgroundSources().add(new LayerSource(0, duration, layerInfo.getRefId(), mediaObject, layerInfo));
                } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                    item.getBackgroundSources().add(new LayerSource(0, duration, layerInfo.getRefId(), layerInfo.getPath(), layerInfo));
                } else {
                    // A background layer with neither media nor path falls back to a template
                    // resource path; if none matches, the layer is skipped.
                    String path = findPathForRef(layerInfo.getRefId(), overlayLayers);
                    if (!TextUtils.isEmpty(path)) {
                        item.getBackgroundSources().add(new LayerSource(0, duration, layerInfo.getRefId(), path, layerInfo));
                    }
                }
            }
        }
        // Called only after both source lists are filled and sorted.
        item.onSourcesReady();
    }

    /**
     * Finds the ref's position among the first min(media, refIds) ids and returns the media at
     * that position. For example, refIds [a, b, c] with two media and ref c give null.
     */
    private MediaObject findMediaForRef(String refId, List<AELayer> layerInfos) {
        MediaObject result = null;
        int mediaObjectsSize = mediaObjects.size();
        int refIdsSize = refIds.size();
        int min = Math.min(mediaObjectsSize, refIdsSize);
        int target = -1;
        for (int z = 0; z < min; z++) {
            if (refId.equals(refIds.get(z))) {
                target = z;
                break;
            }
        }
        if (target != -1 && mediaObjects.size() > target) {
            result = mediaObjects.get(target);
        }
        return result;
    }

    private void setupFragmentLoader(AEFragmentItem item) {
        // Each item gets its own delegate, whose failedIds remembers assets whose bitmap came back
        // null until invalidate clears it.
        item.getDrawable().setImageDelegate(new ImageDelegate() {
            private ArrayList<String> failedIds = new ArrayList<>();

            @Override
            public void invalidate() {
                failedIds.clear();
            }

            @Override
            public Image fetchImage(c.b.a.ImageAsset param) {
                // Returning early for failed file names keeps a broken asset from being decoded
                // again on every frame.
                if (ready || failedIds.contains(param.getFileName())) {
                    return null;
                }

                // Resolution order: a layer source with media gives the matching group, or else a
                // bitmap from that media. Failing that, a layer source path gives the group, or
                // else a bitmap from the path. Otherwise the resource directory is searched.
                MediaObject mediaObject = findMediaObject(item.getLayerSources(), param.getId());
                Image result = null;
                if (mediaObject != null) {
                    for (MGroup group : item.getGroups()) {
                        Object groupKey = group.getTag();
                        if (groupKey == null) {
                            continue;
                        }
                        if (groupKey.equals(param.getId())) {
                            result = AEDrawable.GroupImage.create(group, findLayerInfo(param));
                            break;
                        }
                    }
                    if (result == null) {
                        result = AEDrawable.BitmapImage.create(LayerBitmapLoader.load(mediaObject, param, getImageSizeLimit()), findLayerInfo(param));
                    }
                } else {
                    String path = findPath(item.getLayerSources(), param.getId());
                    if (!TextUtils.isEmpty(path)) {
                        // This loop does not stop at a match, so the last group with a matching
                        // tag is used.
                        for (MGroup group : item.getGroups()) {
                            Object groupKey = group.getTag();
                            if (groupKey == null) {
                                continue;
                            }
                            if (groupKey.equals(param.getId())) {
                                result = AEDrawable.GroupImage.create(group, item.getInfo().getLayerInfo(param.getId()));
                            }
                        }
                        if (result == null) {
                            result = AEDrawable.BitmapImage.create(LayerBitmapLoader.load(path, param, getImageSizeLimit()), findLayerInfo(param));
                        }
                    } else
                        result = loadFromDir(param);
                }
                // Only bitmap results are checked; a null bitmap records the file name as failed
                // and yields null.
                if (result instanceof AEDrawable.BitmapImage) {
                    if (((AEDrawable.BitmapImage) result).getBitmap() == null) {
                        failedIds.add(param.getFileName());
                        result = null;
                    }
                }
                return result;
            }

            @Override
            public Image fetchBackgroundImage(c.b.a.ImageAsset param) {
                Image result = null;
                String path = findPath(item.getBackgroundSources(), param.getId());
                if (!TextUtils.isEmpty(path)) {
                    result = AEDrawable.BitmapImage.create(BitmapExFactory.decodeFile(path), findLayerInfo(param));
                } else
                    result = loadFromDir(param);
                return result;
            }

            private AEDrawable.BitmapImage loadFromDir(c.b.a.ImageAsset param) {
                AEDrawable.BitmapImage result = null;
                String folder = item.getConfig().getResourceDir();
                // Only absolute directories are searched. The file name is param.getDirName() followed by
                // param.getFileName(). Any exception yields null.
                if (!TextUtils.isEmpty(folder) && folder.startsWith("/")) {
                    try {
                        String fileName = param.getDirName() + param.getFileName();
                        File path = new File(folder, fileName);
                        if (FileUtils.isExist(path.getAbsolutePath())) {
                            result = AEDrawable.BitmapImage.create(LayerBitmapLoader.load(path.getAbsolutePath(), param, getImageSizeLimit()), findLayerInfo(param));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            private AELayer findLayerInfo(c.b.a.ImageAsset param) {
                return item.getInfo().getLayerInfo(param.getId());
            }

            // Returns the media of the first source with this ref id, or null; sorting by start
            // makes that the earliest layer.
            private MediaObject findMediaObject(List<LayerSource> outputs, String name) {
                MediaObject result = null;
                for (LayerSource output : outputs) {
                    if (output.getRefId().equals(name)) {
                        result = output.getMediaObject();
                        break;
                    }
                }
                return result;
            }

            // Same lookup as findMediaObject, returning the first matching source path, or null.
            private String findPath(List<LayerSource> outputs, String name) {
                String result = null;
                for (LayerSource output : outputs) {
                    if (output.getRefId().equals(name)) {
                        result = output.getPath();
                        break;
                    }
                }
                return result;
            }
        });
    }
}
