package com.dordavia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alvaza.AlvaZa;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dordavia.api.SdkEntry;
import com.dordavia.demo.MusicAlbumActivity;
import com.dordavia.fragment.BackgroundNewFragment;
import com.dordavia.fragment.BaseFragment;
import com.dordavia.fragment.AudioFragment;
import com.dordavia.fragment.AudioInfo;
import com.dordavia.fragment.BeautyFragment;
import com.dordavia.fragment.CollageFragment;
import com.dordavia.fragment.DurationFragment;
import com.dordavia.fragment.EffectFreezeFragment;
import com.dordavia.fragment.EffectsFragment;
import com.dordavia.fragment.FilterConfigFragment;
import com.dordavia.fragment.FilterFragmentLookup;
import com.dordavia.fragment.FilterFragmentLookupBase;
import com.dordavia.fragment.GraffitiFragment;
import com.dordavia.fragment.KadianFragment;
import com.dordavia.fragment.MediaTrimFragment;
import com.dordavia.fragment.MusicEffectFragment;
import com.dordavia.fragment.MusicMainFragment;
import com.dordavia.fragment.MusicManyFragment;
import com.dordavia.fragment.OSDFragment;
import com.dordavia.fragment.RotateFragment;
import com.dordavia.fragment.SortMediaFragment;
import com.dordavia.fragment.SoundFragment;
import com.dordavia.fragment.SpeedFragment;
import com.dordavia.fragment.SubtitleFragment;
import com.dordavia.fragment.TransitionFragment;
import com.dordavia.fragment.VideoEditFragmentNew;
import com.dordavia.fragment.VolumeFragment;
import com.dordavia.fragment.WatermarkFragment;
import com.dordavia.fragment.host.LookupFilterCallback;
import com.dordavia.listener.EffectCallback;
import com.dordavia.listener.EffectEditListener;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.manager.ExportConfiguration;
import com.dordavia.manager.TrimConfiguration;
import com.dordavia.manager.UIConfiguration;
import com.dordavia.model.CollageInfo;
import com.dordavia.model.EffectItem;
import com.dordavia.model.GraffitiInfo;
import com.dordavia.model.MOInfo;
import com.dordavia.model.ShortVideoInfoImp;
import com.dordavia.model.SoundInfo;
import com.dordavia.model.VideoOb;
import com.dordavia.model.WordInfo;
import com.dordavia.utils.EditorDraftStore;
import com.dordavia.ui.DragBorderLineView;
import com.dordavia.ui.PaintView;
import com.dordavia.ui.edit.ThumbNailLineGrop;
import com.dordavia.utils.CollageInfoUtils;
import com.dordavia.utils.EditorHost;
import com.dordavia.utils.FilterConfigStore;
import com.dordavia.utils.IMediaParamImp;
import com.dordavia.utils.MediaParamController;
import com.dordavia.utils.PlaybackUtils;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.VolumeController;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's main screen: opens on the clips that {@link SdkEntry} hands it, lays them out on
 * the timeline, previews them and hosts the bottom toolbar and the edit panels.
 */
public class VideoEditActivity extends AppCompatActivity implements PlayerController,
        SceneListProvider, EditorHost, LookupFilterCallback, MediaParamController,
        FilterConfigStore, MusicEffectFragment.EffectListener, AnalyticsEvent, EffectCallback {

    private final List<Scene> scenes = new ArrayList<>();
    private final List<PlayerListener> playerListeners = new ArrayList<>();
    private final VirtualVideo editVideo = new VirtualVideo();
    private final VirtualVideo tempVideo = new VirtualVideo();
    private VirtualVideoView previewView;
    private FrameLayout wordsContainer;
    private VideoEditFragmentNew editMenu;
    private ThumbNailLineGrop thumbLine;
    private int currentClipIndex;
    private int lookupIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the toolbar and panels size themselves from the engine's display metrics
        CoreUtils.init(this);
        setContentView(R.layout.activity_video_edit);
        previewView = findViewById(R.id.video_edit_preview);
        wordsContainer = findViewById(R.id.edit_words_container);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATHS);
        // a draft (SdkEntry.onEditDraft) opens on its media, from the draft store
        ShortVideoInfoImp draft = EditorDraftStore.getInstance().getDraft(getIntent().getIntExtra(SdkEntry.EXTRA_DRAFT_ID, 0));
        if (draft != null) {
            paths = draft.getMediaPaths();
        }
        try {
            for (String path : paths == null ? new ArrayList<String>() : paths) {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(new MediaObject(this, path));
                scenes.add(scene);
            }
        } catch (InvalidArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                for (PlayerListener l : new ArrayList<>(playerListeners)) {
                    l.onPositionChanged((int) (position * 1000), getDuration());
                }
            }

            @Override
            public void onPlayerPrepared() {
                for (PlayerListener l : new ArrayList<>(playerListeners)) {
                    l.onPrepared();
                }
            }

            @Override
            public void onPlayerCompletion() {
                for (PlayerListener l : new ArrayList<>(playerListeners)) {
                    l.onPlaybackCompleted();
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                return false;
            }
        });
        editMenu = VideoEditFragmentNew.newInstance(SdkEntry.getSdkService().getUIConfig());
        editMenu.setListener(new MenuActions());
        thumbLine = findViewById(R.id.edit_thumb_line);
        thumbLine.setVideoHandleListener(this);
        thumbLine.setListener(new TimelineActions());
        showTimeline();
        refreshPreview(false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_menu_container, editMenu).commit();
        findViewById(R.id.edit_export).setOnClickListener(v -> export());
        // the main menu's tabs: the toolbar's preview, audio and edit bars
        findViewById(R.id.edit_tab_preview).setOnClickListener(v -> selectMenuTab(0));
        findViewById(R.id.edit_tab_audio).setOnClickListener(v -> selectMenuTab(1));
        findViewById(R.id.edit_tab_edit).setOnClickListener(v -> selectMenuTab(2));
        if (getIntent().getBooleanExtra(SdkEntry.EXTRA_TRIM, false)) {
            getSupportFragmentManager().executePendingTransactions();
            openTrimScreen();
        }
    }

    /** One cell per clip, as wide as its share of the whole, and the total length; the clips' thumbnails. */
    private void showTimeline() {
        refreshMenu();
        thumbLine.setSceneList(scenes);
        LinearLayout timeline = findViewById(R.id.edit_timeline);
        timeline.removeAllViews();
        float total = 0;
        for (Scene scene : scenes) {
            TextView cell = new TextView(this);
            cell.setText(TimeFormatter.formatDuration(scene.getDuration()));
            timeline.addView(cell, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, scene.getDuration()));
            total += scene.getDuration();
        }
        ((TextView) findViewById(R.id.edit_duration)).setText(TimeFormatter.formatDuration(total));
    }

    /**
     * The toolbar's buttons follow the current clip: a video turns on all of its tools (the
     * toolbar's simple mode), a photo its photo tools, a text slide its text. The toolbar reads
     * these when its view is made, so one on screen is made again.
     */
    private void refreshMenu() {
        MediaObject media = currentMedia();
        Object tag = media == null ? null : media.getTag();
        editMenu.setSimpleMode(media != null && media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE);
        editMenu.setTextSelected(tag instanceof VideoOb && ((VideoOb) tag).isExtPic == 1);
        if (editMenu.getView() != null) {
            getSupportFragmentManager().beginTransaction().detach(editMenu).commitNow();
            getSupportFragmentManager().beginTransaction().attach(editMenu).commitNow();
        }
    }

    @Override
    public List<Scene> getScenes() {
        return scenes;
    }

    @Override
    public Scene getCurrentScene() {
        return scenes.isEmpty() ? null : scenes.get(currentClipIndex);
    }

    @Override
    public int getCurrentPosition() {
        return (int) (previewView.getCurrentPosition() * 1000);
    }

    @Override
    public int getDuration() {
        float total = 0;
        for (Scene scene : scenes) {
            total += scene.getDuration();
        }
        return (int) (total * 1000);
    }

    @Override
    public boolean isPlaying() {
        return previewView.isPlaying();
    }

    /** The preview seeks once the engine runs (its player needs the initialized engine). */
    @Override
    public void seekTo(int ms) {
        if (AlvaZa.isInitialized()) {
            previewView.seekTo(ms / 1000f);
        }
    }

    /** The preview plays once the engine runs (its player needs the initialized engine). */
    @Override
    public void start() {
        if (AlvaZa.isInitialized()) {
            previewView.start();
        }
    }

    @Override
    public void pause() {
        previewView.pause();
        for (PlayerListener l : new ArrayList<>(playerListeners)) {
            l.onPlaybackPaused();
        }
    }

    @Override
    public void stop() {
        previewView.stop();
    }

    @Override
    public void addPlaybackListener(PlayerListener listener) {
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    @Override
    public void removePlaybackListener(PlayerListener listener) {
        playerListeners.remove(listener);
    }

    @Override
    public VirtualVideoView getPreviewView() {
        return previewView;
    }

    @Override
    public VirtualVideo getEditVideo() {
        return editVideo;
    }

    @Override
    public VirtualVideo getTempVideo() {
        return tempVideo;
    }

    @Override
    public FrameLayout getWordsContainer() {
        return wordsContainer;
    }

    /** Builds the preview again from the scenes. */
    @Override
    public void refreshPreview(boolean keepPosition) {
        int position = getCurrentPosition();
        previewView.reset();
        editVideo.reset();
        fillVideo(editVideo);
        if (videoFilter != null) {
            try {
                editVideo.changeFilter(videoFilter);
            } catch (InvalidArgumentException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        try {
            editVideo.build(previewView);
        } catch (InvalidStateException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (keepPosition) {
            seekTo(position);
        }
    }

    @Override
    public void changeFilterLookup(VisualFilterConfig filter, int lookupIndex) {
        this.lookupIndex = lookupIndex;
        videoFilter = filter;
        try {
            editVideo.changeFilter(filter);
        } catch (InvalidArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCurrentLookupIndex() {
        return lookupIndex;
    }

    @Override
    public void showLoading(int messageRes) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onProgressReported(float progress) {
    }

    @Override
    public void removeMvMusic(boolean remove) {
    }

    @Override
    public void onSure() {
        onPanelSure();
    }

    @Override
    public void onBack() {
        closePanel();
    }

    /**
     * The bottom toolbar's actions (not the activity itself: its getTitle would clash with
     * Activity's).
     */
    private class MenuActions implements VideoEditFragmentNew.EditActionListener {

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void beginAction() {
        pause();
    }

    @Override
    public void endAction() {
    }

    /** Before the edit bar shows: its beat points button works once the project has music. */
    @Override
    public void prepareEdit() {
        editMenu.setKadianEnabled(!projectMusic().isEmpty());
    }

    /** The edit bar is left: its tools applied at once, so there is nothing to undo. */
    @Override
    public void onCancel() {
    }

    @Override
    public void onToning() {
        openToning();
    }

    @Override
    public void onFilter() {
        openFilter();
    }

    @Override
    public void onMusic() {
        openMusicMenu();
    }

    @Override
    public void onRotate() {
        openRotate();
    }

    @Override
    public void onReverse() {
        openSpeed();
    }

    @Override
    public void onFlipVertical() {
        flipClip(false);
    }

    @Override
    public void onFlipHorizontal() {
        flipClip(true);
    }

    @Override
    public void onReplace() {
        SelectMediaActivity.startForResult(VideoEditActivity.this, SelectMediaActivity.TYPE_ALL, true, REQUEST_REPLACE);
    }

    /** Edit opens the edit bar (the clip tools). */
    @Override
    public void onEdit() {
        editMenu.onStartEdit();
    }

    /** No panel of the first commit places stickers (see README). */
    @Override
    public void onSticker() {
    }

    @Override
    public void onTrim() {
        openTrim();
    }

    @Override
    public void onBackground() {
        openBackground();
    }

    @Override
    public void onAlpha() {
        openFilter().getView().findViewById(R.id.btnSwitchAlpha).performClick();
    }

    @Override
    public void onSpeed() {
        openSpeed();
    }

    @Override
    public void onVolume() {
        openVolume();
    }

    @Override
    public void onText() {
        openSubtitle();
    }

    @Override
    public void onBeauty() {
        openBeauty();
    }

    @Override
    public void onCopy() {
        copyClip();
    }

    @Override
    public void onMosaic() {
        openBoxes(true);
    }

    @Override
    public void onTransition() {
        openTransition(currentClipIndex);
    }

    @Override
    public void onWatermark() {
        openWatermark();
    }

    @Override
    public void onEffect() {
        openEffects();
    }

    @Override
    public void onKadian() {
        openKadian();
    }

    @Override
    public void onDgEffect() {
        openFreezeFrames();
    }

    @Override
    public void onAudio() {
        showPanel(AudioFragment.newInstance(false, false));
    }

    @Override
    public void onWord() {
        openSubtitle();
    }

    @Override
    public void onOsd() {
        openBoxes(false);
    }

    @Override
    public void onDelete() {
        deleteClip();
    }

    @Override
    public void onMusicMany() {
        showPanel(MusicManyFragment.newInstance());
    }

    @Override
    public void onSound() {
        openSound();
    }

    @Override
    public void onCollage() {
        openCollage();
    }

    @Override
    public void onDuration() {
        openDuration();
    }

    @Override
    public void onSplit() {
        splitClip();
    }

    @Override
    public void onSoundEffect() {
        openSound();
    }

    @Override
    public void onGraffiti() {
        openGraffiti();
    }

    @Override
    public void onSort() {
        openSort();
    }

    @Override
    public void onVoice() {
        showPanel(MusicEffectFragment.newInstance());
    }

    @Override
    public void onMV() {
        openMusicAlbum();
    }
}

    /**
     * The clips' thumbnail line: a tapped clip becomes the one the tools edit, a tapped mark
     * between two clips opens their transition, a clip's edges dragged trim it and a held clip
     * dragged moves it. It takes no touch while a panel shows.
     */
    private class TimelineActions implements ThumbNailLineGrop.ThumbNailLineListener {

        @Override
        public void seekTo(int milliseconds) {
            VideoEditActivity.this.seekTo(milliseconds);
        }

        @Override
        public void onDragStart() {
            pause();
        }

        @Override
        public boolean isTouchDisabled() {
            return panel != null;
        }

        /** Nothing else on the screen scrolls along with the line's left edge. */
        @Override
        public void setLeftOffset(int offset) {
        }

        @Override
        public TimelineHorizontalScrollView getScrollView() {
            return findViewById(R.id.edit_thumb_scroll);
        }

        /** A second tap takes the selection off (-1); the clip stays the one edited. */
        @Override
        public void onItemSelected(int selectIndex) {
            if (selectIndex >= 0) {
                currentClipIndex = selectIndex;
                refreshMenu();
            }
        }

        @Override
        public void onDragEnd(boolean isLeft, int selectIndex) {
            showTimeline();
            refreshPreview(true);
        }

        @Override
        public List<Scene> getSceneList() {
            return scenes;
        }

        @Override
        public void onTransitionClick(int nextPosition) {
            openTransition(nextPosition);
        }
    }

    // ---- editor B: the visual tools' host members ----

    private final VolumeController volumeController = new VolumeController();
    /** The output's aspect ratio (width / height); 0 = the source's. */
    private float proportion;

    @Override
    public VolumeController getVolumeController() {
        return volumeController;
    }

    @Override
    public FilterConfigStore getFilterConfigStore() {
        return this;
    }

    /** The chosen lookup filter's list index, catalogue id and config; the kind of filter in use. */
    private int filterIndex;
    private String filterId;
    private VisualFilterConfig lookupConfig;
    private int filterType;

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    @Override
    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    @Override
    public String getFilterId() {
        return filterId;
    }

    @Override
    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    @Override
    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    @Override
    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        this.lookupConfig = lookupConfig;
    }

    @Override
    public void setCurrentFilterType(int type) {
        filterType = type;
    }

    @Override
    public VirtualVideo getVideoEditor() {
        return getEditVideo();
    }

    @Override
    public EditorConfig getEditorConfig() {
        return () -> proportion;
    }

    @Override
    public void setProportion(float proportion) {
        this.proportion = proportion;
        previewView.setPreviewAspectRatio(proportion);
    }

    /** The tool panel shown in place of the bottom toolbar, null when the toolbar shows. */
    private Fragment panel;
    /** The clip being reversed by the speed panel, while it is. */
    private boolean reversing;
    /** The clip that a reversed copy replaced, to put back on a second reverse. */
    private Scene sceneBeforeReverse;

    /** Index of the clip the panels edit. */
    public int getCurrentClipIndex() {
        return currentClipIndex;
    }

    public int getClipIndex() {
        return currentClipIndex;
    }

    /** Shows a tool panel in place of the bottom toolbar; the preview pauses. */
    protected void showPanel(Fragment fragment) {
        pause();
        panel = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_menu_container, fragment).commitNow();
    }

    /** The tool panel shown, null when the toolbar shows. */
    public Fragment getPanel() {
        return panel;
    }

    /**
     * Back to the bottom toolbar, on the bar that the panel was opened from; its beat points follow
     * the music that the panel may have set.
     */
    private void closePanel() {
        if (panel == null) {
            return;
        }
        panel = null;
        editMenu.setKadianEnabled(!projectMusic().isEmpty());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_menu_container, editMenu).commitNow();
        // the layers a panel put over the preview (drawing, guide lines, frames) go with it
        wordsContainer.removeAllViews();
        paintView = null;
    }

    public void returnToMainMenu() {
        closePanel();
    }

    public void closeSubEditor() {
        closePanel();
    }

    public void closeSpeedPanel() {
        closePanel();
    }

    /**
     * A panel or the main menu asks for the toolbar's tab (0 preview, 1 audio, 2 edit bar, entered
     * as the toolbar's own Edit enters it).
     */
    public void selectMenuTab(int tab) {
        if (panel == null && editMenu.getView() != null && tab == 2) {
            editMenu.onStartEdit();
        } else if (panel == null && editMenu.getView() != null) {
            editMenu.setMode(2 + tab);
        }
    }

    public void setMenuIndex(int tab) {
        selectMenuTab(tab);
    }

    /** A sub-editor is on screen. */
    public void onSubEditorShown() {
    }

    /** The first media of the clip the panels edit. */
    private MediaObject currentMedia() {
        Scene scene = getCurrentScene();
        return scene == null || scene.getAllMedia().isEmpty() ? null : scene.getAllMedia().get(0);
    }

    /** Swaps the media's filter of this kind for this one (null removes it). */
    private void replaceFilter(MediaObject media, Class<?> kind, VisualFilterConfig config) {
        List<VisualFilterConfig> filters = new ArrayList<>();
        for (VisualFilterConfig f : media.getFilterList()) {
            if (!kind.isInstance(f)) {
                filters.add(f);
            }
        }
        if (config != null) {
            filters.add(config);
        }
        try {
            media.changeFilterList(filters);
        } catch (InvalidArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** Swaps the media's skin-beauty filter for this one (null removes it). */
    private void applyBeauty(MediaObject media, VisualFilterConfig beauty) {
        replaceFilter(media, VisualFilterConfig.SkinBeauty.class, beauty);
        refreshPreview(true);
    }

    private void openBeauty() {
        final MediaObject media = currentMedia();
        if (media == null) {
            return;
        }
        VisualFilterConfig original = null;
        for (VisualFilterConfig f : media.getFilterList()) {
            if (f instanceof VisualFilterConfig.SkinBeauty) {
                original = f;
            }
        }
        BeautyFragment beauty = BeautyFragment.newInstance();
        beauty.setConfig(original);
        beauty.setListener(new BeautyFragment.BeautyListener() {
            @Override
            public void onApply(VisualFilterConfig config) {
                applyBeauty(media, config);
            }

            @Override
            public void onCancel(VisualFilterConfig config) {
                applyBeauty(media, config);
                closePanel();
            }

            @Override
            public void onSelect(boolean close, VisualFilterConfig config) {
                applyBeauty(media, config);
                if (close) {
                    closePanel();
                }
            }
        });
        showPanel(beauty);
    }

    private void openRotate() {
        final MediaObject media = currentMedia();
        if (media == null) {
            return;
        }
        final int angle = media.getAngle();
        final FlipType flip = media.getFlipType();
        RotateFragment rotate = RotateFragment.newInstance();
        rotate.setRotateListener(new RotateFragment.RotateListener() {
            @Override
            public void rotateClockwise() {
                media.setAngle((media.getAngle() + 90) % 360);
                refreshPreview(true);
            }

            @Override
            public void rotateAnticlockwise() {
                media.setAngle((media.getAngle() + 270) % 360);
                refreshPreview(true);
            }

            @Override
            public void flipHorizontal() {
                media.setFlipType(toggleFlip(media.getFlipType(), true));
                refreshPreview(true);
            }

            @Override
            public void flipVertical() {
                media.setFlipType(toggleFlip(media.getFlipType(), false));
                refreshPreview(true);
            }

            @Override
            public void onSure() {
            }

            @Override
            public void onBack() {
                media.setAngle(angle);
                media.setFlipType(flip);
                refreshPreview(true);
            }
        });
        showPanel(rotate);
    }

    /** The flip after mirroring once more, horizontally or vertically. */
    static FlipType toggleFlip(FlipType flip, boolean horizontal) {
        boolean h = flip == FlipType.FLIP_TYPE_HORIZONTAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        boolean v = flip == FlipType.FLIP_TYPE_VERTICAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        if (horizontal) {
            h = !h;
        } else {
            v = !v;
        }
        return h && v ? FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL : h ? FlipType.FLIP_TYPE_HORIZONTAL
                : v ? FlipType.FLIP_TYPE_VERTICAL : FlipType.FLIP_TYPE_NONE;
    }

    private void openSpeed() {
        final Scene scene = getCurrentScene();
        final MediaObject media = currentMedia();
        if (media == null) {
            return;
        }
        if (!(media.getTag() instanceof VideoOb)) {
            media.setTag(new VideoOb(media.getTimelineFrom(), media.getTimelineTo(), media.getTrimStart(),
                    media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), 0, null, 0));
        }
        SpeedFragment speed = SpeedFragment.newInstance(0);
        speed.setScene(scene);
        speed.setSpeed(media.getSpeed());
        speed.setListener(new SpeedFragment.SpeedListener() {
            @Override
            public void applySpeed(float value) {
                media.setSpeed(value);
                refreshPreview(true);
                showTimeline();
            }

            @Override
            public void previewSpeed(float value, boolean fromUser) {
                media.setSpeed(value);
                if (fromUser) {
                    refreshPreview(true);
                }
            }

            @Override
            public void restoreSpeed(float value) {
                media.setSpeed(value);
                refreshPreview(true);
            }
        });
        showPanel(speed);
    }

    public void setReversing(boolean reversing) {
        this.reversing = reversing;
    }

    /** The reversed copy of the current clip takes its place (null: the reverse failed). */
    public void onReverseSceneReady(Scene reversed) {
        reversing = false;
        if (reversed == null) {
            Toast.makeText(this, R.string.reverse_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        sceneBeforeReverse = scenes.set(currentClipIndex, reversed);
        refreshPreview(true);
        showTimeline();
    }

    /** Reversing a reversed clip puts the clip it was made from back. */
    public void restoreReversedScene() {
        if (sceneBeforeReverse != null) {
            scenes.set(currentClipIndex, sceneBeforeReverse);
            sceneBeforeReverse = null;
            refreshPreview(true);
            showTimeline();
        }
    }

    /** Each clip's colour adjustment (toning), by its media. */
    private final Map<MediaObject, IMediaParamImp> toning = new HashMap<>();

    /** The toning of the clip being edited. */
    @Override
    public IMediaParamImp getCurrentMediaParam() {
        MediaObject media = currentMedia();
        if (media == null) {
            return null;
        }
        IMediaParamImp param = toning.get(media);
        if (param == null) {
            param = new IMediaParamImp();
            toning.put(media, param);
        }
        return param;
    }

    @Override
    public void onToningStart(int titleRes, float value) {
    }

    @Override
    public void onToningChanged(float value) {
    }

    /** The toning lands on its clip with the rebuild (fillVideo). */
    @Override
    public void onToningCommit() {
        refreshPreview(true);
    }

    /** Each clip's toning becomes its colour adjustment filter. */
    private void applyToning() {
        for (Map.Entry<MediaObject, IMediaParamImp> entry : toning.entrySet()) {
            IMediaParamImp p = entry.getValue();
            replaceFilter(entry.getKey(), VisualFilterConfig.Adjust.class, new VisualFilterConfig.Adjust(
                    p.getBrightness(), p.getContrast(), p.getSaturation(), p.getSharpen(), p.getWhite(), p.getVignette()));
        }
    }

    /** A filter panel's mode (0: not editing a single adjustment). */
    public void setEditMode(int mode) {
    }

    public void closeFilterMenu() {
        closePanel();
    }

    public void selectMainMenu(int tab) {
        selectMenuTab(tab);
    }

    /** The filter panel: the video's lookup filter, and the current clip's toning and opacity. */
    private FilterFragmentLookup openFilter() {
        FilterFragmentLookup filter = FilterFragmentLookup.newInstance("", false);
        filter.setMediaController(this);
        final MediaObject media = currentMedia();
        if (media != null) {
            filter.setAlphaValue(media.getAlpha());
            filter.setAlphaListener(new FilterFragmentLookupBase.AlphaChangeListener() {
                @Override
                public void applyAlpha(float alpha, boolean preview) {
                    previewAlpha(alpha);
                }

                @Override
                public void previewAlpha(float alpha) {
                    media.setAlpha(alpha);
                    media.refresh();
                }

                @Override
                public void resetAlpha(float alpha) {
                    previewAlpha(alpha);
                }
            });
        }
        showPanel(filter);
        return filter;
    }

    /** The photo duration panel, on the current clip when it is a photo. */
    private void openDuration() {
        MediaObject media = currentMedia();
        if (media == null || media.getMediaType() != MediaType.MEDIA_IMAGE_TYPE) {
            return;
        }
        DurationFragment duration = DurationFragment.newInstance();
        duration.setScene(getCurrentScene());
        showPanel(duration);
    }

    /** The duration panel's length (s) lands on the current photo, or on every photo; it closes. */
    public void setPhotoDuration(float seconds, boolean applyToAll) {
        for (Scene scene : scenes) {
            MediaObject media = scene.getAllMedia().get(0);
            if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && (applyToAll || scene == getCurrentScene())) {
                media.setIntrinsicDuration(seconds);
                media.setTimeRange(0, seconds);
            }
        }
        showTimeline();
        refreshPreview(true);
        onSure();
    }

    private void openToning() {
        if (currentMedia() == null) {
            return;
        }
        final IMediaParamImp before = getCurrentMediaParam().clone();
        FilterConfigFragment panel = FilterConfigFragment.newInstance();
        panel.setController(this);
        panel.setOriginalParam(before);
        panel.setActionCallback(new FilterConfigFragment.ActionCallback() {
            @Override
            public void onCancel() {
                toning.put(currentMedia(), before);
                refreshPreview(true);
                closePanel();
            }

            @Override
            public void onSure() {
                closePanel();
            }
        });
        showPanel(panel);
    }

    /** A panel's sure: the filter panel keeps its tab's choice; the panel closes. */
    private void onPanelSure() {
        if (panel instanceof FilterFragmentLookupBase) {
            ((FilterFragmentLookupBase) panel).applySelectionForTab();
        }
        closePanel();
    }

    /** The layer over the preview that doodles are drawn on, while the doodle panel is open. */
    private PaintView paintView;

    /** The doodle panel confirmed a drawing, or the edit as a whole. */
    public void notifyEditConfirm() {
    }

    /** The doodle panel is left without changes. */
    public void notifyEditAction() {
    }

    private void openGraffiti() {
        paintView = new PaintView(this);
        paintView.setVisibility(View.GONE);
        wordsContainer.addView(paintView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        GraffitiFragment graffiti = GraffitiFragment.newInstance(false, false);
        graffiti.setPaintView(paintView);
        graffiti.setCaptionListener(new GraffitiFragment.CaptionListener() {
            @Override
            public void onCaptionAdded(CaptionLiteObject liteObject) {
                editVideo.updateSubtitleObject(liteObject);
            }

            @Override
            public void onCaptionRemoved(CaptionLiteObject liteObject) {
                editVideo.deleteSubtitleObject(liteObject);
            }
        });
        showPanel(graffiti);
    }

    /** A panel shows its own menu; the toolbar is out of sight while any panel shows. */
    public void showEditMenu() {
    }

    public void hideEditMenu() {
    }

    /** The box panel: mosaic or blur boxes (mosaic) or logo removal (osd). */
    private void openBoxes(boolean mosaic) {
        OSDFragment boxes = OSDFragment.newInstance(false, true);
        boxes.setMosaicMode(mosaic);
        boxes.setCallback(this::closePanel);
        showPanel(boxes);
    }

    /**
     * The cover panel turns this off before it leaves for the crop screen; this editor rebuilds
     * its preview only when a panel changes the project, so there is nothing to hold back.
     */
    public void setAutoRefresh(boolean autoRefresh) {
    }

    public void closeFragment() {
        closePanel();
    }

    public void switchMenu(int tab) {
        selectMenuTab(tab);
    }

    /**
     * The canvas panel on the current clip: the output ratio, and the clip's background (colour,
     * picture or blur) and place; the guide lines show over the preview while it is dragged.
     */
    private void openBackground() {
        final Scene scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        PlaybackUtils.getInstance().attach(this);
        int offset = 0;
        for (int i = 0; i < currentClipIndex; i++) {
            offset += (int) (scenes.get(i).getDuration() * 1000);
        }
        final DragBorderLineView guides = new DragBorderLineView(this);
        wordsContainer.addView(guides, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        BackgroundNewFragment background = BackgroundNewFragment.newInstance();
        background.setScene(scene, offset);
        background.setContainer(wordsContainer);
        background.setBorderLineView(guides);
        background.setChangeListener(new BackgroundNewFragment.BackgroundChangeListener() {
            @Override
            public void setImageBackground(Scene s, String path, boolean update) {
                refreshPreview(true);
            }

            @Override
            public void setColorBackground(Scene s, int color, boolean update) {
                refreshPreview(true);
            }

            @Override
            public void setBlurBackground(Scene s, float blur, boolean update) {
                refreshPreview(true);
            }
        });
        showPanel(background);
    }

    /** The image watermark panel: its overlay is edited over the preview, kept on the video. */
    private void openWatermark() {
        CollageInfoUtils.bind(editVideo);
        WatermarkFragment watermark = new WatermarkFragment();
        watermark.setOverlayContainer(wordsContainer);
        showPanel(watermark);
    }

    /**
     * The project's layers over the clips, which a rebuild of the video drops: the doodles, the
     * mosaic / blur / logo-removal boxes, the image watermark, the picture-in-picture overlays and the
     * special effects.
     */
    private void addLayers(VirtualVideo video) {
        for (GraffitiInfo doodle : volumeController.getGraffitiList()) {
            if (doodle.getLiteObject() != null) {
                video.addSubtitle(doodle.getLiteObject());
            }
        }
        for (MOInfo box : EditDataManager.getInstance().getMOInfos()) {
            video.addDewatermark(box.getObject());
        }
        CollageInfo watermark = volumeController.getWatermark();
        if (watermark != null) {
            video.addPIPMediaObject(watermark.getMediaObject());
        }
        for (CollageInfo overlay : EditDataManager.getInstance().getCollageList()) {
            video.addPIPMediaObject(overlay.getMediaObject());
        }
        addEffects(video, effects);
    }

    // ---- editor A: the media, music and sound tools' host members ----

    /** A picker started for a panel answers here; the panel reads it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (panel != null) {
            panel.onActivityResult(requestCode, resultCode, data);
        }
        if (panel == null && requestCode == REQUEST_REPLACE && resultCode == RESULT_OK) {
            ArrayList<MediaObject> picked = data.getParcelableArrayListExtra(SelectMediaActivity.EXTRA_MEDIA_LIST);
            if (picked != null && !picked.isEmpty()) {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(picked.get(0));
                scenes.set(currentClipIndex, scene);
                showTimeline();
                refreshPreview(false);
            }
        }
    }

    /** The clip order panel, on a copy of the clips. */
    private void openSort() {
        SortMediaFragment sort = SortMediaFragment.newInstance();
        sort.setScenes(new ArrayList<>(scenes));
        showPanel(sort);
    }

    /** The clips in their new order (empty: the order stays); the panel closes. */
    public void onSortMediaResult(List<Scene> sorted, int mode) {
        if (!sorted.isEmpty()) {
            scenes.clear();
            scenes.addAll(sorted);
            currentClipIndex = Math.min(currentClipIndex, scenes.size() - 1);
            showTimeline();
            refreshPreview(false);
        }
        onBack();
    }

    /** The volume panel: the mix level of the current clip's own sound, kept on the clip. */
    private void openVolume() {
        VolumeFragment volume = VolumeFragment.newInstance();
        volume.setUseScene(true);
        showPanel(volume);
    }

    /** The project's music, sound effects and voice-overs, each at its place on the timeline. */
    private List<Music> projectMusic() {
        EditDataManager data = EditDataManager.getInstance();
        List<Music> musics = new ArrayList<>();
        List<SoundInfo> sounds = new ArrayList<>(data.getMusicList());
        sounds.addAll(data.getSoundInfos());
        for (SoundInfo sound : sounds) {
            sound.syncMusicLine();
            musics.add(sound.getmMusic());
        }
        for (AudioInfo audio : data.getAudioList()) {
            audio.syncMusicLine();
            musics.add(audio.getAudio());
        }
        musics.removeAll(Collections.singleton(null));
        return musics;
    }

    /** The project's music, sound effects and voice-overs join the preview's audio. */
    private void addProjectAudio(VirtualVideo video) {
        for (Music music : projectMusic()) {
            try {
                video.addMusic(music);
            } catch (InvalidArgumentException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** The music menu (music, sound effects, voice-over). */
    private void openMusicMenu() {
        MusicMainFragment menu = MusicMainFragment.newInstance();
        menu.setListener(new MusicMainFragment.MainMenuListener() {
            @Override
            public void onVoiceover() {
                showPanel(AudioFragment.newInstance(false, false));
            }

            @Override
            public void onSfx() {
                openSound();
            }

            @Override
            public void onMusic() {
                showPanel(MusicManyFragment.newInstance());
            }
        });
        showPanel(menu);
    }

    /** The sound effect panel; its library opens inside it. */
    private void openSound() {
        SoundFragment sound = SoundFragment.newInstance();
        showPanel(sound);
        sound.bindSelectionContainer((ViewGroup) sound.getView());
    }

    /** The music, sound and voice-over panels show their own menus while the toolbar is away. */
    public void showToolbar() {
    }

    public void hideToolbar() {
    }

    public void showBottomMenu() {
    }

    public void hideBottomMenu() {
    }

    public void onEditorStart() {
    }

    public void restoreEditorPanel() {
    }

    /** The voice changer entry chosen for the whole video becomes its sound filter. */
    @Override
    public void onEffectChosen() {
        editVideo.setMusicFilter(MusicFilterType.valueOf(editVideo.getSoundEffectId()));
    }

    /** The trim panel on the current clip; the range kept lands on the clip. */
    private void openTrim() {
        final MediaObject media = currentMedia();
        MediaTrimFragment trim = MediaTrimFragment.newInstance(media);
        trim.setTrimListener(new MediaTrimFragment.TrimListener() {
            @Override
            public void onSeek(int millisecond) {
                seekTo(millisecond);
            }

            @Override
            public void onTrimConfirm(float start, float end) {
                media.setTimeRange(start, end);
                showTimeline();
                refreshPreview(false);
                onBack();
            }

            /** The panel leaves through onEditFragmentExit. */
            @Override
            public void onCancel() {
            }

            @Override
            public void onPause() {
                pause();
            }
        });
        showPanel(trim);
    }

    public void onEditFragmentExit() {
        onBack();
    }

    /**
     * The SDK's trim screen (SdkEntry.trimVideo): the one clip is trimmed to at most the trim
     * configuration's length and written at its size; the caller gets it under "trim_media_path",
     * and a cancel ends the screen.
     */
    private void openTrimScreen() {
        final TrimConfiguration config = SdkEntry.getSdkService().getTrimConfig();
        final MediaObject media = currentMedia();
        final float limit = config.trimDuration > 0 ? config.trimDuration : media.getDuration();
        media.setTimeRange(0, Math.min(media.getDuration(), limit));
        MediaTrimFragment trim = MediaTrimFragment.newInstance(media);
        trim.setTrimListener(new MediaTrimFragment.TrimListener() {
            @Override
            public void onSeek(int millisecond) {
                seekTo(millisecond);
            }

            @Override
            public void onTrimConfirm(float start, float end) {
                media.setTimeRange(start, Math.min(end, start + limit));
                ExportConfiguration size = new ExportConfiguration();
                size.setVideoMaxWH(config.videoMaxWH);
                new VideoExporter(VideoEditActivity.this, video -> video.addScene(getCurrentScene()),
                        size, "trim_media_path").open(previewView.getPreviewAspectRatio(), true);
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onPause() {
                pause();
            }
        });
        showPanel(trim);
    }

    // ---- the clip tools that run in the host: split, copy, delete, replace; flips; beat points ----

    private static final int REQUEST_REPLACE = 31;
    /** The beat times (s) of the project's music at the threshold last confirmed. */
    private final ArrayList<Float> beatPoints = new ArrayList<>();

    public List<Float> getBeatPoints() {
        return beatPoints;
    }

    private void flipClip(boolean horizontal) {
        MediaObject media = currentMedia();
        if (media != null) {
            media.setFlipType(toggleFlip(media.getFlipType(), horizontal));
            refreshPreview(true);
        }
    }

    /** A copy of the clip follows it. */
    private void copyClip() {
        Scene scene = getCurrentScene();
        if (scene != null) {
            scenes.add(currentClipIndex + 1, scene.clone());
            showTimeline();
            refreshPreview(true);
        }
    }

    /** The clip goes; the last one stays. */
    private void deleteClip() {
        if (scenes.size() > 1) {
            scenes.remove(currentClipIndex);
            currentClipIndex = Math.min(currentClipIndex, scenes.size() - 1);
            showTimeline();
            refreshPreview(false);
        }
    }

    /** The clip splits in two at the playhead; a playhead on the clip's edge leaves it whole. */
    private void splitClip() {
        Scene scene = getCurrentScene();
        MediaObject media = currentMedia();
        if (media == null) {
            return;
        }
        float start = 0;
        for (int i = 0; i < currentClipIndex; i++) {
            start += scenes.get(i).getDuration();
        }
        float offset = getCurrentPosition() / 1000f - start;
        if (offset <= 0 || offset >= scene.getDuration()) {
            return;
        }
        float cut = media.getTrimStart() + offset * media.getSpeed();
        Scene second = scene.clone();
        second.getAllMedia().get(0).setTimeRange(cut, media.getTrimEnd());
        media.setTimeRange(media.getTrimStart(), cut);
        scenes.add(currentClipIndex + 1, second);
        showTimeline();
        refreshPreview(true);
    }

    /** The beat points panel on the project's music; the times confirmed are kept. */
    private void openKadian() {
        KadianFragment kadian = KadianFragment.newInstance();
        kadian.setVideo(editVideo);
        kadian.setResultListener(new KadianFragment.CadenceListener() {
            @Override
            public void onCadenceConfirmed(ArrayList<Float> times) {
                beatPoints.clear();
                beatPoints.addAll(times);
                onBack();
            }

            @Override
            public void onCancel() {
                onBack();
            }
        });
        showPanel(kadian);
    }
    // ---- collage: the picture-in-picture panel's host members ----

    /**
     * The picture-in-picture panel. Its overlays are edited over the preview and go on the
     * edited video; on confirm the list becomes the project's, on cancel the project keeps its own.
     */
    private void openCollage() {
        CollageInfoUtils.bind(editVideo);
        final CollageFragment collage = CollageFragment.newInstance(false, false);
        collage.setOverlayContainer(wordsContainer);
        DragBorderLineView guides = new DragBorderLineView(this);
        wordsContainer.addView(guides, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        collage.setDragBorderLineView(guides);
        collage.setCollageListener(new CollageFragment.CollageListener() {
            @Override
            public void onListChanged(List<CollageInfo> currentList) {
                EditDataManager.getInstance().setCollageList(currentList);
                closePanel();
            }

            @Override
            public void onSelectionChanged(MediaObject mediaObject, boolean show) {
            }

            @Override
            public void onMediaRefreshed(MediaObject mediaObject) {
            }

            @Override
            public void onCleared() {
                closePanel();
            }
        });
        collage.setActionListener(new CollageFragment.CollageActionListener() {
            @Override
            public void onFlipHorizontal() {
                collage.flipHorizontal();
            }

            @Override
            public void onFlipVertical() {
                collage.flipVertical();
            }

            @Override
            public void onDelete() {
                collage.finishOverlayEdit();
            }

            @Override
            public void onRotate() {
                collage.rotateCollage();
            }

            /** The overlay's own trim, volume, filter, speed, edit and beauty editors are not here. */
            @Override
            public void onTrim(MediaObject media) {
            }

            @Override
            public void onVolume(MediaObject media) {
            }

            @Override
            public void onFilter(MediaObject media) {
            }

            @Override
            public void onSpeed(MediaObject media) {
            }

            @Override
            public void onEdit(MediaObject media) {
            }

            @Override
            public void onBeauty(MediaObject media) {
            }

            @Override
            public void onReplace() {
            }

            @Override
            public void onCancel() {
            }
        });
        showPanel(collage);
    }

    // ---- subtitle: the caption panel's host members ----

    /**
     * The caption panel over the whole video, with the caption style and font catalogues of
     * the UI configuration; its captions land on the video and in the project's word list.
     */
    private void openSubtitle() {
        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        SubtitleFragment subtitle = SubtitleFragment.newInstance(ui.subUrl, ui.fontUrl, false, false);
        subtitle.setSceneProvider(this::getScenes);
        showPanel(subtitle);
    }

    /** The project's captions join the video again on every rebuild. */
    private void addCaptions(VirtualVideo video) {
        for (WordInfo word : EditDataManager.getInstance().getWordInfoList()) {
            video.addCaption(word.getCaptionObject());
        }
    }

    /** The caption panel shows its own menus and popups; the host shows none over it. */
    public void dismissPopups() {
    }

    public void onSubtitleMenuClosed() {
    }

    // ---- transition: the transition panel's host members ----

    /** The clip whose transition into the next one the panel edits. */
    private int transitionIndex;
    /** The clips' transitions when the panel opened, put back when it is left without them. */
    private final List<Transition> transitionsBefore = new ArrayList<>();

    /**
     * The transition after the clip at index (into the next one), from the catalogue the SDK's
     * configuration names.
     */
    private void openTransition(int index) {
        if (scenes.size() < 2) {
            return;
        }
        transitionIndex = Math.min(index, scenes.size() - 2);
        transitionsBefore.clear();
        for (Scene scene : scenes) {
            Transition before = scene.getTransition();
            transitionsBefore.add(before == null ? null : before.clone());
        }
        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        TransitionFragment transition = new TransitionFragment();
        transition.setUrls(ui.mResTypeUrl, ui.filterUrl);
        transition.setApplyCount(scenes.size() - 1);
        Transition current = scenes.get(transitionIndex).getTransition();
        if (current != null) {
            transition.setTransition(current.clone());
        }
        showPanel(transition);
    }

    /** Each gap between two clips takes the transitions in turn; or the edited gap the first. */
    @Override
    public void setTransitions(ArrayList<Transition> transitions, boolean applyToAll) {
        if (transitions.isEmpty()) {
            return;
        }
        if (applyToAll) {
            for (int i = 0; i < scenes.size() - 1; i++) {
                setTransitionAt(i, transitions.get(i % transitions.size()));
            }
        } else {
            setTransitionAt(transitionIndex, transitions.get(0));
        }
        refreshPreview(true);
    }

    /** The duration (s) of the transitions set, on every gap or on the edited one. */
    @Override
    public void applyDuration(float duration, boolean applyToAll) {
        for (int i = 0; i < scenes.size() - 1; i++) {
            Transition transition = scenes.get(i).getTransition();
            if (transition != null && (applyToAll || i == transitionIndex)) {
                transition.setDuration(duration);
            }
        }
        refreshPreview(true);
    }

    /** This editor builds its transitions in one mode. */
    @Override
    public int getCurrentMode() {
        return 0;
    }

    private void setTransitionAt(int index, Transition transition) {
        try {
            scenes.get(index).setTransition(transition == null ? null : transition.clone());
        } catch (InvalidArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** The panel is left for the main menu: the clips get back the transitions they had. */
    public void resetEditPanel() {
        for (int i = 0; i < scenes.size() && i < transitionsBefore.size(); i++) {
            setTransitionAt(i, transitionsBefore.get(i));
        }
        refreshPreview(true);
        closePanel();
    }

    public void switchEditMenu(int tab) {
        selectMenuTab(tab);
    }

    // ---- effects: the special effects and freeze frame panels' host members ----

    /** The effects kept on the video (filter effects over time ranges and the time effect). */
    private final ArrayList<EffectInfo> effects = new ArrayList<>();
    /** Each freeze frame put in the clips, with the clip it cut and the parts of it around it. */
    private final Map<Scene, Scene[]> freezeFrames = new HashMap<>();

    /** The special effects panel, on the catalogue of the SDK's UI configuration. */
    private void openEffects() {
        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        showPanel(EffectsFragment.newInstance(ui.mResTypeUrl, ui.effectUrl, false, false));
    }

    /** The freeze frame panel; its freeze frames go into the clips at the playhead. */
    private void openFreezeFrames() {
        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        EffectFreezeFragment freeze = EffectFreezeFragment.newInstance(ui.mResTypeUrl, ui.effectUrl, false, false);
        freeze.setEffectCallback(new EffectEditListener() {
            @Override
            public void onCancel() {
                showEffects(effects);
                closePanel();
            }

            @Override
            public void onConfirm() {
                showEffects(effects);
                closePanel();
            }

            @Override
            public void onEffectsChanged(ArrayList<EffectInfo> shown) {
                showEffects(shown);
            }
        });
        freeze.setEffectAddChecker(new EffectFreezeFragment.EffectAddChecker() {
            @Override
            public boolean onAddFreeze(EffectItem freezeEffect, String still) {
                return addFreezeFrame(still, freezeEffect.getDuration());
            }

            @Override
            public void onRemoveFreeze(float at) {
                removeFreezeFrame(at);
            }
        });
        showPanel(freeze);
    }

    /** Shows these effects on the preview in place of the ones shown. */
    private void showEffects(List<EffectInfo> shown) {
        editVideo.clearEffects(previewView);
        addEffects(editVideo, shown);
        editVideo.updateEffects(previewView);
    }

    private void addEffects(VirtualVideo video, List<EffectInfo> added) {
        for (EffectInfo effect : added) {
            try {
                video.addEffect(effect);
            } catch (InvalidArgumentException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public VirtualVideoView getVideoView() {
        return previewView;
    }

    @Override
    public VirtualVideo getVirtualVideo() {
        return editVideo;
    }

    /** The full editor has no single-function data. */
    @Override
    public Object getAloneData() {
        return null;
    }

    /** A copy of the kept effects, which a panel edits until it commits them. */
    @Override
    public ArrayList<EffectInfo> getEffects() {
        return new ArrayList<>(effects);
    }

    @Override
    public void applyEffects(ArrayList<EffectInfo> shown) {
        showEffects(shown);
    }

    /** The panel's effects are the video's now; the panel closes. */
    @Override
    public void commitEffects(List<EffectInfo> kept) {
        effects.clear();
        effects.addAll(kept);
        showEffects(effects);
        closePanel();
    }

    @Override
    public void updateEffectsAt(ArrayList<EffectInfo> shown, int ms) {
        showEffects(shown);
        seekTo(ms);
    }

    @Override
    public void refresh() {
        refreshPreview(true);
    }

    /** The effects panels show their own menus while the toolbar is away. */
    public void onEffectEditStart() {
    }

    public void onEffectEditEnd() {
    }

    public void showMenuBar() {
    }

    public void hideMenuBar() {
    }

    /**
     * Puts the picture still (the frame at the playhead) into the clips at the playhead for the
     * given seconds (3 when 0): the clip there is cut in two around it, and the video is as much
     * longer.
     *
     * @return false when there is no picture
     */
    public boolean addFreezeFrame(String still, float seconds) {
        if (still == null || scenes.isEmpty()) {
            return false;
        }
        float length = seconds > 0 ? seconds : 3;
        float at = getCurrentPosition() / 1000f;
        int index = 0;
        float sceneStart = 0;
        while (index < scenes.size() - 1 && sceneStart + scenes.get(index).getDuration() <= at) {
            sceneStart += scenes.get(index).getDuration();
            index++;
        }
        Scene cut = scenes.get(index);
        float offset = Math.max(0, Math.min(at - sceneStart, cut.getDuration()));
        List<Scene> parts = new ArrayList<>();
        Scene before = null;
        Scene after = null;
        try {
            MediaObject frame = new MediaObject(this, still);
            frame.setIntrinsicDuration(length);
            frame.setTimeRange(0, length);
            Scene freeze = VirtualVideo.createScene();
            freeze.addMedia(frame);
            MediaObject media = cut.getAllMedia().get(0);
            float split = media.getTrimStart() + offset * media.getSpeed();
            if (offset > 0) {
                before = cut.clone();
                before.getAllMedia().get(0).setTimeRange(media.getTrimStart(), split);
                parts.add(before);
            }
            parts.add(freeze);
            if (offset < cut.getDuration()) {
                after = cut.clone();
                after.getAllMedia().get(0).setTimeRange(split, media.getTrimEnd());
                parts.add(after);
            }
            freezeFrames.put(freeze, new Scene[]{cut, before, after});
        } catch (InvalidArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        scenes.remove(index);
        scenes.addAll(index, parts);
        showTimeline();
        refreshPreview(true);
        return true;
    }

    /** Takes out the freeze frame playing at the second at, and puts the clip it cut back whole. */
    public void removeFreezeFrame(float at) {
        float sceneStart = 0;
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            Scene[] made = freezeFrames.get(scene);
            if (made != null && at >= sceneStart && at <= sceneStart + scene.getDuration()) {
                freezeFrames.remove(scene);
                int first = made[1] != null && i > 0 && scenes.get(i - 1) == made[1] ? i - 1 : i;
                int last = made[2] != null && i + 1 < scenes.size() && scenes.get(i + 1) == made[2] ? i + 1 : i;
                for (int j = last; j >= first; j--) {
                    scenes.remove(j);
                }
                scenes.add(first, made[0]);
                currentClipIndex = Math.min(currentClipIndex, scenes.size() - 1);
                showTimeline();
                refreshPreview(true);
                return;
            }
            sceneStart += scene.getDuration();
        }
    }

    // ---- ae: the MV tool ----

    /** The music album (MV) on the clips' media, in their order. */
    private void openMusicAlbum() {
        ArrayList<String> paths = new ArrayList<>();
        for (Scene scene : scenes) {
            for (MediaObject media : scene.getAllMedia()) {
                paths.add(media.getMediaPath());
            }
        }
        startActivity(new Intent(this, MusicAlbumActivity.class).putStringArrayListExtra("extra_media_list", paths));
    }

    // ---- the host: back through the panels, and the export that ends the editor ----

    /** The whole video's filter, as last chosen in the filter panel. */
    private VisualFilterConfig videoFilter;

    /** The project on a video: its clips, layers, sound and captions (the preview's and the export's). */
    private void fillVideo(VirtualVideo video) {
        applyToning();
        for (Scene scene : scenes) {
            video.addScene(scene);
        }
        addLayers(video);
        addProjectAudio(video);
        addCaptions(video);
    }

    /**
     * A panel, else the toolbar, handles back first (-1: it kept it); otherwise the panel closes,
     * or the editor.
     */
    @Override
    public void onBackPressed() {
        if (panel == null) {
            if (editMenu.handleBack() != -1) {
                super.onBackPressed();
            }
        } else if (!(panel instanceof BaseFragment) || ((BaseFragment) panel).handleBack() != -1) {
            onBack();
        }
    }

    /** The project exported at the preview's ratio; the caller gets the file under "edit_result". */
    private void export() {
        pause();
        new VideoExporter(this, video -> {
            fillVideo(video);
            if (videoFilter != null) {
                try {
                    video.changeFilter(videoFilter);
                } catch (InvalidArgumentException e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            video.setMusicFilter(MusicFilterType.valueOf(editVideo.getSoundEffectId()));
        }).open(previewView.getPreviewAspectRatio(), true);
    }
}
