package com.dordavia;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.dordavia.api.SdkEntry;
import com.dordavia.fragment.VideoEditFragmentNew;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.manager.UIConfiguration;
import com.dordavia.utils.EditorHost;
import com.dordavia.utils.FilterConfigStore;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.VolumeController;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's main screen: opens on the clips that {@link SdkEntry} hands it, lays them out on
 * the timeline, previews them and hosts the bottom toolbar and the edit panels.
 */
public class VideoEditActivity extends AppCompatActivity implements PlayerController,
        SceneListProvider, EditorHost {

    private final List<Scene> scenes = new ArrayList<>();
    private final List<PlayerListener> playerListeners = new ArrayList<>();
    private final VirtualVideo editVideo = new VirtualVideo();
    private final VirtualVideo tempVideo = new VirtualVideo();
    private VirtualVideoView previewView;
    private FrameLayout wordsContainer;
    private VideoEditFragmentNew editMenu;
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
        showTimeline();
        refreshPreview(false);
        editMenu = VideoEditFragmentNew.newInstance(new UIConfiguration());
        editMenu.setListener(new MenuActions());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_menu_container, editMenu).commit();
    }

    /** One cell per clip, as wide as its share of the whole, and the total length. */
    private void showTimeline() {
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

    @Override
    public void seekTo(int ms) {
        previewView.seekTo(ms / 1000f);
    }

    @Override
    public void start() {
        previewView.start();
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
        for (Scene scene : scenes) {
            editVideo.addScene(scene);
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
        editMenu.setMode(2);
    }

    @Override
    public void onBack() {
        editMenu.setMode(2);
    }

    /**
     * The bottom toolbar's actions (not the activity itself: its getTitle would clash with
     * Activity's). The panels they open wait in the build's excludes; until a panel is in, its
     * button only pauses the preview.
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

    @Override
    public void prepareEdit() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onToning() {
    }

    @Override
    public void onFilter() {
    }

    @Override
    public void onMusic() {
    }

    @Override
    public void onRotate() {
    }

    @Override
    public void onReverse() {
    }

    @Override
    public void onFlipVertical() {
    }

    @Override
    public void onFlipHorizontal() {
    }

    @Override
    public void onReplace() {
    }

    @Override
    public void onEdit() {
    }

    @Override
    public void onSticker() {
    }

    @Override
    public void onTrim() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onAlpha() {
    }

    @Override
    public void onSpeed() {
    }

    @Override
    public void onVolume() {
    }

    @Override
    public void onText() {
    }

    @Override
    public void onBeauty() {
    }

    @Override
    public void onCopy() {
    }

    @Override
    public void onMosaic() {
    }

    @Override
    public void onTransition() {
    }

    @Override
    public void onWatermark() {
    }

    @Override
    public void onEffect() {
    }

    @Override
    public void onKadian() {
    }

    @Override
    public void onDgEffect() {
    }

    @Override
    public void onAudio() {
    }

    @Override
    public void onWord() {
    }

    @Override
    public void onOsd() {
    }

    @Override
    public void onDelete() {
    }

    @Override
    public void onMusicMany() {
    }

    @Override
    public void onSound() {
    }

    @Override
    public void onCollage() {
    }

    @Override
    public void onDuration() {
    }

    @Override
    public void onSplit() {
    }

    @Override
    public void onSoundEffect() {
    }

    @Override
    public void onGraffiti() {
    }

    @Override
    public void onSort() {
    }

    @Override
    public void onVoice() {
    }

    @Override
    public void onMV() {
    }
}

    // ---- editor B: the visual tools' host members ----

    private final VolumeController volumeController = new VolumeController();
    private final FilterConfigStore filterConfigStore = new FilterConfigStore();
    /** The output's aspect ratio (width / height); 0 = the source's. */
    private float proportion;

    @Override
    public VolumeController getVolumeController() {
        return volumeController;
    }

    @Override
    public FilterConfigStore getFilterConfigStore() {
        return filterConfigStore;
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
}
