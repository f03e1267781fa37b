/*
 * Collects scenes, music, subtitles, captions, effects, watermarks, dewatermark regions,
 * picture-in-picture and background media, AE fragments and custom drawings, and turns them into
 * ordered layers for a VirtualVideoView preview or for an EnhanceVideoEditor used for export or
 * snapshots. The add and set methods mostly record objects in lists and maps; build(), export()
 * and the snapshot path may first load an MV through AeFragmentLoader, then buildPreview or
 * buildEditor resolve the output Size with getMediaObjectOutSize and push visuals, audio, effects,
 * subtitles and watermarks into the target in a fixed order. After a preview build, the update and
 * delete methods patch single layers into the live view, using findVisual and findPreviewVisual to
 * choose the layer a new one is inserted next to. An instance that has built a preview refuses to
 * export, a second export is refused while an export editor exists, and reset() recycles built
 * objects and clears the recorded state.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.EditorSink;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.Media2;
import com.alvaza.internal.editor.modal.SubtitleItem;
import com.alvaza.internal.editor.modal.TextureItem;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.WatermarkEx;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AEFragmentItem;
import com.alvaza.models.internal.AudioFilterState;
import com.alvaza.models.internal.DewatermarkBinding;
import com.alvaza.models.internal.EffectItem;
import com.alvaza.models.internal.SceneItem;
import com.alvaza.models.internal.TimedDrawable;
import com.alvaza.models.mv.MVTemplate;
import com.alvaza.models.mv.MVTemplateRegistry;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.aefragment.AeFragmentLoader;
import com.alvaza.utils.aefragment.BuildHelper;
import com.alvaza.utils.aefragment.BuildSource;
import com.alvaza.utils.aefragment.CanvasDrawer;
import com.alvaza.utils.aefragment.CaptionConverter;
import com.alvaza.utils.aefragment.FilterFactory;
import com.alvaza.utils.aefragment.ListUtils;
import com.alvaza.utils.aefragment.MediaUtils;
import com.alvaza.utils.aefragment.MediaVisualBuilder;
import com.alvaza.utils.aefragment.SceneEditor;
import com.alvaza.utils.aefragment.SingleMediaResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频/音频 </br> 视频片段合成器，可对媒体片段进行编辑，制作出视频
 * <p>
 * <b>相关方法集合 {@link com.alvaza.models.Scene}</b>
 */

@SuppressWarnings("unused")
public final class VirtualVideo implements VisualFilterInterface {

    private static final String TAG = "AlvaZa(VirtualVideo)";
    /**
     * 字幕静态显示最小间隔
     */
    public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2.0f;
    public static final int RESULT_EDITOR_NO_MEDIA = -9;
    /**
     * 导出取消
     */
    public static int WHAT_EXPORT_CANCEL = -8;
    public static int INFO_WHAT_GET_VIDEO_HIGHTLIGHTS = 201;
    /**
     * Never assigned in this class, so it holds the int default 0; exportWithEditor treats an
     * editor return below it as a failure, and the file-copy export path reports it on completion.
     */
    public static int RESULT_SUCCESS;
    public static int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;
    /**
     * 无效操作
     */
    public static final int WHAT_INVALID_OPERATION = -2;
    /**
     * 无效参数
     */
    public static final int WHAT_INVALID_PARAM = -4;
    public static final int WHAT_CORE_API_CALL_FAILED = -7;
    /**
     * Shares the value -9 with RESULT_EDITOR_NO_MEDIA, so a code compared against either name
     * matches the same result.
     */
    public static final int WHAT_EDITOR_NO_MEDIA = RESULT_EDITOR_NO_MEDIA;
    /**
     * Reported through view.notifyError by build() and through ExportListener.onExportEnd by
     * export() when AlvaZa.isInitialized() returns false.
     */
    public static final int WHAT_EDITOR_NO_INITIALIZED = -10;
    public static final int WHAT_CODE_BUILD_FAILED = -11;
    /**
     * exportWithEditor reports this code when MediaUtils.isKnownResult rejects the editor's
     * result; the raw editor code is then passed as the listener's second argument.
     */
    public static final int WHAT_CODE_CORE_INTERNAL = -101;
    /**
     * Same value as RESULT_APPVERIFY_ERROR, which export reports when AlvaZaAuth.enableEditorBase
     * returns non-zero or when AlvaZaAuth.exportEnable turns false during or after an export.
     */
    public static final int WHAT_CODE_AUTH_FAILED = -401;
    /**
     * app 认证失败;
     */
    public static final int RESULT_APPVERIFY_ERROR = -401;
    /**
     * The RESULT_CORE_ERROR codes from -257 to -281 describe encoder, decoder, image, video, file
     * and disk failures; an export result is passed to the listener unchanged only when
     * MediaUtils.isKnownResult accepts it.
     */
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    public static final int INFO_WHAT_RESTART_WHILE_AUTO_REPEAT = 202;
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 0x02;
    public static final int INFO_WHAT_PLAYBACK_FPS = 0x03;
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 0x04;
    public static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
    /**
     * 磁盘中可用空间不足</p>
     */
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;


    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }

    /**
     * AE fragments in insertion order, filled by addAEFragment, by MV loads (with init true) and
     * by copyAeFragments from scene fragments; buildCustomDrawLayer draws them, and
     * releaseAeFragments frees and clears them in reset.
     */
    private final List<AEFragmentItem> aeFragments;
    /**
     * SubtitleItem layers currently built for the preview or editor: rebuilt from subtitleLites
     * and captions at each build, patched by the update and delete methods, and used by findVisual
     * as an insertion anchor.
     */
    private final List<SubtitleItem> subtitleItems;
    /**
     * Mosaic and blur dewatermark layers produced by bindMosaicOrBlur; collectDewatermarkVisuals
     * refills it at each build and unbindDewatermark removes single entries.
     */
    private final List<BlendVisualM> blendVisuals;
    /**
     * Holds the scenes, mix factors, audio filter state and filter configs; the PIP, watermark and
     * end-media tracks and the preview view all receive this same instance.
     */
    private final BuildSource buildSource;
    private final MediaVisualBuilder pipTrack;
    private final MediaVisualBuilder watermarkTrack;
    private final List<MediaObject> backgroundMedia;
    /**
     * Loads MV information asynchronously through loadMV and prepares, starts and releases AE
     * fragments; its zero-start flag changes how buildCustomDrawLayer measures fragment end times.
     */
    private final AeFragmentLoader previewController;
    private final CaptionConverter captionConverter;
    /**
     * Mirrors the changingScene argument of the last buildVisuals call: buildEditor passes true
     * and buildPreview false, and when it is true reset skips cleaning the image objects bound to
     * scene media.
     */
    private boolean skipSceneResources = false;
    /**
     * The BuildHelper created by the most recent buildVisuals call; it is replaced on every build.
     */
    public BuildHelper helper;
    /**
     * Set at the end of buildPreview and cleared by reset; export throws IllegalArgumentException
     * while it is true, so one instance cannot both back a playback view and export.
     */
    private boolean usedForPlayback;
    /**
     * Passed to MVTemplate.createMediaList in buildEffects to decide whether the MV's own music is
     * produced.
     */
    private boolean removeMvMusicFlag;
    /**
     * 当前mvid
     */
    private int mvId;
    /**
     * Media created from the MV template by buildEffects, reassigned on every build; used as an
     * insertion anchor, for original mix factor changes on its AudioObjects, and for filter
     * application when MV filters are enabled. mvId 0 means no registered MV and the template is
     * filled from blendEffects instead.
     */
    private List<Media2> mvObjects;
    /**
     * The single canvas layer that draws custom draw objects and AE fragments; created by
     * buildCustomDrawLayer only when at least one of them exists, recycled and nulled in reset.
     */
    private CustomDrawM customDrawLayer;
    /**
     * Custom draw objects in insertion order; their media groups and audio are pulled into the
     * build, and their drawing happens inside customDrawLayer.
     */
    @Deprecated
    private List<CustomDrawObject> customDraws;
    /**
     * Chooses layer order: when true, MV, dewatermark and mask-subtitle layers (buildEffects) are
     * added before the subtitle items, when false after them; findVisual also branches on it.
     * Defaults to true and reset restores that.
     */
    private boolean titlingAndSpEffectOuter;
    /**
     * Background-music AudioObjects filled by VirtualAudio.addMusic; setMusicMixFactor changes
     * their mix factor.
     */
    private List<AudioObject> bgmAudioObjects;
    /**
     * Music AudioObjects filled by VirtualAudio.addMusic and also by AE fragment and custom draw
     * audio during a build; setOriginalMixFactor and setMusicFilter act on these.
     */
    private List<AudioObject> musicAudioObjects;
    private List<Music> musics;
    private List<Watermark> watermarks;
    /**
     * Groups effects added through addEffect(EffectType, ...) by type, so clearEffect(EffectType)
     * can find them in rangeEffects and timelineEffects.
     */
    private Map<EffectType, List<EffectItem>> effectsByType;
    /**
     * Groups effects added through addEffect(EffectInfo) by EffectInfo.getKey(), so
     * clearEffect(EffectInfo) can remove every effect added with the same key.
     */
    private Map<Integer, List<EffectItem>> effectsByKey;
    /**
     * Effect records applied over a range: those from addEffect(EffectType, ...) and EffectInfo
     * with apply range 0; converted into animationEffects at build time and by updateEffects.
     */
    private List<EffectItem> rangeEffects;
    /**
     * Built AnimationEffects for rangeEffects; they are added to the view or editor after the
     * picture-in-picture layers.
     */
    private List<AnimationEffects> animationEffects;
    /**
     * Effect records from EffectInfo with apply range 1; converted into timelineAnimationEffects
     * at build time.
     */
    private List<EffectItem> timelineEffects;
    private List<AnimationEffects> timelineAnimationEffects;
    /**
     * AnimationEffects created for dewatermark objects of type watermark, bound back to their
     * DewatermarkObject so unbindDewatermark can remove them.
     */
    private List<AnimationEffects> dewatermarkAnimationEffects;
    /**
     * 当前有作用的字幕实例
     */
    private List<CaptionLiteObject> subtitleLites;
    /**
     * Subtitles with isAppliedByMask true; buildEffects turns them into blend visuals through
     * collectMaskSubtitleVisuals instead of subtitle items.
     */
    private List<CaptionLiteObject> maskSubtitleLites;
    private List<CaptionObject> captions;
    private List<DewatermarkObject> dewatermarks;
    /**
     * mv
     */
    private List<BlendEffectObject> blendEffects;
    /**
     * 截图用编辑器
     */
    private EnhanceVideoEditor previewEditor;
    /**
     * Non-null from the start of an export until releaseExportEditor runs; export refuses a new
     * export while it exists, and cancelExport acts on it.
     */
    private EnhanceVideoEditor exportEditor;
    /**
     * Stored by build(); scene editing, picture-in-picture changes, setWatermark(WatermarkEx)
     * replacement and the view-less subtitle overloads all depend on it.
     */
    private VirtualVideoView view;
    private Watermark watermark;
    private Trailer trailer;
    /**
     * Output size recomputed by each build; the width is first set to the size limit with height 0
     * so max() yields that limit, then getMediaObjectOutSize replaces both values.
     */
    private Size outputSize = new Size(0, 0);
    private float previewAspectRatio = 0;
    private boolean mvFilterEnabled;
    /**
     * Texture layers collected from scenes after buildVisuals; added to the preview and recycled
     * in reset.
     */
    private List<TextureItem> textureItems = new ArrayList<>();
    private List<VisualFilterConfig> filterConfigs;
    private WatermarkBuilder watermarkBuilder;
    private WatermarkEx watermarkEx;
    private List<VisualM> visualItems;
    /**
     * Media recycled and cleared in reset and cleared at the start of buildVisuals.
     */
    private List<Media2> visualObjects = new ArrayList<>();
    /**
     * Visuals returned by buildVisuals, accumulated for collectResourceItems; buildVisuals clears
     * it before building.
     */
    private List<VisualM> builtVisualItems = new ArrayList<>();
    /**
     * Created lazily by setEndMedia; only buildEditor uses it, so end media appears in exports and
     * snapshots but not in the preview.
     */
    private MediaVisualBuilder endMediaTrack;
    /**
     * Export length limit in milliseconds given to BuildHelper and SingleMediaResolver; 0 until
     * setExportDuration is called.
     */
    private int exportDurationMs = 0;
    /**
     * Created at the end of buildPreview and nulled in reset; addScene, removeScene and
     * updateScene return false while it is null.
     */
    private SceneEditor sceneEditor;
    /**
     * Incremented for each non-null EffectInfo passed to addEffect, whether or not the effect is
     * recorded.
     */
    int effectCount = 0;
    /**
     * Set by applyFilterConfigs and passed to SingleMediaResolver when deciding the export path.
     */
    private boolean multiFilter = true;
    /**
     * Monitor on which prepareSnapshotEditor waits until the MV load callback signals completion.
     */
    private final Object waitLock = new Object();
    /**
     * -1 until doExport stores the requested aspect ratio; reset restores -1 and BuildHelper
     * receives the current value.
     */
    private float exportAspectRatio = -1f;
    private boolean hwEncoderEnabled = true;

    /**
     * 创建
     */
    public VirtualVideo() {
        // Only logs when the SDK is not initialized; build, export and the snapshot editor check
        // again and report or throw at that point.
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa(VirtualVideo)", "AlvaZa  not be initialized....");
        }
        // Created before the tracks because each MediaVisualBuilder is constructed with this
        // BuildSource.
        buildSource = new BuildSource(this);
        pipTrack = new MediaVisualBuilder(buildSource);
        watermarkTrack = new MediaVisualBuilder(buildSource);
        customDraws = new ArrayList<>();
        aeFragments = new ArrayList<>();
        mvId = 0;
        removeMvMusicFlag = false;
        titlingAndSpEffectOuter = true;
        bgmAudioObjects = new ArrayList<>();
        musicAudioObjects = new ArrayList<>();
        musics = new ArrayList<>();
        watermarks = new ArrayList<>();
        effectsByType = new HashMap<>();
        effectsByKey = new HashMap<>();
        rangeEffects = new ArrayList<>();
        animationEffects = new ArrayList<>();
        timelineEffects = new ArrayList<>();
        timelineAnimationEffects = new ArrayList<>();
        dewatermarkAnimationEffects = new ArrayList<>();
        subtitleLites = new ArrayList<>();
        maskSubtitleLites = new ArrayList<>();
        captions = new ArrayList<>();
        dewatermarks = new ArrayList<>();
        filterConfigs = new ArrayList<>();
        subtitleItems = new ArrayList<>();
        blendVisuals = new ArrayList<>();
        captionConverter = new CaptionConverter();
        backgroundMedia = new ArrayList<>();
        previewController = new AeFragmentLoader();
        blendEffects = new ArrayList<>();
    }

    /**
     * 添加一个AE片段
     *
     * @param aeFragment AE片段
     */
    public VirtualVideo addAEFragment(AEFragmentInfo aeFragment) {
        // Starts at 0 with init false, so a fragment that uses all scenes clears mvId and replaces
        // any selected MV.
        return addAeFragmentInternal(aeFragment, 0, false);
    }

    /**
     * 添加背景媒体对象
     *
     * @param layer 媒体对象
     */
    public synchronized VirtualVideo addBackgroundMedia(MediaObject layer) {
        backgroundMedia.add(layer);
        return this;
    }

    /**
     * 添加一条新的字幕对象.
     *
     * @param caption 字幕实例.
     * @see #deleteCaption(VirtualVideoView, CaptionObject)
     * @see #updateCaption(VirtualVideoView, CaptionObject)
     */
    public VirtualVideo addCaption(CaptionObject caption) {
        captions.add(caption);
        return this;
    }

    /**
     * 添加自定义绘制特效(对象引用方式).
     *
     * @param draw 自定义绘制对象实例
     */
    public void addCustomDraw(final CustomDrawObject draw) {
        if (draw == null) {
            return;
        }
        // Clears the object's canvas binding before it joins the list; a null draw is ignored.
        draw.bindCanvasObjectInternal(null, null);
        customDraws.add(draw);
    }

    /**
     * 添加去水印对象
     *
     * @param dw 去水印对象
     */
    public VirtualVideo addDewatermark(DewatermarkObject dw) {
        dewatermarks.add(dw);
        return this;
    }


    /**
     * 基于时间轴特效
     */
    public VirtualVideo addEffect(EffectType type, float startTime, float duration,
                                  Object... args) throws InvalidArgumentException {
        // A null type is silently ignored and nothing is recorded.
        if (type != null) {
            // Effects added through this overload always go into rangeEffects, never into
            // timelineEffects.
            EffectItem item = new EffectItem(null, -1, type, startTime, duration,
                    args);
            rangeEffects.add(item);
            List<EffectItem> items;
            // Groups the item under its type for clearEffect(EffectType); the null check covers a
            // type mapped to a null list, which then records the item only in rangeEffects.
            if (effectsByType.containsKey(type)) {
                items = effectsByType.get(type);
            } else {
                items = new ArrayList<>();
            }
            if (items != null) {
                items.add(item);
                effectsByType.put(type, items);
            }
        }
        return this;
    }

    /**
     * 添加MV特效
     *
     * @param effect MV特效
     */
    public void addMVEffect(BlendEffectObject effect) {
        // Only used while mvId is 0; setMV and reset clear this list.
        blendEffects.add(effect);
    }

    /**
     * 添加音乐
     *
     * @param path      音频路径
     * @param audioFrom 音频截取时间区间,开始位置
     * @param audioTo   音频截取时间区间,结束位置
     * @param mixFactor 混合因子
     * @return 音乐实例
     * @throws InvalidArgumentException
     */
    public Music addMusic(String path, final float audioFrom, final float audioTo,
                          int mixFactor) throws InvalidArgumentException {
        return addMusic(path, audioFrom, audioTo, mixFactor,
                MusicFilterType.MUSIC_FILTER_NORMAL);
    }

    /**
     * 添加音乐
     *
     * @param path       音频路径
     * @param audioFrom  音频截取时间区间,开始位置
     * @param audioTo    音频截取时间区间,结束位置
     * @param mixFactor  混合因子
     * @param filterType 音乐滤镜
     * @return {@link Music}
     * @throws InvalidArgumentException
     */
    public Music addMusic(String path, final float audioFrom, final float audioTo,
                          int mixFactor, MusicFilterType filterType) throws InvalidArgumentException {
        // audioFrom and audioTo become the source range while the timeline range stays 0 to 0,
        // with speed 1, EQ strength 0 and pitch off.
        return createMusicInternal(path, audioFrom, audioTo, 0, 0, mixFactor, 1.0f, filterType, 0.0f, false);
    }

    /**
     * 添加画中画媒体对象
     *
     * @param pip 媒体对象
     * @see #updatePIPMediaObject(MediaObject)
     * @see #deletePIPMediaObject(MediaObject)
     */
    public synchronized VirtualVideo addPIPMediaObject(MediaObject pip) {
        // Only recorded in the track; it is built into layers at the next build, while
        // updatePIPMediaObject inserts into a live view.
        pipTrack.addMedia(pip);
        return this;
    }

    /**
     * 添加一个片段</br>片段进入合成列表尾部.
     */
    public synchronized VirtualVideo addScene(Scene scene) {
        // The scene joins the end of the BuildSource list; after a preview build, addScene(Scene,
        // int) edits the live view instead.
        buildSource.addScene(scene);
        return this;
    }

    /**
     * 添加一条新的字幕对象（文字对象）.
     *
     * @param produce 字幕实例.
     * @see #deleteSubtitleObject(VirtualVideoView, CaptionLiteObject)
     * @see #updateSubtitleObject(VirtualVideoView, CaptionLiteObject)
     */
    public VirtualVideo addSubtitle(CaptionLiteObject produce) {
        if (!assertionsOff && produce == null) {
            throw new AssertionError();
        }
        // Subtitles without a path are logged and dropped; the rest go to maskSubtitleLites or
        // subtitleLites according to isAppliedByMask.
        if (!TextUtils.isEmpty(produce.getPath())) {
            if (produce.isAppliedByMask()) {
                maskSubtitleLites.add(produce);
            } else {
                subtitleLites.add(produce);
            }
        } else {
            LogUtil.w(TAG, "Add subtitle failed,path not exists.");
        }
        return this;
    }

    /**
     * 异步获取预览时适合预览的尺寸
     *
     * @param view     预览控件
     * @param callBack 回调接口
     */
    public void asyncGetPreviewSize(final VirtualVideoView view,
                                    final PreviewSizeCallBack callBack)
            throws InvalidArgumentException {
        // Requires a view, a callback and at least one scene, otherwise InvalidArgumentException
        // is thrown.
        if (view == null || callBack == null || buildSource.getScenes().size() == 0) {
            throw new InvalidArgumentException("asyncGetPreviewSize, param is null");
        }

        // With an MV set, the code treats a true return from loadMV as no pending callback and
        // computes the size at once with no MV aspect ratio; a false return leaves the size to the
        // callback, which uses the MV's aspect ratio.
        if (mvId != 0) {
            if (previewController.loadMV(
                    view.getContext(), mvId, buildSource.getScenes(),
                    new AeFragmentLoader.LoadCallback() {
                        @Override
                        public void onLoaded(SceneItem mvSize) {
                            float aeRado = mvSize != null ? mvSize.getAspectRatio() : 0.0f;
                            Size size = new Size(0, 0);
                            // Height 0 makes max() equal to the view's preview limit, which
                            // getMediaObjectOutSize uses as the long side.
                            size.set(view.getPreviewMaxWH(), 0);
                            // The three-argument overload calls the full version with isVideo and
                            // isLargeVideo false, so only 2-pixel alignment applies.
                            VirtualVideo.getMediaObjectOutSize(buildSource.getScenes(), aeRado,
                                    size);
                            callBack.onPreivewSize(size);
                        }
                    })) {
                Size size = new Size(0, 0);
                size.set(view.getPreviewMaxWH(), 0);
                VirtualVideo.getMediaObjectOutSize(buildSource.getScenes(), 0, size);
                callBack.onPreivewSize(size);
            }

        } else {
            Size size = new Size(0, 0);
            size.set(view.getPreviewMaxWH(), 0);
            VirtualVideo.getMediaObjectOutSize(buildSource.getScenes(), 0, size);
            callBack.onPreivewSize(size);
        }
    }

    /**
     * 开始构建预览,预览播放器内部会自动进行预览参数的计算,
     * see {@link #asyncGetPreviewSize(VirtualVideoView, PreviewSizeCallBack)}
     *
     * @param view 预览实例.
     * @throws InvalidStateException 无效操作异常
     */
    public synchronized void build(final VirtualVideoView view)
            throws InvalidStateException {
        // A null view is ignored without an error.
        if (view == null) {
            return;
        }

        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            view.notifyError(WHAT_EDITOR_NO_INITIALIZED, 0, "AlvaZa  not be initialized");
            return;
        }
        // Stored so later update, delete and scene editing calls can reach the live view.
        this.view = view;
        view.setBuildSource(buildSource);

        // A true return from loadMV leads straight to buildPreview; otherwise the callback sets
        // the frame rate, takes the MV's aspect ratio when one arrives, adds it as an all-scene
        // fragment and then builds.
        if (previewController.loadMV(view.getContext(),
                mvId, buildSource.getScenes(), new AeFragmentLoader.LoadCallback() {
                    @Override
                    public void onLoaded(SceneItem ae) {
                        VirtualVideo.this.view.setPreviewFrameRate(previewController.getFrameRate());
                        if (ae != null) {
                            view.setPreviewAspectRatio(ae.getAspectRatio());
                            ae.setUseAllScene(true);
                            // init true keeps mvId, since addAeFragmentInternal resets mvId only
                            // for fragments added with init false.
                            addAeFragmentInternal(ae, 0, 0, true);
                        }
                        buildPreview(view);
                    }
                })) {
            buildPreview(view);
        }

    }

    /**
     * 取消刚刚开始的导出任务
     *
     * @see #export(Context, String, VideoConfig, ExportListener)
     */
    public VirtualVideo cancelExport() {
        // Only the editor export path is affected; a file-copy export is stopped through the
        // listener's onExporting return value.
        if (exportEditor != null) {
            exportEditor.cancel();
        }
        return this;
    }

    /**
     * 更换滤镜特效.
     *
     * @see VisualFilterConfig
     */
    public boolean changeFilter(int filterId) {
        List<VisualFilterConfig> configs = new ArrayList<>();

        boolean multiEffect = false;
        // Filter id 0 yields false, which applyFilterConfigs stores as multiFilter for a
        // single-config list.
        if (filterId != 0) {
            multiEffect = true;
        }
        configs.add(new VisualFilterConfig(filterId));
        try {
            // Returns false only when applyFilterConfigs throws; the exception is printed, not
            // rethrown.
            applyFilterConfigs(configs, multiEffect);
            return true;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 改变滤镜列表，内部会清除所有已添加的滤镜
     *
     * @param filters 滤镜列表
     */
    @Override
    public void changeFilterList(List<VisualFilterConfig> filters)
            throws InvalidArgumentException {
        // multiFilter ends up true unless the list is null or empty, in which case it becomes
        // false.
        applyFilterConfigs(filters, true);
    }


    /**
     * 清除视频中添加的指定类型的特效
     *
     * @return
     */
    public VirtualVideo clearEffect(EffectType type) {
        // Only the records are removed; AnimationEffects already inserted into a view stay there
        // until updateEffects or clearEffects runs.
        if (effectsByType.containsKey(type)) {
            List<EffectItem> items = effectsByType.get(type);
            if (items != null) {
                for (EffectItem item : items) {
                    rangeEffects.remove(item);
                }
                for (EffectItem item : items) {
                    timelineEffects.remove(item);
                }
                items.clear();
            }
        }
        return this;
    }

    /**
     * 清除视频中添加的特效
     *
     * @param view
     * @return
     */
    public VirtualVideo clearEffects(VirtualVideoView view) {
        return clearEffects(view, false);
    }

    /**
     * 清除视频中添加的背景音乐
     */
    public VirtualVideo clearMusic() {
        // The lists are cleared without changing a built preview; updateMusic pushes the change to
        // a view.
        musicAudioObjects.clear();
        bgmAudioObjects.clear();
        musics.clear();
        return this;
    }

    /**
     * 删除一条字幕实例.
     *
     * @param view  预览实例
     * @param servo 字幕对象
     * @see #updateCaption(VirtualVideoView, CaptionObject)
     */
    public void deleteCaption(final VirtualVideoView view,
                              CaptionObject servo) {
        // Needs both the caption and a view, otherwise nothing is removed.
        if (servo == null || view == null) {
            return;
        }
        if (captions.contains(servo)) {
            captions.remove(servo);
        }
        // Removes the caption's built subtitle items from the view and recycles them through its
        // bound map.
        unbindCaption(view, servo);
    }

    /**
     * 删除一个去水印的实例.
     *
     * @param view 预览view
     * @param dw   去水印实例
     */
    public void deleteDewatermark(final VirtualVideoView view, DewatermarkObject dw) {
        // The view may be null; unbindDewatermark then only recycles the bound object without
        // touching a view.
        if (dw == null) {
            return;
        }
        dewatermarks.remove(dw);
        unbindDewatermark(view, dw);
    }

    /**
     * 把一个画中画对象从合成列表中删除</br>
     *
     * @param pip 画中画实例
     * @see #updatePIPMediaObject(MediaObject)
     * @see #addPIPMediaObject(MediaObject)
     */
    public synchronized VirtualVideo deletePIPMediaObject(MediaObject pip) {
        // Nothing is removed before a preview build stores a view.
        if (pip != null && view != null) {
            pipTrack.removeMedia(pip);
        }
        return this;
    }

    /**
     * 删除一条字幕实例.
     *
     * @param view   预览实例
     * @param servos 字幕对象
     * @see #updateSubtitleObject(VirtualVideoView, CaptionLiteObject)
     */
    public void deleteSubtitleObject(final VirtualVideoView view,
                                     CaptionLiteObject servos) {

        // The view may be null; the record and binding are still dropped.
        if (servos == null) {
            return;
        }
        subtitleLites.remove(servos);
        unbindSubtitle(view, servos);
    }

    /**
     * 将所有片段合成一个视频</br> 由于它是一个异步操作,结果通过监听器返回.
     *
     * @param context    上下文
     * @param outpath    视频输出的路径
     * @param exportConf 导出配置类
     * @param listener   行为监听器，获得合成进度，和返回值.
     */
    public VirtualVideo export(Context context, final String outpath,
                               final VideoConfig exportConf,
                               final ExportListener listener) {
        // An uninitialized SDK is reported through the listener and no editor is created.
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (listener != null) {
                listener.onExportEnd(WHAT_EDITOR_NO_INITIALIZED, 0,
                        "AlvaZa not be initialized");
            }
            return this;
        }
        // A preview build marks the instance for playback; exporting it requires a new
        // VirtualVideo.
        if (usedForPlayback) {
            throw new IllegalArgumentException(
                    "Current object using for playback,Please create new one!");
        }
        // A non-null exportEditor means an export is already running, so the second call reports
        // WHAT_INVALID_OPERATION and returns.
        if (exportEditor == null) {
            exportEditor = new EnhanceVideoEditor();
        } else {
            LogUtil.e(TAG, "Exporting.");
            if (listener != null) {
                listener.onExportEnd(WHAT_INVALID_OPERATION, 0, "Exporting");
            }
            return this;
        }

        exportEditor.reset();
        // A non-zero result from enableEditorBase is reported as RESULT_APPVERIFY_ERROR with the
        // raw result as the second listener argument.
        int result = AlvaZaAuth.enableEditorBase();
        if (result == 0) {
            AlvaZaAuth.checkExport();

            // Same MV pattern as build(): a true return exports at once, otherwise the callback
            // adds the loaded MV as an all-scene fragment before doExport.
            if (previewController.loadMV(context,
                    mvId, buildSource.getScenes(), new AeFragmentLoader.LoadCallback() {
                        @Override
                        public void onLoaded(SceneItem mvSize) {
                            if (mvSize != null) {
                                mvSize.setUseAllScene(true);
                                addAeFragmentInternal(mvSize, 0, 0, true);
                            }
                            doExport(outpath, exportConf, listener);
                        }
                    })) {
                doExport(outpath, exportConf, listener);
            }
        } else {
            LogUtil.e(TAG, "Export auth failed,result:" + result);
            if (listener != null) {
                listener.onExportEnd(RESULT_APPVERIFY_ERROR, result,
                        "AlvaZa auth faild");
            }
        }
        return this;
    }

    /**
     * 获取音频节奏,默认值0.5f
     *
     * @param callback 设置回调
     */
    public void getCadenceTime(VirtualAudio.CadenceTimeCallback callback) {
        // Uses a 0.5-second sampling interval.
        this.getCadenceTime(0.5f, callback);
    }

    /**
     * 获取当前的MVid
     *
     * @return
     */
    public int getCurrentMVId() {
        return mvId;
    }

    /**
     * 获取片段列表的时长
     *
     * @return 时长，单位：秒
     */
    public float getDuration() {
        // Sum computed by ListUtils over the scene list, in seconds; AE fragments and background
        // media are not included.
        return ListUtils.getDuration(buildSource.getScenes());
    }

    /**
     * @hide
     */
    public BuildSource getExtVirtualVideo() {
        return buildSource;
    }

    /**
     * 获取滤镜列表
     *
     * @return
     */
    @Override
    public List<VisualFilterConfig> getFilterList() {
        // Returns the same list instance that applyFilterConfigs clears and refills, not a copy.
        return filterConfigs;
    }

    /**
     * 输出时间点的截图
     *
     * @param context 上下文
     * @param time    截图时间点
     * @param bitmap  截图实例，注意：bitmap的宽度和高度决定了snapshot的宽度和高度.
     * @return true 为截图成功，否为失败.
     */
    public boolean getSnapshot(Context context, float time, Bitmap bitmap) {
        // Calls the overload with a black background; through the chain at 1525 and 1781 the
        // boolean arrives at the final overload in its hwAccelerate position, with withChroma
        // false.
        return getSnapshot(context, time, bitmap, false);

    }

    /**
     * 字幕，特效图层顺序开关
     */
    public boolean isEnableTitlingAndSpEffectOuter() {
        return this.titlingAndSpEffectOuter;
    }

    /**
     * 查询是否开启MV滤镜
     *
     * @return 返回true开启
     */
    public boolean isMVFilterEnabled() {
        return mvFilterEnabled;
    }

    /**
     * 释放当前对象
     */
    public void release() {
        // Identical to reset(); the instance can be reused afterwards.
        reset();
    }

    /**
     * 是否去掉mv音乐
     *
     * @param flag
     */
    public void removeMVMusic(final boolean flag) {
        removeMvMusicFlag = flag;
    }

    /**
     * 移除一个片段
     *
     * @param t
     * @return true 移除成功
     */
    public boolean removeScene(Scene t) {
        // Scene editing works only after build() has stored a view and created the SceneEditor.
        if (view == null || sceneEditor == null) {
            LogUtil.e(TAG, "removeScene while not built: " + view + "," + sceneEditor);
            return false;
        }
        return sceneEditor.removeScene(t, true);
    }

    /**
     * 重置
     */
    public synchronized void reset() {
        // Ratios, flags and mvId return to their constructor values before the built objects are
        // recycled.
        exportAspectRatio = -1f;
        previewAspectRatio = 0;
        usedForPlayback = false;
        removeMvMusicFlag = false;
        mvId = 0;
        blendEffects.clear();
        if (visualItems != null) {
            visualItems.clear();
        }
        // Audio objects are recycled before their lists are cleared, so the same objects are not
        // reused by a later build.
        for (AudioObject od : musicAudioObjects) {
            od.recycle();
        }
        musicAudioObjects.clear();
        for (AudioObject od : bgmAudioObjects) {
            od.recycle();
        }
        bgmAudioObjects.clear();
        for (AnimationEffects ef : animationEffects) {
            ef.recycle();
        }
        animationEffects.clear();
        rangeEffects.clear();
        for (AnimationEffects ef : timelineAnimationEffects) {
            ef.recycle();
        }
        timelineAnimationEffects.clear();
        timelineEffects.clear();
        for (AnimationEffects ef : dewatermarkAnimationEffects) {
            ef.recycle();
        }
        dewatermarkAnimationEffects.clear();

        // Detaches each Music from its AudioObject, which was recycled above.
        for (Music music : musics) {
            music.setAudioObject(null);
        }
        musics.clear();
        // Clears the effect records and group maps, which were already recycled or cleared just
        // above.
        clearEffectCaches();
        for (Media2 media : visualObjects) {
            media.recycle();
        }
        visualObjects.clear();
        // Skipped when the last buildVisuals ran for an editor (changingScene true), leaving the
        // image objects bound to scene media in place.
        if (!skipSceneResources) {
            int size = buildSource.getScenes().size();
            for (int i = 0; i < size; i++) {
                List<MediaObject> mos = buildSource.getScenes().get(i).getAllMedia();
                if (mos != null) {
                    int mCount = mos.size();
                    for (int j = 0; j < mCount; j++) {
                        mos.get(j).cleanBindedImageObjectInternal();
                    }
                }
            }
        }

        // Caption and subtitle objects lose their internal bindings, so update calls after reset
        // find nothing to unbind.
        for (CaptionObject servo : captions) {
            servo.bindInternalObject(null);
        }
        captions.clear();
        for (CaptionLiteObject servo : subtitleLites) {
            servo.bindInternalObject(null);
        }
        subtitleLites.clear();
        for (DewatermarkObject dw : dewatermarks) {

            dw.recycle();
        }
        dewatermarks.clear();
        for (SubtitleItem item : subtitleItems) {
            item.recycle();
        }
        subtitleItems.clear();
        for (Media2 mosaicVideoObject : blendVisuals) {
            mosaicVideoObject.recycle();
        }
        blendVisuals.clear();

        for (CaptionLiteObject o : maskSubtitleLites) {
            o.bindInternalObject(null);
        }
        maskSubtitleLites.clear();
        if (mvObjects != null) {
            mvObjects.clear();
            mvObjects = null;
        }
        // Releases any export editor, including one still exporting, which also allows a new
        // export call.
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }

        // The snapshot editor is released so the next getSnapshot builds a new one from the
        // current state.
        if (previewEditor != null) {
            previewEditor.release();
            previewEditor = null;
        }
        filterConfigs.clear();
        backgroundMedia.clear();
        titlingAndSpEffectOuter = true;
        releaseAeFragments();
        if (customDrawLayer != null) {
            customDrawLayer.recycle();
            customDrawLayer = null;
        }
        if (endMediaTrack != null) {
            endMediaTrack.clearAll();
            endMediaTrack = null;
        }
        pipTrack.clearAll();
        // Clears the shared BuildSource, which removes every scene; the instance must be filled
        // again before a build.
        buildSource.clear();
        if (customDraws != null) {
            customDraws.clear();
        }
        if (watermarks != null) {
            watermarks.clear();
        }
        // Scene editing returns false until the next preview build creates a new SceneEditor.
        sceneEditor = null;
        if (!(textureItems == null || textureItems.isEmpty())) {
            for (TextureItem item : textureItems) {
                item.recycle();
            }
            textureItems.clear();
        }
        System.gc();
    }

    /**
     * 字幕，特效图层顺序开关
     *
     * @param enable 是否开启
     */
    public void setEnableTitlingAndSpEffectOuter( final boolean enable) {
        this.titlingAndSpEffectOuter = enable;
    }
    /**
     * 设置结尾视频
     *
     * @param endMediaObjects
     * @return
     */
    public VirtualVideo setEndMedia(MediaObject endMediaObjects) {

        // A null argument is ignored and leaves any earlier end media in place.
        if (endMediaObjects != null) {
            if (endMediaTrack == null) {
                endMediaTrack = new MediaVisualBuilder(buildSource);
            } else {
                // The track holds one end media: an existing one is cleared before the new one is
                // added.
                endMediaTrack.clearAll();
            }
            endMediaTrack.addMedia(endMediaObjects);
        }
        return this;
    }

    public void setExportDuration(float duration) {
        // Seconds become truncated milliseconds, for example 12.3456 s gives 12345 ms.
        exportDurationMs = (int) (duration * 1000);
    }

    public void setIsZishuo(final boolean flag) {

        previewController.setUseZeroStart(flag);
    }

    /**
     * 设置MV效果
     *
     * @param mvID MV ID
     */
    public void setMV(int mvID) {
        // Replacing the MV drops any MV effects added through addMVEffect, including when mvID is
        // 0.
        mvId = mvID;
        blendEffects.clear();
    }

    /**
     * 设置是否开启mv滤镜
     *
     * @param mvFilterEnabled true 开启mv滤镜，否则不开启
     */
    public VirtualVideo setMVFilterEnabled(boolean mvFilterEnabled) {
        this.mvFilterEnabled = mvFilterEnabled;
        return this;
    }

    /**
     * 启用音乐滤镜
     *
     * @param audioPath 音乐路径
     * @param filter    音乐滤镜选项.
     * @see #setMusicFilter(String, MusicFilterType, float,
     * MusicFilterType.MusicReverbOption[], MusicFilterType.MusicReverbOption[])
     */
    public VirtualVideo setMusicFilter(final String audioPath, final MusicFilterType filter) {
        setMusicFilter(audioPath, filter, 0f);
        return this;
    }

    /**
     * 设置音乐混合率
     *
     * @param factor 音乐混合率
     */
    public void setMusicMixFactor(final int factor) {
        // Only background-music objects change; the music objects are adjusted by
        // setOriginalMixFactor.
        for (int i = 0; i < bgmAudioObjects.size(); i++) {
            bgmAudioObjects.get(i).setMixFactor(factor);
        }
    }

    /**
     * 设置原音混音因子
     *
     * @param mixFactor 混合率
     */
    public void setOriginalMixFactor(final int mixFactor) {
        // The factor goes to BuildSource, to the music AudioObjects and to any AudioObjects in the
        // built MV media.
        buildSource.setMixFactor(mixFactor);
        for (int i = 0; i < musicAudioObjects.size(); i++) {
            musicAudioObjects.get(i).setMixFactor(mixFactor);
        }
        if (mvObjects != null) {
            int size = mvObjects.size();
            for (int i = 0; i < size; i++) {
                Media2 od = mvObjects.get(i);
                if (od instanceof AudioObject) {
                    ((AudioObject) od).setMixFactor(mixFactor);
                }
            }
        }
    }

    /**
     * 设置预览宽高比
     *
     * @param previewAspectRatio 预览宽高比
     */
    public void setPreviewAspectRatio(float previewAspectRatio) {
        this.previewAspectRatio = previewAspectRatio;
    }

    /**
     * 设置片尾
     *
     * @param trailer 片尾对象
     * @see Trailer
     */
    public VirtualVideo setTrailer(Trailer trailer) {
        this.trailer = trailer;
        return this;
    }

    /**
     * 给整个视频增加一个水印.
     *
     * @param watermark 水印
     */
    public VirtualVideo setWatermark(WatermarkEx watermark) {
        // The existing watermark layer is removed from the track only after a preview build has
        // stored a view.
        if (view != null && watermarkTrack.hasMedia()) {
            watermarkTrack.removeMedia(watermarkTrack.getMedia().get(0));
        }
        watermarkEx = watermark;
        if (watermark != null) {
            // Inserted next to the layer chosen by findVisual(5), which prefers subtitles, blend
            // visuals or MV visuals depending on the layer-order flag.
            watermarkTrack.attachMedia(watermark, findVisual(5), true);
        }
        return this;
    }

    /**
     * 更新一个caption实例.
     *
     * @param view   预览对象
     * @param update 字幕对象
     * @see #deleteCaption(VirtualVideoView, CaptionObject)
     */
    public void updateCaption(final VirtualVideoView view,
                              final CaptionObject update) {

        // Needs both a caption and a view; without a view nothing is built.
        if (update == null || view == null) {
            return;
        }
        // Registers the caption if it is new, then removes its previously built items so they are
        // not inserted twice.
        if (!captions.contains(update)) {
            captions.add(update);
        }
        unbindCaption(view, update);

        // Keyed by each lite object's path in iteration order; when two lite objects share a path,
        // the map keeps the later list while subtitleItems receives both.
        Map<String, List<SubtitleItem>> servoList = new LinkedHashMap<>();

        List<CaptionLiteObject> objectList = update.getList();

        // The converter must know the current output size before convert runs.
        captionConverter.setOutputSize(outputSize);
        for (CaptionLiteObject object : objectList) {
            List<SubtitleItem> servoTemp;
            // Objects animated by an animation list are built by the static createItems; the
            // others go through the converter.
            if (object.isAnimTypeByAnimationList()) {
                servoTemp = CaptionConverter.createItems(object, outputSize);
            } else {
                servoTemp = captionConverter.convert(object);
            }
            servoList.put(object.getPath(), servoTemp);
            subtitleItems.addAll(servoTemp);

        }

        // The map is bound to the caption so unbindCaption can later remove and recycle exactly
        // these items.
        update.bindInternalObject(servoList);

        for (Map.Entry<String, List<SubtitleItem>> servo : servoList.entrySet()) {
            if (servo != null) {
                for (SubtitleItem item : servo.getValue()) {

                    // Items with zero or negative length are tracked but not inserted into the
                    // view.
                    if (item != null && item.getTimelineFrom() < item.getTimelineTo()) {

                        // findVisual(1) gives the layer the new subtitle is inserted next to,
                        // depending on the layer-order flag.
                        view.insertMedia(item, findVisual(1), false, false);
                    }
                }

            }
        }

    }

    /**
     * 更新一个去水印的实例.
     *
     * @param dw 去水印实例
     */
    public void updateDewatermark(final VirtualVideoView view, DewatermarkObject dw) {

        // Needs both an object and a view.
        if (dw == null || view == null) {
            return;
        }

        // Removes the old layer first, so calling this again replaces rather than duplicates the
        // layer.
        unbindDewatermark(view, dw);

        if (!dewatermarks.contains(dw)) {
            dewatermarks.add(dw);
        }
        // Watermark-type objects become AnimationEffects, mosaic and blur become blend visuals,
        // and other types are only registered after unbinding.
        if (dw.getType() != DewatermarkObject.Type.mosaic
                && dw.getType() != DewatermarkObject.Type.blur) {
            if (dw.getType() == DewatermarkObject.Type.watermark) {
                AnimationEffects ef = dw.createEffect();
                if (ef != null) {
                    dw.bindInternalObject(ef);
                    dewatermarkAnimationEffects.add(ef);
                    view.insertMedia(ef, findVisual(4), false, false);
                }
                // Only this branch refreshes the view; the mosaic and blur branch leaves that to
                // the caller.
                view.refresh();
            }

        } else {
            // Appends the new visual to blendVisuals and binds a DewatermarkBinding, unless the
            // object has no lite object.
            bindMosaicOrBlur(dw, blendVisuals);
            Object obj = dw.getBindInternalObject();
            // The instanceof check covers the case where bindMosaicOrBlur bound nothing.
            if (obj instanceof DewatermarkBinding) {
                final DewatermarkBinding ii = (DewatermarkBinding) obj;
                Media2 mo = ii.getMedia();
                // A binding whose media has an empty time range stays tracked but is not inserted.
                if (mo.getTimelineFrom() < mo.getTimelineTo()) {
                    view.insertMedia(ii.getVisual(), findVisual(3), false, false);
                }
            }
        }
    }

    /**
     * 更新给定{@link VirtualVideoView}已经存在的特效
     *
     * @param view
     */
    public void updateEffects(final VirtualVideoView view) {

        // Removes and recycles both groups of built effects before rebuilding them from the
        // recorded lists.
        Iterator<AnimationEffects> stop = timelineAnimationEffects.iterator();
        while (stop.hasNext()) {
            AnimationEffects eff = stop.next();
            view.removeMedia(eff, false);
            eff.recycle();
        }
        timelineAnimationEffects.clear();

        Iterator<AnimationEffects> it = animationEffects.iterator();
        while (it.hasNext()) {
            AnimationEffects eff = it.next();
            view.removeMedia(eff, false);
            eff.recycle();
        }
        animationEffects.clear();

        // Timeline effects are anchored with findPreviewVisual(true), which looks at
        // picture-in-picture first; range effects use findPreviewVisual(false), which prefers the
        // custom draw layer.
        List<AnimationEffects> animationEffects = toAnimationEffects(timelineEffects);
        if (animationEffects.size() > 0) {
            timelineAnimationEffects.addAll(animationEffects);
            for (AnimationEffects animationEffect : animationEffects) {
                view.insertMedia(animationEffect, findPreviewVisual(true), false, false);
            }
        }

        animationEffects = toAnimationEffects(rangeEffects);
        if (animationEffects.size() > 0) {
            this.animationEffects.addAll(animationEffects);
            for (AnimationEffects animationEffect : animationEffects) {
                view.insertMedia(animationEffect, findPreviewVisual(false), false, false);
            }
        }
        view.refresh();
    }

    /**
     * 在预览中更新背景音.
     *
     * @param view 预览view
     */
    public synchronized void updateMusic(VirtualVideoView view) {
        // Calls updateAudio with null and true first, then passes each music and background-music
        // object with false.
        view.updateAudio((AudioObject) null, true);
        for (int i = 0; i < musicAudioObjects.size(); i++) {
            view.updateAudio(musicAudioObjects.get(i), false);
        }
        for (int i = 0; i < bgmAudioObjects.size(); i++) {
            view.updateAudio(bgmAudioObjects.get(i), false);
        }
    }

    /**
     * 更新一个画中画对象
     *
     * @param update 更新的对象
     * @see #deletePIPMediaObject(MediaObject)
     * @see #addPIPMediaObject(MediaObject)
     */
    public synchronized VirtualVideo updatePIPMediaObject(MediaObject update) {
        // Nothing happens before a preview build; the anchor from findVisual(2) is
        // findPreviewVisual(false).
        if (update != null && view != null) {
            pipTrack.attachMedia(update, findVisual(2));
        }
        return this;
    }

    /**
     * 更新一个片段对象
     *
     * @param t 片段对象
     */
    public boolean updateScene(Scene t) {
        return updateScene(t, true);
    }

    /**
     * 更新一个字幕对象
     *
     * @param view   预览对象
     * @param update 字幕对象
     */
    public void updateSubtitleObject(final VirtualVideoView view,
                                     final CaptionLiteObject update) {

        // Needs both a subtitle and a view.
        if (update == null || view == null) {
            return;
        }

        // Registers the subtitle if new, then unbinds its old items so the rebuilt ones replace
        // them.
        if (!subtitleLites.contains(update)) {
            subtitleLites.add(update);
        }
        unbindSubtitle(view, update);

        // The items are built at the current output size and bound as a list for unbindSubtitle.
        List<SubtitleItem> list = CaptionConverter.createItems(update, outputSize);
        subtitleItems.addAll(list);
        update.bindInternalObject(list);

        for (int i = 0; i < list.size(); i++) {
            SubtitleItem item = list.get(i);
            // Zero-length items are tracked but not inserted.
            if (item.getTimelineFrom() < item.getTimelineTo()) {

                view.insertMedia(item, findVisual(1), false, false);
            }
        }

        view.refresh();

    }


    /**
     * 获取时间点对应的图片
     *
     * @param path   素材路径
     * @param time   时间点，单位：秒
     * @param bitmap 截图实例
     * @return
     */
    public static boolean getSnapShot(final String path, final float time, Bitmap bitmap) {
        // Seconds become truncated milliseconds, for example 1.5 s gives 1500 ms; precise mode is
        // off.
        return EnhanceVideoEditor.getSnapShot(path, bitmap, (int) (time * 1000.0F), false);
    }

    public static boolean getSnapShot(final String path, final float time, Bitmap bitmap,
                                      boolean precise) {
        return EnhanceVideoEditor.getSnapShot(path, bitmap, (int) (time * 1000.0F), precise);
    }

    private VirtualVideo addAeFragmentInternal(AEFragmentInfo info, float startTime, float trimEndTime,
                                               boolean init) {
        // Writes the trim end into the caller's info object before recording it.
        info.setTrimEnd(trimEndTime);
        addAeFragmentInternal(info, startTime, init);
        return this;

    }

    private VirtualVideo addAeFragmentInternal(AEFragmentInfo info, float startTime, boolean init) {
        // The cast requires the AEFragmentInfo to be a SceneItem; any other implementation throws
        // ClassCastException here.
        aeFragments.add(new AEFragmentItem((SceneItem) info, startTime, info.getTrimStart(),
                info.getTrimEnd(), init));
        // A user-added fragment that uses all scenes replaces the selected MV by setting mvId to
        // 0; MV-loaded fragments come with init true and keep it.
        if (info.isUseAllScene() && !init) {
            mvId = 0;
        }
        return this;
    }

    /**
     * 添加AE片断
     *
     * @param ae           ae片断
     * @param startTime    开始显示时间
     * @param trimEndTimeS 尾部裁剪时间, 秒
     * @return VirtualVideo
     */
    public VirtualVideo addAEFragment(AEFragmentInfo ae, float startTime, float trimEndTimeS) {
        // Modifies the caller's fragment trim end, then records it with init false.
        ae.setTrimEnd(trimEndTimeS);
        addAeFragmentInternal(ae, startTime, false);
        return this;
    }

    /**
     * 添加音乐
     *
     * @param path
     * @param audioFrom
     * @param audioTo
     * @param mixFactor
     * @param filterType
     * @return
     * @throws InvalidArgumentException
     */
    public Music addMusic(String path, float audioFrom, float audioTo, int mixFactor,
                          MusicFilterType filterType, float eqStrength) throws InvalidArgumentException {

        return createMusicInternal(path, audioFrom, audioTo, 0, 0, mixFactor, 1.0f, filterType, eqStrength, false);
    }

    /**
     * 清除视频中添加的特效
     *
     * @param view
     * @param isUpdate
     * @return
     */
    public VirtualVideo clearEffects(final VirtualVideoView view, boolean isUpdate) {
        // Built effects are removed from the view and recycled only when a view is given;
        // clearEffectCaches below drops the records in every case.
        if (view != null && animationEffects.size() > 0) {
            Iterator<AnimationEffects> it = animationEffects.iterator();
            while (it.hasNext()) {
                AnimationEffects eff = it.next();
                view.removeMedia(eff, false);
                eff.recycle();
            }
        }
        if (view != null && timelineAnimationEffects.size() > 0) {
            Iterator<AnimationEffects> it = timelineAnimationEffects.iterator();
            while (it.hasNext()) {
                AnimationEffects eff = it.next();
                view.removeMedia(eff, false);
                eff.recycle();
            }
        }
        clearEffectCaches();
        // The view is refreshed only when isUpdate is true.
        if (view != null && isUpdate) {
            view.refresh();
        }
        return this;
    }

    /**
     * 复制VirtualVideo {@link VirtualVideo}
     *
     * @return {@link VirtualVideo}
     */
    @Override
    public VirtualVideo clone() {
        // Copies scenes, captions, subtitles, mask subtitles, dewatermarks, effect records,
        // background media, the MV id and custom draws; music, PIP, watermarks, trailer, filters,
        // AE fragments and MV effects are not copied, and the effect group maps stay empty, so
        // clearEffect finds nothing in the copy.
        VirtualVideo video = new VirtualVideo();
        int len = buildSource.getScenes().size();
        int i;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                video.buildSource.getScenes().add(buildSource.getScenes().get(i).clone());
            }
        }
        len = captions.size();
        if (len > 0) {
            for (i = 0; i < len; i++) {
                video.captions.add(captions.get(i).clone());
            }
        }
        len = subtitleLites.size();
        if (len > 0) {
            for (i = 0; i < len; i++) {
                video.subtitleLites.add(subtitleLites.get(i).clone());
            }
        }
        len = maskSubtitleLites.size();
        if (len > 0) {
            for (i = 0; i < len; i++) {
                video.maskSubtitleLites.add(maskSubtitleLites.get(i).clone());
            }
        }
        len = dewatermarks.size();
        if (len > 0) {
            for (i = 0; i < len; i++) {
                video.dewatermarks.add(dewatermarks.get(i).clone());
            }
        }
        len = rangeEffects.size();
        if (len > 0) {
            for (i = 0; i < len; i++) {
                video.rangeEffects.add(rangeEffects.get(i).copy());
            }
        }
        len = timelineEffects.size();
        if (len > 0) {
            for (i = 0; i < len; i++) {
                video.timelineEffects.add(timelineEffects.get(i).copy());
            }
        }
        len = backgroundMedia.size();
        if (len > 0) {
            for (i = 0; i < len; i++) {
                video.backgroundMedia.add(backgroundMedia.get(i).clone());
            }
        }
        video.setMV(mvId);
        len = customDraws.size();
        if (len > 0) {
            for (i = 0; i < len; i++) {
                // A custom draw whose clone returns null is left out of the copy.
                CustomDrawObject drawObject = customDraws.get(i).clone();
                if (drawObject != null) {
                    video.customDraws.add(drawObject);
                }
            }
        }
        return video;
    }


    /**
     * 获取音频节奏
     *
     * @param sampleTimeS 抽样间隔， 单位：秒
     * @param callback    设置回调
     */
    public void getCadenceTime(float sampleTimeS, VirtualAudio.CadenceTimeCallback callback) {
        // Analyses the Music objects recorded through addMusic at the given sampling interval.
        VirtualAudio.getCadenceTime(musics, sampleTimeS, callback);
    }

    /**
     * 获取目标输出大小
     *
     * @param initAspectRatio 初始宽高比
     * @param size            传入有maxsize的值,返回是根据maxsize 和比例计算过
     * @return 宽高比
     */

    public float getMediaObjectOutSize(float initAspectRatio, Size size) {
        // With scenes present, the static version decides the size, with video alignment and the
        // large-video path off.
        if (buildSource.getScenes().size() > 0) {
            return getMediaObjectOutSize(buildSource.getScenes(), initAspectRatio, size, false, false);
        } else {
            if (aeFragments.size() > 0) {
                // Without a size limit, 960 is used as the long side.
                int max = size.max() > 0 ? size.max() : 960;
                if (initAspectRatio <= 0) {
                    // With no requested ratio, the first fragment's own size decides: for 720x1280
                    // the ratio is 0.5625 and a 960 limit gives 540x960.
                    AEFragmentInfo info =
                            aeFragments.get(0).getInfo();
                    float sizeRatio =
                            info.getWidth() / ((float) info.getHeight());
                    if (sizeRatio >= 1f) {
                        size.set(max, (int) (max / sizeRatio));
                    } else {
                        size.set((int) (max * sizeRatio), max);
                    }
                    return sizeRatio;

                } else {
                    // With a requested ratio, for example 16/9 and limit 960, the result is
                    // 960x540.
                    if (initAspectRatio >= 1f) {

                        size.set(max, (int) (max / initAspectRatio));
                    } else {
                        size.set((int) (max * initAspectRatio), max);
                    }
                    return initAspectRatio;
                }
            }

            // With neither scenes nor fragments, a given size is kept and its ratio returned;
            // otherwise 960x960 is set and 1 returned.
            if (size.max() > 0) {
                return size.getWidth() / (float) (size.getHeight());
            } else {
                size.set(960, 960);
            }
        }

        return 1;
    }


    /**
     * 输出时间点的截图
     *
     * @param context  上下文
     * @param time     截图时间点
     * @param bitmap   截图实例，注意：bitmap的宽度和高度决定了Snapshot的宽度和高度.
     * @param isFilter 是否作用滤镜
     * @return true 为截图成功，否为失败.
     */
    public synchronized boolean getSnapshot(Context context, float time, Bitmap bitmap, boolean isFilter) {
        // Resolves to the overload taking (boolean withChroma, int backgroundColor), so isFilter
        // is used as that overload's withChroma argument.
        return getSnapshot(context, time, bitmap, isFilter, Color.BLACK);
    }

    /**
     * @param musicPath
     * @param filter    音乐滤镜选项.
     */
    public VirtualVideo setMusicFilter(String musicPath, MusicFilterType filter, float eqStrength) {
        return setMusicFilter(musicPath, filter, eqStrength, null, null);
    }

    /**
     * 更新片段
     *
     * @param t
     * @param update
     * @return
     */
    public boolean updateScene(Scene t, boolean update) {
        if (view == null || sceneEditor == null) {
            LogUtil.e(TAG, "updateScene while not built: " + view + "," + sceneEditor);
            return false;
        }
        return sceneEditor.updateScene(t, update);
    }

    /**
     * 设置音乐滤镜
     */
    public VirtualVideo setMusicFilter(MusicFilterType filter) {
        // Uses an EQ strength of 0.5, which only matters for the custom filter.
        setMusicFilter(filter, 0.5F);
        return this;
    }

    /**
     * 获取目标输出大小
     *
     * @param scenes          Scene 片段
     * @param initAspectRatio 初始宽高比
     * @param size            传入有maxsize的值,返回是根据maxsize 和比例计算过
     * @param isVideo         isVideo
     * @param isLargeVideo    isLargeVideo
     * @return 宽高比
     */

    public static float getMediaObjectOutSize(List<Scene> scenes,
                                              float initAspectRatio, Size size, boolean isVideo, boolean isLargeVideo) {
        // With no scenes, 960 is the default long side: ratio 0.75 and limit 960 give 720x960, and
        // a ratio of 0 or below gives a square and returns 1.
        if (scenes.size() == 0) {
            int max = size.max() > 0 ? size.max() : 960;
            if (initAspectRatio >= 1f) {
                size.set(max, (int) (max / initAspectRatio));
            } else if (initAspectRatio > 0f) {
                size.set((int) (max * initAspectRatio), max);
            } else {
                size.set(max, max);
                return 1.0f;
            }
            return initAspectRatio;
        }

        // With scenes the default long side is 640, and a limit of 3840 or more forces the
        // large-video path.
        int max = size.max() > 0 ? size.max() : 640;
        if (max >= 3840) {
            isLargeVideo = true;
        }
        // The first scene that has media decides the shape; scenes without media are skipped, and
        // if none has media the incoming size is kept.
        for (Scene sc : scenes) {
            if (sc.getAllMedia().size() == 0) {
                continue;
            }
            MediaObject obj = sc.getAllMedia().get(0);
            // A positive requested ratio takes precedence over the media's own dimensions.
            if (initAspectRatio > 0f) {
                // 手动设置输出比例，则使用该宽高比
                fitSize(size, initAspectRatio, max);
            } else {
                RectF rect = obj.getClipRectF();
                if (rect != null) {
                    rect.isEmpty();
                }
                // With a display angle set, checkIsLandRotate decides whether width and height are
                // swapped by inverting the ratio.
                if (obj.getShowAngle() != 0) {
                    float sizeRatio = (float) obj.getWidth()
                            / (float) obj.getHeight();
                    if (obj.checkIsLandRotate()) {
                        fitSize(size, 1f / sizeRatio, max);
                    } else {
                        fitSize(size, sizeRatio, max);
                    }
                } else {
                    // A 90 or 270 degree rotation swaps width and height, so 1920x1080 rotated 90
                    // becomes 1080:1920.
                    if (obj.getAngle() == 90 || obj.getAngle() == 270) {
                        fitSize(size, (float) obj.getHeight()
                                / (float) obj.getWidth(), max);
                    } else {
                        fitSize(size, (float) obj.getWidth()
                                / (float) obj.getHeight(), max);
                    }
                }
            }
            break;
        }
        // The ratio of the fitted size decides which side becomes the limit in the alignment step.
        float aspectRatio = (float) size.width / (float) size.height;
        int outW;
        int outH;
        if (aspectRatio >= 1) {
            // A square result on the large-video path uses the geometric mean of max and
            // max/1.7777778, so for max 3840 the side is about sqrt(3840 x 2160) = 2880 before
            // alignment.
            if (aspectRatio == 1.0f) {
                if (isLargeVideo) {
                    outW = align((int) Math.floor(Math.pow(
                            max * align((int) (max / 1.7777778f), 2), 0.5d)),
                            isVideo ? 16 : 2);
                } else {
                    outW = align(max, isVideo ? 16 : 2);
                }
                outH = outW;
            } else {
                // Landscape keeps the limit as width and derives height: limit 1280 with 16:9
                // gives 1280x720 before alignment; width uses 16-pixel alignment only when isVideo
                // is true.
                outW = align(max, isVideo ? 16 : 2);
                outH = align((int) (outW / aspectRatio), 2);
            }
        } else {

            // Portrait keeps the limit as height with 2-pixel alignment, and the derived width
            // uses 16-pixel alignment when isVideo is true.
            outH = align(max, 2);
            outW = align((int) (outH * aspectRatio), isVideo ? 16 : 2);
        }
        size.set(outW, outH);
        // Returns the ratio of the aligned size, which can differ slightly from the fitted ratio.
        return (float) size.width / (float) size.height;
    }

    /**
     * 获取片段的信息
     *
     * @param path
     * @param conf
     * @return
     */
    public static float getMediaInfo(String path, final VideoConfig conf) {
        // Reads the media information with the hardware decoder off.
        return getMediaInfo(path, conf, false);
    }

    /**
     * 输出时间点的截图
     *
     * @param context  上下文
     * @param time     截图时间点
     * @param bitmap   截图实例，注意：bitmap的宽度和高度决定了Snapshot的宽度和高度.
     * @param isFilter 是否作用滤镜
     * @return true 为截图成功，否为失败.
     */
    public synchronized boolean getSnapshot(Context context, float time, Bitmap bitmap, boolean isFilter, boolean hwAccelerate) {
        // Passes isFilter as withChroma and hwAccelerate as the flag that raises the snapshot size
        // floor, on a black background.
        return getSnapshot(context, time, bitmap, isFilter, hwAccelerate, Color.BLACK);
    }

    void applyAeFragments() {
        if (previewController != null && aeFragments != null) {
            // Starts the recorded fragments through the loader.
            previewController.startItems(aeFragments);
        }
    }

    private void copyAeFragments() {
        final int count = buildSource.getScenes().size();
        int duration = 0;
        for (int i = 0; i < count; i++) {
            final Scene t = buildSource.getScenes().get(i);
            final List<AEFragmentItem> activeAes = t.getAllAEFragmentList();
            if (activeAes != null) {
                // At most the first fragment of each scene is copied.
                int max = Math.min(1, activeAes.size());
                for (int j = 0; j < max; j++) {
                    AEFragmentItem item = activeAes.get(j);
                    // The copy's start is shifted by the length of the scenes before it: with
                    // scenes of 3 s and 5 s, a fragment starting at 1 s in the second scene starts
                    // at 4 s; trim start becomes 0 and init false.
                    AEFragmentItem act = new AEFragmentItem(
                            item.getInfo(),
                            item.getStartTime() + duration, 0, item.getTrimEnd(), false);
                    aeFragments.add(act);
                }

            }
            duration += t.getDuration();
        }
    }

    private void releaseExportEditor() {
        if (exportEditor != null) {
            // Releasing and nulling the editor lets a later export call create a new one.
            exportEditor.release();
            exportEditor = null;
        }
    }

    public static boolean getSnapShot(final String path, final String saveTo,
                                      final float videoTime, final int sampleTime,
                                      final int numberSnapShot) {
        // Writes a number of snapshots of the file at path into saveTo, sampled through ListUtils.
        return ListUtils.getSnapShots(path, saveTo, videoTime, sampleTime,
                numberSnapShot);
    }

    public boolean addScene(Scene t, int index) {
        // Updates scene times after inserting.
        return addScene(t, index, true);
    }

    /**
     * 添加音乐
     *
     * @param mMusic
     */
    public VirtualVideo addMusic(Music mMusic) throws InvalidArgumentException {
        // Adds the music without looping.
        return addMusic(mMusic, false);
    }

    /**
     * 更换滤镜
     *
     * @param filterId
     * @throws InvalidArgumentException
     */
    @Override
    public void changeFilter(int filterId, float... args) throws InvalidArgumentException {
        // Zero filter id gives multiFilter false for this single config; exceptions are printed
        // and rethrown.
        VisualFilterConfig conf = new VisualFilterConfig(filterId, args);
        List<VisualFilterConfig> filter = new ArrayList<>();
        filter.add(conf);
        try {
            applyFilterConfigs(filter, conf.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 调整指定音频的原音混合因子
     *
     * @param musicPath
     * @param factor
     */
    public void setOriginalMixFactor(String musicPath, int factor) {
        // An empty path changes nothing; otherwise BuildSource and the music AudioObjects whose
        // path equals it get the factor.
        if (TextUtils.isEmpty(musicPath)) {
            return;
        }
        buildSource.setMixFactor(musicPath, factor);
        for (int i = 0; i < musicAudioObjects.size(); i++) {
            AudioObject od = musicAudioObjects.get(i);
            if (musicPath.equals(od.getPath())) {
                od.setMixFactor(factor);
            }
        }
    }

    public void updateSubtitleObject(final CaptionLiteObject obj) {
        // Uses the view stored by build(); before a build nothing happens, since the two-argument
        // version returns on a null view.
        updateSubtitleObject(view, obj);
    }


    public Music addMusic(String music, float timelineStart, float timelineEnd, int mixFactor,
                          float speed, MusicFilterType filterType, boolean pitchEnabled) throws InvalidArgumentException {
        // The source range stays 0 to 0 while the timeline range is given.
        return createMusicInternal(music, 0, 0, timelineStart, timelineEnd, mixFactor, speed, filterType, 0.0f, pitchEnabled);
    }

    public void deleteSubtitleObject(CaptionLiteObject object) {
        // Works without a view, dropping the record and binding only.
        deleteSubtitleObject(view, object);
    }


    public synchronized boolean getSnapshot(Context context, float time, Bitmap bitmap,
                                            boolean withChroma, int backgroundColor) {
        // Routes to the six-argument overload with withChroma false and this method's withChroma
        // as hwAccelerate.
        return getSnapshot(context, time, bitmap, false, withChroma, backgroundColor);
    }

    /**
     * 增加外部绘制图层
     */
    private void buildCustomDrawLayer(Context context,
                                      final List<VisualM> items, final boolean forExport) {
        final Paint paint;
        final List<TimedDrawable> images = new ArrayList<>();
        // 处理AE片段
        previewController.prepare(context, aeFragments,
                outputSize.max(), forExport);
        // The earliest start and latest end across custom draws and fragments become the extent of
        // the custom draw layer.
        float minStart = Float.MAX_VALUE;
        float maxEnd = Float.MIN_VALUE;

        // Each custom draw contributes its media groups to the build list and its audio to
        // musicAudioObjects.
        for (CustomDrawObject object : customDraws) {
            minStart = Math.min(object.getTimelineFrom(), minStart);
            maxEnd = Math.max(object.getTimelineTo(), maxEnd);
            object.fixMediaList(outputSize);
            items.addAll(object.getMGroupList());
            musicAudioObjects.addAll(object.getOriginalAudios());
        }

        // With the zero-start flag set, a fragment's extended end time is used instead of its end
        // time.
        for (AEFragmentItem item : aeFragments) {
            minStart = Math.min(minStart, item.getStartTime());
            if (previewController.isUseZeroStart()) {
                maxEnd = Math.max(maxEnd, item.getExtendedEndTime());
            } else {
                maxEnd = Math.max(maxEnd, item.getEndTime());
            }
            // Fragments are drawn on the canvas layer and also contribute their visuals and audio.
            images.add(item);
            items.addAll(item.getVisualList());
            musicAudioObjects.addAll(item.getAudioList());
        }
        // The layer is built only when there are fragments or custom draws; otherwise
        // customDrawLayer keeps its previous value.
        if (images.size() > 0 || customDraws.size() > 0) {
            // For fragments at 2–6 s and a custom draw at 1–4 s, minStart is 1, maxEnd 6 and the
            // layer lasts 5 s, 5000 ms.
            final float duration = maxEnd - minStart;

            paint = new Paint();
            customDrawLayer = new CustomDrawM((int) (1000f * duration)) {

                @Override
                public void draw(Canvas canvas, float positionS) {
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);

                    // positionS is treated as a fraction of the layer: 0.5 with a 5-second layer
                    // gives 2.5 s, compared against each object's own start and end times.
                    float time = positionS * duration;
                    Rect rect = canvas.getClipBounds();
                    for (CustomDrawObject object : customDraws) {
                        // Objects are drawn only with a positive duration and only inside their
                        // half-open time window.
                        if (object.getDuration() > 0
                                && object.getTimelineFrom() <= time
                                && time < object.getTimelineTo()) {
                            CanvasDrawer.drawCustomObject(canvas, buildSource, object,
                                    time, rect, paint);
                        }
                    }
                    for (TimedDrawable o : images) {
                        if (time >= o.getStartTime()
                                && time < o.getEndTime()) {
                            // Fragments are drawn inside their window and released once time
                            // passes 10 beyond their end time, with a flag telling whether they
                            // start at 0.
                            CanvasDrawer.drawLayer(canvas, o, time, rect, paint);
                        } else if (time > o.getEndTime()
                                + 10 && o instanceof AEFragmentItem) {
                            ((AEFragmentItem) o).release(o.getStartTime() == 0);
                        }
                    }

                }
            };
            // The layer timeline runs from 0 to the computed duration in milliseconds.
            customDrawLayer.setTimelineRange(0,
                    (int) (1000 * duration));
            int count = filterConfigs.size();
            for (int i = 0; i < count; i++) {
                VisualFilterConfig conf = filterConfigs.get(i);
                // The current filter configs are added with the first one flagged, then applied
                // once.
                customDrawLayer.addFilter(conf.getId(), conf.build(), i == 0);
            }
            customDrawLayer.applyFilters();
            buildSource.addVisualLayer(customDrawLayer);

        }
    }

    public Music addMusic(String path, float timelineFrom, float timelineTo, int mixFactor,
                          float speed, boolean pitchEnabled) throws InvalidArgumentException {
        return addMusic(path, timelineFrom, timelineTo, mixFactor, speed, MusicFilterType.MUSIC_FILTER_NORMAL, pitchEnabled);
    }

    public boolean addScene(final Scene t, final int index, boolean isUpdateTime) {
        if (view == null || sceneEditor == null) {
            LogUtil.e(TAG, "addScene while not built: " + view + " >" + sceneEditor);
            return false;
        }
        return sceneEditor.addScene(t, index, isUpdateTime);
    }

    public synchronized boolean getSnapshot(Context context, float time, Bitmap bitmap,
                                            boolean withChroma, boolean hwAccelerate,
                                            int backgroundColor) {
        // Throws SnapshotOnMainThreadException when called on the main looper, since building and
        // snapshotting may block.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.w(TAG, "Snapshot on main thread.");
            throw new SnapshotOnMainThreadException(
                    "Snapshot on main thread.");
        }
        // The snapshot editor is built once and reused until reset releases it, so later changes
        // to this object need a reset before they show in snapshots.
        if (previewEditor == null) {
            // A context is only needed when the snapshot editor still has to be built.
            if (context == null) {
                LogUtil.w(TAG, "Context is null while snapshot`s not built.");
                return false;
            }
            try {
                // The longer side of the bitmap sets the size limit of the snapshot editor.
                prepareSnapshotEditor(context, hwAccelerate, backgroundColor, Math.max(
                        bitmap.getWidth(), bitmap.getHeight()));
            } catch (InvalidStateException e) {
                e.printStackTrace();
                return false;
            }

        }
        // The time is converted from seconds to milliseconds through MiscUtils.s2ms.
        return previewEditor.getSnapshot(MiscUtils.s2ms(time), bitmap, withChroma);
    }


    public VirtualVideo setMusicFilter(String musicPath, MusicFilterType filter, float eqStrength, MusicFilterType.MusicReverbOption[] filterOptions, MusicFilterType.MusicReverbOption[] musicOptions) {
        // ListUtils applies the filter to the scene video objects and music AudioObjects whose
        // path matches.
        ListUtils.setMusicFilter(buildSource.getVideoObjects(), musicAudioObjects,
                musicPath, filter, eqStrength, filterOptions, musicOptions);
        return this;
    }


    /**
     * 创建MUSIC实例并添加
     *
     * @param path         音频路径
     * @param audioFrom    音频截取开始位置
     * @param audioTo      音频截取结束位置
     * @param timelineFrom 时间轴开始（叠加）位置
     * @param timelineTo   时间轴结束（叠加）位置
     * @param mixFactor    音频混合因子
     * @param speed        音频速度
     * @param musicFilter  音频滤镜
     * @return 音乐实例
     * @throws InvalidArgumentException
     */
    private Music createMusicInternal(String path, float audioFrom, float audioTo, float timelineFrom, float timelineTo,
                                      int mixFactor, float speed, MusicFilterType musicFilter, float eqStrength, boolean pitchEnabled)
            throws InvalidArgumentException {
        // Builds the Music with its source and timeline ranges, mix factor, speed and filter
        // before handing it to addMusic(Music, boolean).
        Music music = VirtualVideo.createMusic(path);
        music.setTimeRange(audioFrom, audioTo);
        music.setTimelineRange(timelineFrom, timelineTo);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        music.setMusicFilter(musicFilter, eqStrength);
        addMusic(music, pitchEnabled);
        return music;

    }

    public VirtualVideo setMusicFilter(MusicFilterType filter, float eqStrength) {
        // No custom reverb options are passed.
        return setMusicFilter(filter, eqStrength, null, null);
    }

    /**
     * 设置水印
     *
     * @param watermark {@link Watermark}
     */
    public VirtualVideo setWatermark(Watermark watermark) {
        // Used only at export and only when no WatermarkBuilder is set.
        this.watermark = watermark;
        return this;
    }

    public Music addMusic(String path, float audioFrom, float audioTo, float timelineFrom,
                          float timelineTo, int mixFactor, float speed, boolean pitchEnabled)
            throws InvalidArgumentException {
        return createMusicInternal(path, audioFrom, audioTo, timelineFrom, timelineTo, mixFactor,
                speed, MusicFilterType.MUSIC_FILTER_NORMAL, 0.0f, pitchEnabled);
    }

    /**
     * 设置音乐滤镜
     *
     * @param filter        滤镜类型{@link MusicFilterType#MUSIC_FILTER_NORMAL}
     * @param eqStrength    自定义滤镜强度
     * @param filterOptions 自定义选项
     * @param musicOptions  自定义选项
     */
    public VirtualVideo setMusicFilter(MusicFilterType filter, float eqStrength, MusicFilterType.MusicReverbOption[] filterOptions, MusicFilterType.MusicReverbOption[] musicOptions) {
        // A null filter falls back to MUSIC_FILTER_NORMAL.
        if (filter == null) {
            filter = MusicFilterType.MUSIC_FILTER_NORMAL;
        }

        AudioFilterState state;
        state = buildSource.getAudioFilterState();
        state.setFilterType(filter);

        // Only the custom filter carries EQ options, with strength clamped to 0..1: 1.4 becomes
        // 1.0 and -0.2 becomes 0.
        boolean hasEq = filter == MusicFilterType.MUSIC_FILTER_CUSTOM;
        if (hasEq) {
            state.setCustomOptions(Math.min(1.0f, Math.max(0.0f, eqStrength)), filterOptions, musicOptions);
        }

        List<VideoObject> mv = buildSource.getVideoObjects();
        for (int i = 0; i < mv.size(); i++) {
            VideoObject object = mv.get(i);
            // Each object receives its own audio filter created from the shared state, or null
            // when the filter is not custom.
            object.setMusicFilter(filter.ordinal(), hasEq ? FilterFactory.createAudioFilter(state) :
                    null);
        }
        for (int i = 0; i < musicAudioObjects.size(); i++) {
            AudioObject object = musicAudioObjects.get(i);
            object.setMusicFilter(filter.ordinal(), hasEq ? FilterFactory.createAudioFilter(state)
                    : null);
        }
        for (int i = 0; i < musics.size(); i++) {
            Music m = musics.get(i);
            // Recorded Music objects get the state's strength rather than the eqStrength argument.
            m.setMusicFilter(filter, state.getStrength());
        }
        return this;
    }

    /**
     * 设置水印
     *
     * @param watermarkBuilder {@link WatermarkBuilder}
     */
    public VirtualVideo setWatermark(WatermarkBuilder watermarkBuilder) {
        // At export a builder takes precedence over a Watermark set with the other overload.
        this.watermarkBuilder = watermarkBuilder;
        return this;
    }

    /**
     * 添加特效
     *
     * @param param 特效信息
     */
    public VirtualVideo addEffect(EffectInfo param) throws InvalidArgumentException {
        if (param != null) {
            effectCount++;
            // An effect needs a filter id other than -1 or an effect type to be recorded.
            if (param.getFilterId() != -1 || param.getEffectType() != null) {
                int key = param.getKey();
                EffectItem item = new EffectItem(param);
                // Apply range 1 goes to the timeline list and 0 to the range list; other values
                // are recorded only in the key map.
                if (param.getApplyRange() == 1) {
                    timelineEffects.add(item);
                } else if (param.getApplyRange() == 0) {
                    rangeEffects.add(item);
                }
                List<EffectItem> items;
                // Groups items by key so clearEffect(EffectInfo) removes every effect added with
                // that key.
                if (effectsByKey.containsKey(key)) {
                    items = effectsByKey.get(key);
                } else {
                    items = new ArrayList<>();
                }
                if (items != null) {
                    items.add(item);
                    effectsByKey.put(key, items);
                }
            }
        }
        return this;
    }

    public VirtualVideo addMusic(Music mMusic, boolean isLoop) throws InvalidArgumentException {
        // VirtualAudio.addMusic sorts the music into the music or background lists and records it
        // in musics.
        VirtualAudio.addMusic(mMusic, isLoop, musicAudioObjects,
                bgmAudioObjects, musics, TAG);
        return this;
    }

    public VirtualVideo clearEffect(EffectInfo param) {
        // The argument must not be null, since its key is read first.
        int key = param.getKey();
        if (effectsByKey.containsKey(key)) {
            List<EffectItem> items = effectsByKey.get(key);
            if (items != null) {
                for (EffectItem item : items) {
                    rangeEffects.remove(item);
                }
                for (EffectItem item : items) {
                    timelineEffects.remove(item);
                }
                items.clear();
            }
        }
        return this;
    }

    /**
     * 更换滤镜
     *
     * @param conf
     * @throws InvalidArgumentException
     */
    @Override
    public void changeFilter(VisualFilterConfig conf) throws InvalidArgumentException {
        List<VisualFilterConfig> filter = new ArrayList<>();
        filter.add(conf);
        try {
            // A null config throws NullPointerException at getId; exceptions from
            // applyFilterConfigs are printed and rethrown.
            applyFilterConfigs(filter, conf.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void releaseAeFragments() {
        // The loader frees the fragments before the list is emptied.
        previewController.release(aeFragments);
        aeFragments.clear();
    }

    public static Scene createScene() {
        return new Scene();
    }

    /**
     * 构造音频，音频文件的路径
     *
     * @param path
     * @return {@link Music}
     */
    public static Music createMusic(String path) {
        return new Music(path);
    }

    public VirtualVideo addAEFragment(AEFragmentInfo aeFragment, float startTime) {
        return addAeFragmentInternal(aeFragment, startTime, false);
    }

    public static float getMediaInfo(String path, final VideoConfig info,
                                     boolean hwDecoder) {
        // MediaUtils fills the VideoConfig from the file.
        return MediaUtils.getMediaInfo(path, info, hwDecoder);
    }

    public static boolean isVideoAllKeyFrame(final String path) {
        // Asks the editor whether every frame of the video at path is a key frame.
        return EnhanceVideoEditor.isVideoAllKeyFrame(path);
    }

    public static float getMediaObjectOutSize(List<Scene> scenes,
                                              float initAspectRatio, Size size) {
        // Video alignment and the large-video path are off.
        return getMediaObjectOutSize(scenes, initAspectRatio, size, false, false);
    }

    public void updateEffects(final VirtualVideoView view, final MediaObject obj) {
        // Replaces the effects of one media object: the old AnimationEffects are removed and
        // recycled, then rebuilt from its effect records.
        List<AnimationEffects> animationEffect = obj.getInternalObj().getAnimationEffects();
        if (animationEffect != null) {
            Iterator<AnimationEffects> it = animationEffect.iterator();
            while (it.hasNext()) {
                AnimationEffects eff = it.next();
                view.removeMedia(eff, false);
                eff.recycle();
            }
            // Stays null if the rebuild produces no effects.
            obj.getInternalObj().setAnimationEffects((List<AnimationEffects>) null);
        }
        animationEffect = toAnimationEffects(obj.getInternalObj().getEffects());
        if (animationEffect.size() > 0) {
            obj.getInternalObj().setAnimationEffects(animationEffect);
        }
        for (AnimationEffects animationEffect1 : animationEffect) {
            // Per-media effects are inserted next to findVisual(2), the same anchor as
            // picture-in-picture.
            view.insertMedia(animationEffect1, findVisual(2), false, false);
        }
        view.refresh();
    }


    private void prepareSnapshotEditor(Context context, boolean forceOutPreviewSize, final int backgroundColor,
                                       final int maxSize) throws InvalidStateException {

        // Throws instead of reporting because getSnapshot catches InvalidStateException and
        // returns false.
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            throw new InvalidStateException("AlvaZa  not be initialized.");
        }
        // A new editor is created on first use and reset when it already exists.
        if (previewEditor == null) {
            previewEditor = new EnhanceVideoEditor();
        } else {
            previewEditor.reset();
        }
        // With the flag set, the size limit has a floor of 320: a 200x100 bitmap gives 320,
        // otherwise 200; height 0 makes max() equal that limit.
        int initWidth = forceOutPreviewSize ? Math.max(320, maxSize)
                : maxSize;
        // 初始化分辨率
        outputSize.set(initWidth, 0);

        // A one-element array lets the callback change the flag seen by the waiting thread.
        final boolean[] loaded = {false};
        // The MV is loaded only when the flag is set, and the thread waits only when loadMV
        // returns false, meaning a callback is pending.
        if (forceOutPreviewSize && !previewController.loadMV(context,
                mvId, buildSource.getScenes(), new AeFragmentLoader.LoadCallback() {
                    @Override
                    public void onLoaded(SceneItem mvSize) {
                        if (mvSize != null) {
                            mvSize.setUseAllScene(true);
                            addAeFragmentInternal(mvSize, 0, 0, true);
                        }
                        synchronized (waitLock) {
                            loaded[0] = true;
                            waitLock.notifyAll();
                        }
                    }
                })) {
            // 等待异步加载完成
            synchronized (waitLock) {
                try {
                    // The loop guards against wake-ups before the callback sets the flag; an
                    // interrupt ends the wait and the build continues.
                    while (!loaded[0]) {
                        waitLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


        // Builds and prepares the editor with the current MV and fragments.
        prepareEditor(forceOutPreviewSize, backgroundColor);
    }

    private void prepareEditor(boolean exportAeFragments, final int backgroundColor) {


        // The first fragment's aspect ratio replaces previewAspectRatio, for example 1080x1920
        // gives 0.5625.
        Iterator<AEFragmentItem> it = aeFragments.iterator();
        while (it.hasNext()) {
            AEFragmentItem ae = it.next();
            previewAspectRatio = ((float) ae.getInfo().getWidth())
                    / ((float) (ae.getInfo().getHeight()));
            break;
        }
        // Builds without export alignment, using the aspect ratio chosen above.
        buildEditor(previewEditor, previewAspectRatio, false, false, false);
        // Combination mode is on when the flag is set or when any scene uses
        // PermutationMode.COMBINATION_MODE.
        if (!exportAeFragments) {
            Iterator<Scene> roamingScenes = buildSource.getScenes().iterator();
            while (roamingScenes.hasNext()) {
                Scene sc = roamingScenes.next();
                if (sc.getPermutationMode() == PermutationMode.COMBINATION_MODE) {
                    exportAeFragments = true;
                    break;
                }
            }
        }
        previewEditor.setCombinationMode(exportAeFragments);

        // The editor's limit follows the output size computed by buildEditor.
        previewEditor.setMaxSize(outputSize.max());
        previewEditor.prepare(true, (float) outputSize.width
                / (float) outputSize.height, exportAeFragments, false, false,
                backgroundColor);

    }

    private void doExport(final String path, final VideoConfig src,
                          final ExportListener listener) {
        // The hardware encoder setting is passed to buildEditor, where it selects 16-pixel width
        // alignment and the mode of MediaUtils.alignSize.
        boolean noBVDecoder = src.isEnableHWEncoder();
        // The square-size option applies only when no aspect ratio is requested and reaches
        // getMediaObjectOutSize as its large-video flag.
        boolean bCalc = src.getAspectRatio() == 0 ? src.isCalcSquareSize() : false;
        LogUtil.i(TAG, "doExport: src:" + src);
        // The requested size seeds outputSize so its longer side becomes the limit.
        outputSize.set(src.getVideoWidth(), src.getVideoHeight());

        hwEncoderEnabled = src.isEnableHWEncoder();
        exportAspectRatio = src.getAspectRatio();
        buildEditor(exportEditor, src.getAspectRatio(),
                bCalc, noBVDecoder, true);

        // The computed size is written back into the caller's VideoConfig.
        src.setVideoSize(outputSize.getWidth(),
                outputSize.getHeight());
        LogUtil.i(TAG, "doExport: dst:" + src);
        // The builder's view is saved as an image at its path and turned into a Watermark placed
        // by gravity or by rectangle.
        if (watermarkBuilder != null) {
            MediaUtils.saveViewImage(
                    watermarkBuilder.getView(), watermarkBuilder.getPath());
            Watermark item = new Watermark(watermarkBuilder.getPath());
            if (watermarkBuilder.isGravityMode()) {
                item.setGravity(watermarkBuilder.getGravity());
                item.setXAdj(watermarkBuilder.getXAdj());
                item.setYAdj(watermarkBuilder.getYAdj());
            } else {
                item.setShowRect(watermarkBuilder.getShowRect());
            }
            item.setStartTime(watermarkBuilder.getStartTime());
            item.setEndTime(watermarkBuilder.getEndTime());
            applyWatermark(item, exportEditor);
        } else if (watermark != null) {
            applyWatermark(watermark, exportEditor);
        }
        if (trailer != null) {
            applyTrailer(exportEditor);
        }
        final VideoConfiguration vc = src.getVideoConfiguration();

        // An empty path releases the editor and throws IllegalArgumentException after the editor
        // was already built.
        if (TextUtils.isEmpty(path)) {
            releaseExportEditor();
            throw new IllegalArgumentException("Export filepath is null.");
        }
        File exportFile = new File(path);
        File outputDir = exportFile.getParentFile();
        // Missing parent directories of the output file are created.
        if (outputDir != null && !outputDir.exists()) {
            outputDir.mkdirs();
        }

        // 单片段的支持
        final MediaObject singleMedia = SingleMediaResolver.resolve(src.getAspectRatio(),
                src.getVideoWidth(), mvId, multiFilter, musics, watermarkBuilder, trailer,
                buildSource.getScenes(), exportDurationMs, subtitleLites, maskSubtitleLites, captions, dewatermarks,
                blendEffects, animationEffects, rangeEffects, aeFragments, customDraws, timelineEffects);

        // The single-media shortcut is used only when there is no picture-in-picture media.
        final MediaObject media = !pipTrack.hasMedia()
                && !pipTrack.hasMedia() ? singleMedia : null;
        LogUtil.i(TAG, "doExport :" + path + ">> " + media);
        // An absolute-path single media is copied to the output file instead of being re-encoded.
        if (media != null && media.getMediaPath().startsWith("/")) {
            if (listener != null) {
                listener.onExportStart();
            }
            FileUtils.AsyncCopyFile(new File(media.getMediaPath()), new File(path), new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int current, int total) {
                    // current below total is progress; reaching total releases the editor and
                    // reports RESULT_SUCCESS.
                    if (current < total) {
                        // A false return from onExporting reports WHAT_EXPORT_CANCEL and returns
                        // true.
                        if (listener != null && !listener.onExporting(current, total)) {
                            releaseExportEditor();
                            listener.onExportEnd(
                                    WHAT_EXPORT_CANCEL, 0,
                                    "Export cancel");
                            return true;
                        }
                        // Losing export permission during the copy reports RESULT_APPVERIFY_ERROR
                        // and returns true.
                        if (!AlvaZaAuth.exportEnable()) {
                            releaseExportEditor();
                            if (listener != null) {
                                listener.onExportEnd(RESULT_APPVERIFY_ERROR, 0,
                                        AlvaZaAuth.exportFailedMsg());
                            }
                            return true;
                        }
                    } else {
                        releaseExportEditor();
                        if (listener != null) {
                            listener.onExportEnd(RESULT_SUCCESS, 0, null);
                        }
                    }
                    return false;
                }

                @Override
                public void onError() {
                    // A copy error is reported with the cancel code WHAT_EXPORT_CANCEL.
                    releaseExportEditor();
                    if (listener != null) {
                        listener.onExportEnd(WHAT_EXPORT_CANCEL, 0, "Export cancel");
                    }
                }
            });

        } else {
            exportWithEditor(path, src, vc, listener);
        }


    }

    private void exportWithEditor(String path, VideoConfig conf, VideoConfiguration vc, final ExportListener listener) {
        final int r = exportEditor.export(path, vc, conf.getAudioConfiguration(),
                new EnhanceVideoEditor.EditorListener() {

                    // Set once the export is being cancelled, so later progress callbacks do
                    // nothing.
                    private boolean cancelled;


                    @Override
                    public void onSaveStart(EnhanceVideoEditor iVideoEditor) {
                        if (listener != null) {
                            listener.onExportStart();
                        }

                    }

                    @Override
                    public void onSaveProgress(EnhanceVideoEditor iVideoEditor, int curTime, int duration) {
                        if (cancelled) {
                            return;
                        }
                        if (listener != null) {
                            // A false return from the listener cancels the editor export.
                            if (!listener.onExporting(curTime, duration)) {
                                cancelled = true;
                                exportEditor.cancel();
                            }
                        }

                        // Losing export permission mid-export also cancels.
                        if (!AlvaZaAuth.exportEnable()) {
                            cancelled = true;
                            exportEditor.cancel();
                        }

                    }

                    @Override
                    public void onSavePost(EnhanceVideoEditor iVideoEditor, int result) {
                        // The editor is released before the listener runs, so a new export can
                        // start from the callback.
                        releaseExportEditor();
                        // Permission is checked again; without it the result is replaced by
                        // RESULT_APPVERIFY_ERROR.
                        if (AlvaZaAuth.exportEnable()) {
                            if (listener != null) {
                                // Known codes are passed as they are, others as
                                // WHAT_CODE_CORE_INTERNAL with the raw code second.
                                if (MediaUtils.isKnownResult(result)) {
                                    listener.onExportEnd(result, 0, null);
                                } else {
                                    listener.onExportEnd(WHAT_CODE_CORE_INTERNAL, result,
                                            null);
                                }
                            }
                        } else {
                            android.util.Log.e(TAG, "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                            if (listener != null) {
                                listener.onExportEnd(RESULT_APPVERIFY_ERROR, 0,
                                        AlvaZaAuth.exportFailedMsg());
                            }
                        }


                    }
                }, -1, false, conf.getVideoDescription()
        );
        // A negative return means the export did not start; the editor is released and the code
        // reported the same way as in onSavePost.
        if (r < RESULT_SUCCESS) {
            releaseExportEditor();
            if (listener != null) {
                if (MediaUtils.isKnownResult(r)) {
                    listener.onExportEnd(r, 0, null);
                } else {
                    listener.onExportEnd(WHAT_CODE_CORE_INTERNAL, r, null);
                }
            }
        }
    }

    private void applyWatermark(Watermark mark, EnhanceVideoEditor s) {
        // ListUtils places the watermark using the output size and scenes.
        ListUtils.applyWatermark(mark, s, outputSize, buildSource.getScenes());
    }

    private void applyTrailer(EditorSink sink) {
        // The trailer is added to whichever sink is given, the export editor or the preview.
        ListUtils.applyTrailer(sink, trailer);
    }

    void prepareAeFragments() {
        if (previewController != null) {
            // Sets the start flags of the recorded fragments through the loader.
            previewController.setStartFlags(aeFragments);
        }
    }

    private void buildPreview(final VirtualVideoView view) {
        // Clears the view before new layers are added.
        view.reset();

        outputSize.set(view.getPreviewMaxWH(), 0);

        // A view ratio of 0 lets the first media decide the shape.
        previewAspectRatio = view.getPreviewAspectRatio();
        getMediaObjectOutSize(buildSource.getScenes(), previewAspectRatio, outputSize);
        visualItems = new ArrayList<>();
        textureItems.clear();
        // When a fragment uses all scenes, scene visuals and textures are not built.
        if (!hasUseAllSceneFragment()) {
            visualItems = buildVisuals(view.getContext(), false);
            builtVisualItems.addAll(visualItems);
            List<TextureItem> builtTextures = collectResourceItems();
            if (builtTextures != null && !builtTextures.isEmpty()) {
                textureItems.addAll(builtTextures);
            }
        }

        // Background visuals are put at the front of the list, before scene visuals.
        addBackgroundVisuals(view.getContext(), visualItems, false);
        // 增加aefragments
        copyAeFragments();
        // Copies scene fragments into aeFragments, then builds the custom draw layer from them and
        // the custom draws.
        buildCustomDrawLayer(view.getContext(), visualItems, false);

        List<AnimationEffects> animationEffects = toAnimationEffects(rangeEffects);
        if (animationEffects.size() > 0) {
            this.animationEffects.addAll(animationEffects);
        }
        animationEffects = toAnimationEffects(timelineEffects);
        if (animationEffects.size() > 0) {
            timelineAnimationEffects.addAll(animationEffects);
        }
        // Order of adding: scene, background and fragment visuals, timeline effects,
        // picture-in-picture, custom draw layer, range effects, then MV and dewatermark layers and
        // subtitles in flag order, audio, textures and watermarks.
        for (VisualM visual : visualItems) {
            view.addMedia(visual);
        }

        // Subtitles, blend visuals and dewatermark effects are rebuilt from their records at the
        // new output size.
        subtitleItems.clear();
        subtitleItems.addAll(collectSubtitles());


        {
            blendVisuals.clear();
            blendVisuals.addAll(collectDewatermarkVisuals());
            dewatermarkAnimationEffects.clear();
            dewatermarkAnimationEffects.addAll(createDewatermarkEffects());
        }

        for (AnimationEffects eff : timelineAnimationEffects) {
            view.addMedia(eff);
        }
        List<VisualM> pips = pipTrack.build(view.getContext(), outputSize,
                false);

        for (VisualM visual : pips) {
            view.addMedia(visual);
        }
        if (customDrawLayer != null) {
            view.addMedia(customDrawLayer);

        }

        for (AnimationEffects eff : this.animationEffects) {
            view.addMedia(eff);
        }

        // When true, MV, dewatermark and mask-subtitle layers go in before the subtitles.
        if (titlingAndSpEffectOuter) {
            buildIntoView(view);
            for (SubtitleItem item : subtitleItems) {
                // Zero-length subtitles are not added.
                if (item.getTimelineFrom() < item.getTimelineTo()) {

                    view.addMedia(item);
                }
            }

        } else {
            for (SubtitleItem item : subtitleItems) {

                if (item.getTimelineFrom() < item.getTimelineTo()) {

                    view.addMedia(item);
                }
            }
            buildIntoView(view);

        }
        for (int i = 0; i < musicAudioObjects.size(); i++) {
            view.addMedia(musicAudioObjects.get(i));
        }
        for (int i = 0; i < bgmAudioObjects.size(); i++) {
            view.addMedia(bgmAudioObjects.get(i));
        }
        for (TextureItem item : textureItems) {
            view.addMedia(item);
        }
        List<VisualM> watermarks = watermarkTrack.build(view.getContext(), outputSize,
                false);
        for (VisualM visual : watermarks) {
            view.addMedia(visual);
        }
        // With no view ratio, the computed output ratio sets the preview size.
        if (view.getPreviewAspectRatio() == 0) {
            view.setPreviewSize(outputSize.max(), (float) outputSize.width
                    / (float) outputSize.height, false);
        } else {
            view.setPreviewSize(outputSize.max(), view.getPreviewAspectRatio(), false);
        }

        if (trailer != null) {
            applyTrailer(view.getPlaybackPreview());
        }
        view.finishBuild();
        view.seekTo(0);
        view.setBuildVirtualVideo(this);
        // The scene editor receives the built visuals so later scene edits act on the live view.
        sceneEditor = new SceneEditor(this, view, visualItems,
                view.getExtVirtualVideoView());
        // Marks the instance for playback, which makes export throw.
        usedForPlayback = true;
    }

    /**
     * 增加背景媒体对象
     */
    private void addBackgroundVisuals(final Context context,
                                      List<VisualM> builtItems, boolean forExport) {
        final List<Media2> items = new ArrayList<>();
        for (MediaObject layer : backgroundMedia) {
            ImageObject builtItem = null;
            // Only image and video background media are built; other types are skipped.
            if (layer.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {

                // The duration goes from seconds to truncated milliseconds: 3.5 s gives 3500 ms.
                builtItem = new ImageObject(layer.getMediaPath(),
                        (int) (layer.getIntrinsicDuration() * 1000),
                        layer.getWidthInternal(), layer.getHeightInternal());
            } else if (layer.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                builtItem = new VideoObject(layer.getMediaPath(),
                        (int) (layer.getIntrinsicDuration() * 1000),
                        layer.getWidthInternal(), layer.getHeightInternal(),
                        layer.isHasAudio());
            }
            if (builtItem != null) {
                // The media config is applied over the whole output rectangle.
                FilterFactory.applyMediaConfig(context, builtItem,
                        layer, forExport, new Rect(0, 0, outputSize.width,
                                outputSize.height), false);

                if (layer.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    VideoObject vo = (VideoObject) builtItem;

                    int duration = vo.getTimelineTo() - vo.getTimelineFrom();
                    // A timeline longer than the source range turns looping on: a 10000 ms
                    // timeline over a 0–4000 ms source loops.
                    if (duration > 0 && duration > (vo.getSourceEnd() - vo.getSourceStart())) {
                        // 视频循环播放
                        vo.setLoop(true);

                    }
                    // Trim and timeline are applied only when their end is after their start.
                    if (layer.getTrimEnd() > layer.getTrimStart()) {
                        vo.setTrim(
                                MiscUtils.s2ms(layer.getTrimStart()),
                                MiscUtils.s2ms(layer.getTrimEnd()));

                    }

                    if (layer.getTimelineTo() > layer
                            .getTimelineFrom()) {
                        vo.setTimelineRange(
                                MiscUtils.s2ms(layer.getTimelineFrom()),
                                MiscUtils.s2ms(layer.getTimelineTo()));

                    }
                    vo.setReversed(layer.isAudioMute());
                    vo.setVolume(layer.getMixFactor());
                    vo.setSpeed(layer.getSpeed());
                    vo.setForceSWDecoder(layer.isForceSWDecoder());
                    // Blend mode 2 when the media has an independent mix factor, 0 otherwise.
                    vo.setBlendMode(layer.isIndependentMixFactor() ? 2 : 0);

                }
                items.add(builtItem);
            }
        }
        // Inserted at index 0, ahead of the items already in the list.
        builtItems.addAll(0, items);
    }

    private synchronized void buildEditor(EnhanceVideoEditor editor,
                                          float aspectRatio,
                                          boolean bEdge, boolean noBVDecoder,
                                          boolean exporting) {

        // With no scenes the instance method falls back to AE fragment shape or 960x960.
        if (buildSource.getScenes().size() == 0) {
            getMediaObjectOutSize(aspectRatio, outputSize);
        } else {
            getMediaObjectOutSize(buildSource.getScenes(),
                    aspectRatio, outputSize, noBVDecoder, bEdge);
        }
        // Only exports apply MediaUtils.alignSize and log the result.
        if (exporting) {
            MediaUtils.alignSize(outputSize, noBVDecoder);
            LogUtil.i(TAG, "build:" + noBVDecoder + " aspectRatio:"
                    + aspectRatio + " mOutputSize:" + outputSize);
        }
        List<VisualM> builtItems = new ArrayList<>();
        List<TextureItem> builtTextures = new ArrayList<>();

        // When a fragment uses all scenes, scene visuals and textures are skipped.
        if (!hasUseAllSceneFragment()) {
            builtItems = buildVisuals(EnhanceVideoEditor.getAppContext(), true);
            builtVisualItems.addAll(builtItems);
            builtTextures = collectResourceItems();
        }
        addBackgroundVisuals(EnhanceVideoEditor.getAppContext(), builtItems, true);
        // 增加aefragments
        copyAeFragments();
        buildCustomDrawLayer(EnhanceVideoEditor.getAppContext(), builtItems, exporting);
        int duration = 0;
        for (VisualM visual : builtItems) {
            editor.addMedia(visual);

            // Tracks the latest timeline end to place end media when it has no valid timeline.
            duration = Math.max(visual.getTimelineTo(), duration);
        }

        for (int i = 0; i < musicAudioObjects.size(); i++) {
            editor.addMedia(musicAudioObjects.get(i));
        }
        for (int i = 0; i < bgmAudioObjects.size(); i++) {
            editor.addMedia(bgmAudioObjects.get(i));
        }

        {
            // Subtitles, blend visuals and dewatermark effects are rebuilt at the current output
            // size.
            subtitleItems.clear();
            subtitleItems.addAll(collectSubtitles());

            blendVisuals.clear();
            blendVisuals.addAll(collectDewatermarkVisuals());
            dewatermarkAnimationEffects.clear();
            dewatermarkAnimationEffects.addAll(createDewatermarkEffects());
        }
        List<AnimationEffects> animationEffects = toAnimationEffects(timelineEffects);
        if (animationEffects.size() > 0) {
            timelineAnimationEffects.addAll(animationEffects);
        }
        for (AnimationEffects eff : timelineAnimationEffects) {

            editor.addMedia(eff);
        }

        List<VisualM> pictureInPictureLayer = pipTrack.build(EnhanceVideoEditor.getAppContext(),
                outputSize, false);

        for (VisualM visual : pictureInPictureLayer) {
            editor.addMedia(visual);
        }

        animationEffects = toAnimationEffects(rangeEffects);
        if (animationEffects.size() > 0) {
            this.animationEffects.addAll(animationEffects);
        }
        for (AnimationEffects eff : this.animationEffects) {
            editor.addMedia(eff);
        }
        if (customDrawLayer != null) {
            editor.addMedia(customDrawLayer);
        }

        // Same order switch as the preview: when true, buildEffects layers go before the
        // subtitles.
        if (titlingAndSpEffectOuter) {
            buildIntoSink(editor);
            for (SubtitleItem item : subtitleItems) {
                editor.addMedia(item);
            }
        } else {
            for (SubtitleItem item : subtitleItems) {
                editor.addMedia(item);
            }
            buildIntoSink(editor);
        }

        for (TextureItem item : builtTextures) {
            editor.addMedia(item);
        }

        // watermark图层
        List<VisualM> watermarkLayer = watermarkTrack.build(EnhanceVideoEditor.getAppContext(),
                outputSize, false);
        // Watermark layers are added after subtitles and textures.
        for (VisualM visual : watermarkLayer) {
            editor.addMedia(visual);
        }
        if (endMediaTrack != null) {
            MediaObject endObject = endMediaTrack.firstMedia();
            // An end media without a valid timeline (start below 0 or not before its end) is
            // placed after everything else.
            if (endObject != null) {
                // 未设置有效时间线时，接在其他内容之后
                if (!(endObject.getTimelineFrom() >= 0
                        && endObject.getTimelineFrom() < endObject
                        .getTimelineTo())) {

                    // With visuals ending at 12000 ms and a 15000 ms custom layer, the end media
                    // starts at 15 s and lasts its own duration.
                    float max = customDrawLayer != null ? MiscUtils
                            .ms2s(Math.max(duration,
                                    customDrawLayer.getDuration())) : MiscUtils
                            .ms2s(duration);
                    endObject.setTimelineRange(max, max
                            + endObject.getDuration());
                }
                for (VisualM endLayer : endMediaTrack.build(EnhanceVideoEditor.getAppContext(),
                        outputSize, false)) {
                    editor.addMedia(endLayer);
                }
            }
        }
    }

    /**
     * Integer width and height inherited from EditorSize; getMediaObjectOutSize and the builds
     * read and replace them in place.
     */
    public static class Size extends EnhanceVideoEditor.EditorSize {

        public Size(int width, int height) {
            super(width, height);
        }

        /**
         * The longer side, used throughout as the size limit.
         */
        public int max() {
            return Math.max(width, height);
        }

        public int getWidth() {
            return width;
        }

        /**
         * 设置宽高
         *
         * @param w 宽
         * @param h 高
         */
        public void set(int w, int h) {
            // No checks: zero or negative values are stored as given.
            width = w;
            height = h;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "Size w:" + width + ",h:" + height;
        }
    }

    /**
     * A float width and height pair that can be written to and read from a Parcel.
     */
    public static class SizeF implements Parcelable {

        public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
            @Override
            public SizeF createFromParcel(Parcel in) {
                return new SizeF(in);
            }

            @Override
            public SizeF[] newArray(int size) {
                return new SizeF[size];
            }
        };

        private float width;

        private float height;

        public SizeF(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public SizeF(SizeF size) {
            this.width = size.width;
            this.height = size.height;
        }

        /**
         * Reads width then height, the order writeToParcel writes them.
         */
        protected SizeF(Parcel in) {
            width = in.readFloat();
            height = in.readFloat();
        }

        public float getHeight() {
            return height;
        }

        public float getWidth() {
            return width;
        }

        public float max() {
            return Math.max(width, height);
        }

        /**
         * 设置宽高
         *
         * @param w 宽
         * @param h 高
         */
        public void set(float w, float h) {
            width = w;
            height = h;
        }

        @Override
        public String toString() {
            // Starts with Object.toString's class and hash text.
            return super.toString() + " w:" + width + ",h:" + height;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(width);
            dest.writeFloat(height);
        }
    }

    public interface PreviewSizeCallBack {

        /**
         * Receives the size computed by asyncGetPreviewSize.
         */
        void onPreivewSize(Size previewSize);
    }

    private void buildIntoSink(EditorSink sink) {
        // Exactly one of sink and view is non-null, so buildEffects adds to the editor.
        buildEffects(sink, null);
    }

    private void buildIntoView(VirtualVideoView view) {
        // Passes the view so buildEffects adds to the preview.
        buildEffects(null, view);
    }

    /**
     * 添加MV、去水印及遮罩字幕图层
     */

    private void buildEffects(EditorSink sink, VirtualVideoView view) {
        MVTemplate mt;
        // Without an MV id, a template is filled from the added MV effects; otherwise the SDK's
        // current MV is used, which may be null.
        if (mvId == 0) {
            mt = new MVTemplate();
            MVTemplateRegistry.getInstance().fill(mt, blendEffects);
        } else {
            mt = AlvaZa.getCurrentMV(mvId);
        }
        {

            // Assigns mvObjects as a side effect, so findVisual and the mix factor and filter
            // methods see the latest MV media.
            if (mt != null && (mvObjects = mt.createMediaList(true, removeMvMusicFlag)) != null) {
                float videoDuration = getDuration();
                for (Media2 od : mvObjects) {
                    if (od instanceof AudioObject) {
                        // MV audio with a 0 to 0 range is stretched to the video length: 8.2 s
                        // gives 0–8200 ms.
                        if (videoDuration > 0 && od.getTimelineFrom() == od.getTimelineTo()
                                && od.getTimelineTo() == 0) {
                            od.setTimelineRange(0,
                                    (int) (1000f * videoDuration));
                        }
                    }
                    if (sink != null) {
                        sink.addMedia(od);
                    } else if (view != null) {

                        view.addMedia(od);
                    }
                }
                // Filters are applied to the MV visuals only when MV filters are enabled.
                applyFiltersToMv();
            }

            for (BlendVisualM o : blendVisuals) {
                if (sink != null) {
                    sink.addMedia(o);
                } else if (view != null) {
                    view.addMedia(o);
                }
            }

            // Mask subtitle visuals are created fresh on each call.
            for (BlendVisualM o : collectMaskSubtitleVisuals()) {
                if (sink != null) {
                    sink.addMedia(o);
                } else if (view != null) {
                    view.addMedia(o);
                }
            }

            for (AnimationEffects od : dewatermarkAnimationEffects) {
                if (sink != null) {
                    sink.addMedia(od);
                } else if (view != null) {
                    view.addMedia(od);
                }
            }
        }
    }

    private VirtualVideo clearEffectCaches() {
        // Clears records and built lists without recycling, so callers recycle built effects
        // first.
        effectsByType.clear();
        effectsByKey.clear();
        animationEffects.clear();
        rangeEffects.clear();
        timelineEffects.clear();
        timelineAnimationEffects.clear();
        return this;
    }

    private boolean hasUseAllSceneFragment() {
        for (final AEFragmentItem item : aeFragments) {
            // One all-scene fragment is enough to skip building scene visuals.
            if (item.getInfo().isUseAllScene()) {
                return true;
            }
        }
        return false;
    }

    private void applyFiltersToMv() {
        // Runs only with MV filters enabled and MV media built.
        if (mvFilterEnabled && mvObjects != null && mvObjects.size() > 0) {
            for (Media2 mo : mvObjects) {
                if (mo instanceof VisualM) {
                    VisualM iiMo = (VisualM) mo;
                    int count = filterConfigs.size();
                    for (int i = 0; i < count; i++) {
                        // All current filter configs are added, with the first one flagged.
                        iiMo.addFilter(filterConfigs.get(i).getId(), filterConfigs.get(i).build(), i == 0);
                    }

                    iiMo.applyFilters();
                }
            }
        }
    }

    private void applyFiltersToCustomDraw() {
        // Does nothing until a custom draw layer is built.
        if (customDrawLayer != null) {
            int count = filterConfigs.size();
            for (int i = 0; i < count; i++) {
                customDrawLayer.addFilter(filterConfigs.get(i).getId(), filterConfigs.get(i).build(), i == 0);
            }

            customDrawLayer.applyFilters();
        }
    }

    /**
     * The argument must be a different list from filterConfigs: passing the list from
     * getFilterList() clears it before copying, leaving no filters.
     */
    private void applyFilterConfigs(List<VisualFilterConfig> filters, boolean applyOnly)
            throws InvalidArgumentException {
        if (filterConfigs == null) {
            filterConfigs = new ArrayList<>();
        } else {
            filterConfigs.clear();
        }
        // multiFilter starts as applyOnly, becomes false for a null or empty list and true for
        // more than one config.
        multiFilter = applyOnly;
        if (filters == null || filters.size() == 0) {

            multiFilter = false;

        } else {
            if (filters.size() > 1) {
                multiFilter = true;
            }
        }
        for (int i = 0; filters != null && i < filters.size(); i++) {
            filterConfigs.add(filters.get(i));
        }
        // BuildSource receives the same list instance, then existing MV and custom draw layers are
        // refiltered.
        buildSource.setFilterConfigs(filterConfigs);
        applyFiltersToMv();
        applyFiltersToCustomDraw();
    }

    private static int align(int value, int alignment) {
        // Delegates rounding to MiscUtils.alignValue.
        return MiscUtils.alignValue(value, alignment);
    }

    private static void fitSize(Size size, float aspectRatio, int max) {
        // A ratio above 1 keeps the limit as width; 1 or below keeps it as height: ratio 0.5 with
        // max 640 gives 320x640.
        if (aspectRatio > 1.0f) {
            size.set(max, (int) (max / aspectRatio));
        } else {
            size.set((int) (max * aspectRatio), max);
        }
    }

    /**
     * 查找插入新图层时参照的图层
     */
    private VisualM findVisual(int type) {
        // Type 1 serves subtitles, 2 picture-in-picture and per-media effects, 3 and 4 dewatermark
        // layers, and 5 the WatermarkEx; each type searches its own chain and null means no anchor
        // was found.
        if (type == 1) {
            if (titlingAndSpEffectOuter) {
                if (watermarkTrack != null) {
                    VisualM less = watermarkTrack.getFirstVisual();
                    if (less != null) {
                        return less;
                    }
                }

            } else {
                if (mvObjects != null && mvObjects.size() > 0) {
                    for (Media2 media : mvObjects) {
                        if (media instanceof VisualM) {
                            return (VisualM) media;
                        }
                    }
                }
                if (blendVisuals.size() > 0) {
                    return blendVisuals.get(0);
                } else if (watermarkTrack != null) {
                    VisualM less = watermarkTrack.getFirstVisual();
                    if (less != null) {
                        return less;
                    }
                }
            }
        } else if (type == 2) {
            // Type 2 uses the range-effect search of findPreviewVisual.
            return findPreviewVisual(false);
        } else if (type == 3 || type == 4) {
            // 更新模糊和水印
            if (titlingAndSpEffectOuter) {
                // With the flag on, dewatermark layers anchor to the first subtitle, otherwise to
                // the first watermark visual.
                if (subtitleItems.size() > 0) {
                    return subtitleItems.get(0);
                } else if (watermarkTrack != null) {
                    VisualM less = watermarkTrack.getFirstVisual();
                    if (less != null) {
                        return less;
                    }
                }

            } else {
                if (watermarkTrack != null) {
                    VisualM less = watermarkTrack.getFirstVisual();
                    if (less != null) {
                        return less;
                    }
                }

            }
        } else if (type == 5) {

            // With the flag on, subtitles come first, then blend visuals, then MV visuals; with it
            // off, blend visuals, MV visuals, then subtitles.
            if (titlingAndSpEffectOuter) {
                if (subtitleItems.size() > 0) {
                    return subtitleItems.get(0);
                } else if (blendVisuals.size() > 0) {
                    return blendVisuals.get(0);
                } else if (mvObjects != null && mvObjects.size() > 0) {
                    for (Media2 media : mvObjects) {
                        if (media instanceof VisualM) {
                            return (VisualM) media;
                        }
                    }
                }
            } else {
                if (blendVisuals.size() > 0) {
                    return blendVisuals.get(0);
                }
                if (mvObjects != null && mvObjects.size() > 0) {
                    for (Media2 media : mvObjects) {
                        if (media instanceof VisualM) {
                            return (VisualM) media;
                        }
                    }
                }
                if (subtitleItems.size() > 0) {
                    return subtitleItems.get(0);
                }
            }
            // Type 5 then falls back to range effects, picture-in-picture and timeline effects in
            // that order.
            if (animationEffects.size() > 0) {
                return animationEffects.get(0);
            }
            if (pipTrack != null) {
                VisualM less = pipTrack.getFirstVisual();
                if (less != null) {
                    return less;
                }
            }
            if (timelineAnimationEffects.size() > 0) {
                return timelineAnimationEffects.get(0);
            }
        }
        return null;
    }

    private VisualM findPreviewVisual(boolean pip) {
        // The true branch, used for timeline effects, looks at picture-in-picture before MV, blend
        // and subtitle layers.
        if (pip) {
            if (pipTrack != null) {
                VisualM less = pipTrack.getFirstVisual();
                if (less != null) {
                    return less;
                }
            }
            // When MV media exists but has no visual, the blend and subtitle checks are skipped
            // and the watermark fallback is used.
            if (mvObjects != null && mvObjects.size() > 0) {
                for (Media2 media : mvObjects) {
                    if (media instanceof VisualM) {
                        return (VisualM) media;
                    }
                }
            } else if (blendVisuals.size() > 0) {
                return blendVisuals.get(0);
            } else if (subtitleItems.size() > 0) {
                return subtitleItems.get(0);
            }
        } else {
            // The false branch prefers the custom draw layer, then MV, blend and subtitle layers.
            if (customDrawLayer != null) {
                return customDrawLayer;
            } else if (mvObjects != null && mvObjects.size() > 0) {
                for (Media2 media : mvObjects) {
                    if (media instanceof VisualM) {
                        return (VisualM) media;
                    }
                }
            } else if (blendVisuals.size() > 0) {
                return blendVisuals.get(0);
            } else if (subtitleItems.size() > 0) {
                return subtitleItems.get(0);
            }
        }
        // The first watermark visual is the last fallback for both branches.
        if (watermarkTrack != null) {
            VisualM less = watermarkTrack.getFirstVisual();
            if (less != null) {
                return less;
            }
        }
        return null;
    }

    private List<SubtitleItem> collectSubtitles() {
        // Built from subtitles and captions at the current output size.
        return ListUtils.createSubtitleItems(subtitleLites, outputSize, captionConverter, captions);
    }

    // 遮罩字幕
    private List<BlendVisualM> collectMaskSubtitleVisuals() {
        return ListUtils.createMaskSubtitleVisuals(maskSubtitleLites, outputSize);
    }

    private List<TextureItem> collectResourceItems() {
        // Reads builtVisualItems, so it must run after buildVisuals.
        return ListUtils.createTextureItems(buildSource.getScenes(), builtVisualItems);
    }


    private List<BlendVisualM> collectDewatermarkVisuals() {
        final List<BlendVisualM> visuals = new ArrayList<>();
        int dcount = dewatermarks.size();
        for (int i = 0; i < dcount; i++) {
            DewatermarkObject dw = dewatermarks.get(i);
            bindMosaicOrBlur(dw, visuals);
        }
        return visuals;
    }

    private void bindMosaicOrBlur(DewatermarkObject dw, List<BlendVisualM> visuals) {
        // Other types are ignored; an object without a lite object keeps any earlier binding and
        // adds nothing.
        if (dw.getType() == DewatermarkObject.Type.mosaic
                || dw.getType() == DewatermarkObject.Type.blur) {
            CaptionLiteObject so = dw.getLiteObject();
            if (so != null) {
                // The region is converted into a SubtitleItem at the output size and wrapped with
                // its time range in milliseconds.
                SubtitleItem item = CaptionConverter.createItem(so, outputSize);

                DewatermarkBinding ii = new DewatermarkBinding(item,
                        MiscUtils.s2ms(dw.getTimelineStart()),
                        MiscUtils.s2ms(dw.getTimelineEnd()),
                        dw.getType(),
                        dw.getValue());
                dw.bindInternalObject(ii);
                visuals.add(ii.getBlendVisual());
            }
        }
    }

    private List<AnimationEffects> createDewatermarkEffects() {
        List<AnimationEffects> effects = new ArrayList<>();
        int dcount = dewatermarks.size();
        for (int i = 0; i < dcount; i++) {
            DewatermarkObject dw = dewatermarks.get(i);
            // Only watermark-type dewatermarks produce effects, each bound back to its object.
            if (dw.getType() == DewatermarkObject.Type.watermark) {
                AnimationEffects ef = dw.createEffect();
                dw.bindInternalObject(ef);
                effects.add(ef);
            }
        }
        return effects;
    }

    private void unbindSubtitle(VirtualVideoView view, CaptionLiteObject servo) {
        // The binding is either one SubtitleItem or a list of them.
        Object object = servo.getBindInternalObject();

        if (object != null) {
            // The binding is cleared first so a later unbind does nothing.
            servo.bindInternalObject(null);
            if (object instanceof SubtitleItem) {
                if (view != null) {
                    removeSubtitleItem(view, (SubtitleItem) object);
                }
            } else if (object instanceof List) {
                List<SubtitleItem> items = (List<SubtitleItem>) object;
                int size = items.size();
                if (view != null) {
                    for (int i = 0; i < size; i++) {
                        SubtitleItem servoItem = items
                                .get(i);
                        removeSubtitleItem(view, servoItem);
                    }
                }
                items.clear();
            }
        }
    }

    private void removeSubtitleItem(VirtualVideoView view,
                                    SubtitleItem subtitle) {
        if (subtitle != null) {
            // Dropped from the tracked list, removed from the view only when it was inserted, then
            // recycled.
            subtitleItems.remove(subtitle);

            if (subtitle.getTimelineFrom() < subtitle.getTimelineTo()) {

                view.removeMedia(subtitle, false);
            }
            subtitle.recycle();
        }
    }

    private void unbindCaption(VirtualVideoView view, CaptionObject servo) {
        Object object = servo.getBindInternalObject();

        if (object != null) {
            servo.bindInternalObject(null);
            // Caption bindings are always the path-to-items map built by updateCaption.
            Map<String, List<SubtitleItem>> chunk = (Map<String, List<SubtitleItem>>) object;
            for (Map.Entry<String, List<SubtitleItem>> servoRefer : chunk
                    .entrySet()) {
                if (servoRefer != null) {
                    Iterator<SubtitleItem> item = servoRefer
                            .getValue().iterator();

                    while (item.hasNext()) {
                        SubtitleItem entry = item.next();

                        if (entry != null) {
                            // An item leaves the view only when it was tracked in subtitleItems;
                            // it is recycled either way.
                            if (subtitleItems.remove(entry)) {

                                view.removeMedia(entry, false);
                            }
                            entry.recycle();
                        }
                    }
                    servoRefer.getValue().clear();
                }

            }
            chunk.clear();
        }
    }

    private void unbindDewatermark(VirtualVideoView view, DewatermarkObject dw) {
        final Object binding = dw.getBindInternalObject();
        // Cleared before the type check, so the object has no binding afterwards.
        dw.bindInternalObject(null);
        if (binding instanceof AnimationEffects) {
            // 去水印
            final AnimationEffects ef = (AnimationEffects) binding;

            dewatermarkAnimationEffects.remove(ef);

            if (view != null) {

                view.removeMedia(ef, false);
            }
            ef.recycle();

        } else if (binding instanceof DewatermarkBinding) {
            final DewatermarkBinding ii = (DewatermarkBinding) binding;
            if (view != null) {

                view.removeMedia(ii.getVisual(), false);
            }
            // Blend visuals are removed from both the view and the list, then the binding is
            // recycled.
            blendVisuals.remove(ii.getVisual());
            ii.recycle();
        }
    }

    private List<VisualM> buildVisuals(Context context, boolean changingScene) {
        // Records which build ran so reset knows whether to clean scene media.
        this.skipSceneResources = changingScene;
        builtVisualItems.clear();
        visualObjects.clear();
        // A new BuildHelper shares the music list, loader, range effects and BuildSource with this
        // object.
        return (this.helper = new BuildHelper(context, outputSize, exportAspectRatio, hwEncoderEnabled,
                exportDurationMs, musicAudioObjects, previewController, rangeEffects, buildSource))
                .buildVisuals(changingScene);

    }

    private List<AnimationEffects> toAnimationEffects(List<EffectItem> items) {
        // ListUtils turns each effect record into AnimationEffects.
        return ListUtils.createAnimationEffects(items);
    }



    /** The pitch of the custom voice (MUSIC_FILTER_CUSTOM), 0..1. */
    private float musicPitch = 0.5f;

    /**
     * Only stored and returned; nothing else in this class reads it.
     */
    public float getMusicPitch() {
        return musicPitch;
    }

    public void setMusicPitch(float pitch) {
        musicPitch = pitch;
    }

    /** The voice changer entry chosen for the whole video (a MusicFilterType ordinal). */
    private int soundEffectId = MusicFilterType.MUSIC_FILTER_NORMAL.ordinal();

    /**
     * Only stored and returned; nothing else in this class reads it.
     */
    public int getSoundEffectId() {
        return soundEffectId;
    }

    public void setSoundEffectId(int id) {
        soundEffectId = id;
    }
}
