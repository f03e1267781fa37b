/*
 * Builds and previews a music-album video from a list of media paths, then exports it. Each path
 * becomes a one-media Scene. Without a template the scenes feed the video directly; with an AE
 * template their media are spread over clones of the template fragment. A full rebuild runs
 * refreshPreview(false), then configureWithTemplate, loadAeTemplate, setupAeFragments,
 * bindMediaToLayers, configureVideo, updatePreviewAspect, applyPreviewSize and buildVideo; the
 * player's prepared callback then sets the duration, the seek bar and the registered listeners.
 * One click listener switches the album, music, words, AE and filter tabs by tracking
 * checkedTabId, and onSure/onBack commit or revert the filter, return to the AE tab, or export.
 */
package com.dordavia.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.ui.ExtRadioButton;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AELayer;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;
import com.dordavia.BaseActivity;
import com.dordavia.EditDataManager;
import com.dordavia.MoreMusicActivity;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.VideoExporter;
import com.dordavia.adapter.SortMediaAdapter;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.ae.model.BackgroundMedia;
import com.dordavia.api.SdkEntry;
import com.dordavia.ai.TemplateParser;
import com.dordavia.catalog.ActivityRegistry;
import com.dordavia.catalog.ListenerRegistry;
import com.dordavia.catalog.MusicPicker;
import com.dordavia.catalog.PlaybackCleaner;
import com.dordavia.cleanup.EditorReleaser;
import com.dordavia.cleanup.ResourceCleaner;
import com.dordavia.demo.fragment.MusicAEFragment;
import com.dordavia.fragment.FilterFragmentLookup;
import com.dordavia.fragment.FilterFragmentLookupBase;
import com.dordavia.fragment.SubtitleFragment;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.RecycItemTouchHelperCallback;
import com.dordavia.listener.ResizeCallback;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.manager.ExportConfiguration;
import com.dordavia.manager.UIConfiguration;
import com.dordavia.model.AudioMusicInfo;
import com.dordavia.ui.HighLightSeekBar;
import com.dordavia.utils.cache.ThumbCache;
import com.dordavia.utils.PathUtils;
import com.dordavia.utils.LayoutUtils;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.ThumbnailGenerator;
import com.dordavia.utils.TimeUtils;
import com.dordavia.utils.AnimationUtils2;
import com.dordavia.utils.TimeFormatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MusicAlbumActivity extends BaseActivity implements PlayerController, SceneListProvider {
    /**
     * Aspect ratio given to the preview frame and view before the player reports the real video
     * size.
     */
    private final float initialAspectRatio;
    private RecyclerView albumRecyclerView;
    private ImageView playerStateView;
    private TextView curTimeView, totalTimeView;
    private HighLightSeekBar seekBar;
    private View.OnClickListener playClickListener;
    private RelativeLayout previewLayout;
    private VirtualVideoView previewView;
    private List<String> mediaPaths;
    private VirtualVideo editVideo;
    private VirtualVideo tempVideo;
    private Music music;
    /**
     * Timeline length in milliseconds, set when the player is prepared; seekTo clamps to it, so
     * before the first prepare every seek lands on 0.
     */
    private int duration;
    private FilterFragmentLookupBase filterFragment;
    private VisualFilterConfig visualFilter;
    private AETemplateInfo aeTemplate;
    /**
     * Listeners keyed by their hashCode; a listener whose hash matches an existing key replaces
     * that entry, and removal uses the same key.
     */
    private SparseArray<PlayerController.PlayerListener> playbackCallbacks;
    private PlayerControl.PlayerListener playerListener;
    private Handler uiHandler;
    /**
     * False while the words tab is open; then play clicks are ignored and pause/start leave the
     * play icon alone.
     */
    private boolean uiEnabled;
    /**
     * Playback order of the album, one media per scene; the adapter gets a copy of this list with
     * a trailing null used as the add slot.
     */
    private List<Scene> scenes;
    private SortMediaAdapter mediaAdapter;
    private View.OnClickListener tabClickListener;
    private ExportConfiguration exportConfig;
    private UIConfiguration uiConfig;
    /**
     * Template fragments in timeline order: the first is a clone of the template's base fragment,
     * and each further clone takes the next batch of media.
     */
    private List<AEFragmentInfo> aeFragments;
    private AETemplateInfo defaultAeTemplate;
    /**
     * Filter index used by configureVideo when no VisualFilterConfig has been chosen.
     */
    private int defaultFilterIndex;
    private TextView musicNameView;
    private AEFragmentInfo currentAeInfo;
    private int checkedTabId;
    private View previewParentLayout;
    /**
     * Media of all scenes flattened in scene order; filled by setupAeFragments and consumed by
     * bindMediaToLayers.
     */
    private List<MediaObject> mMediaObjects;
    private PreviewFrameLayout previewFrame;
    private FrameLayout wordsContainer;
    private View bottomMenu;
    private Runnable hideControlsRunnable;
    /**
     * Width/height ratio of the last prepared video; applyPreviewSize compares a new size against
     * it to decide whether a resize is needed first.
     */
    private float previewAspectRatio;
    /**
     * Filter index shown live in the filter tab, with -1 meaning none; savedLookupIndex holds the
     * value committed by onSure.
     */
    private int lookupIndex;
    private int savedLookupIndex;
    /**
     * Upper limit on how many items the media picker may return per launch.
     */
    private final int maxSelectCount = 20;
    /**
     * Filter committed by onSure; entering the filter tab or backing out of it restores
     * visualFilter from this.
     */
    private VisualFilterConfig savedVisualFilter;
    private MusicAEFragment musicAEFragment;
    private SubtitleFragment subtitleFragment;

    public MusicAlbumActivity() {
        playbackCallbacks = new SparseArray<>();
        duration = 0;
        scenes = new ArrayList<>();
        exportConfig = null;
        uiConfig = null;
        defaultFilterIndex = 0;
        defaultAeTemplate = null;
        // Toggles playback from the play icon or the preview; ignored while uiEnabled is false.
        playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!uiEnabled) {
                    return;
                }
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        };
        initialAspectRatio = 1;
        // Undoes the layout of the tab being left, then records and shows the new tab. Clicking
        // the tab that is already current returns early, so fragments are not added twice.
        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (checkedTabId == id) {
                    return;
                }
                if (checkedTabId == R.id.rb_album) {
                    setViewVisibility(R.id.ll_album, false);
                } else if (checkedTabId == R.id.rb_word) {
                    // Leaving the words tab restores the editor, title bar and bottom menu that
                    // showWordsTab hid, and drops the subtitle fragment.
                    setViewVisibility(R.id.edit_video_layout, true);
                    setViewVisibility(R.id.titlebar_layout, true);
                    setViewVisibility(R.id.fl_fragment_container, false);
                    setViewVisibility(R.id.rlPlayerBottomMenu, true);
                    removeFragment(subtitleFragment);
                } else if (checkedTabId == R.id.rb_music) {
                    setViewVisibility(R.id.ll_music, false);
                } else if (checkedTabId == R.id.rb_lottie) {
                    setViewVisibility(R.id.fl_ae, false);
                } else if (checkedTabId == R.id.rb_filter) {
                    // The filter tab never hid the bottom menu, so only the editor, title bar and
                    // fragment container are switched back.
                    setViewVisibility(R.id.edit_video_layout, true);
                    setViewVisibility(R.id.titlebar_layout, true);
                    setViewVisibility(R.id.fl_fragment_container, false);
                    removeFragment(filterFragment);
                }

                // The new id is stored before the tab is shown because the player's prepared
                // callback reads checkedTabId.
                checkedTabId = id;
                if (id == R.id.rb_lottie) {
                    showAeTab();
                } else if (id == R.id.rb_word) {
                    showWordsTab();
                } else if (id == R.id.rb_album) {
                    showAlbumTab();
                } else if (id == R.id.rb_music) {
                    showMusicTab();
                } else if (id == R.id.rb_filter) {
                    onFilter();
                } else {
                    Log.e(TAG, "onCheckItem: other: " + id);
                }
            }
        };
        previewAspectRatio = 1;
        playerListener = new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float curTime) {
                // The player reports seconds; progress, labels and listeners all work in
                // milliseconds.
                int curTimeMs = TimeUtils.toMillis(curTime);
                updateProgress(curTimeMs);
                notifyPosition(curTimeMs);
            }

            @Override
            public void onPlayerPrepared() {
                // Adding 0f forces float division, e.g. a 720x1280 video gives 0.5625 instead of
                // 0.
                previewAspectRatio = (previewView.getVideoWidth()) / (previewView.getVideoHeight() + 0f);
                previewFrame.setAspectRatio(previewAspectRatio);
                // Duration becomes the seek bar maximum and is shared through EditDataManager for
                // other screens.
                duration = TimeUtils.toMillis(previewView.getDuration());
                EditDataManager.getInstance().setDuration(duration);
                hideLoading();
                curTimeView.setText(formatTime(0));
                totalTimeView.setText(formatTime(duration));
                seekBar.setMax(duration);
                // Listeners are told only after the duration and labels are set, so they can read
                // the new length.
                int len = playbackCallbacks.size();
                for (int i = 0; i < len; i++) {
                    playbackCallbacks.valueAt(i).onPrepared();
                }
                fixWatermarkRect(0);
                // Applies the words layout 200 ms later, reading the container's width and height
                // at that moment.
                previewFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtils.applyLayout(wordsContainer.getWidth(), wordsContainer.getHeight());
                    }
                }, 200l);
                notifyPosition(TimeUtils.toMillis(previewView.getCurrentPosition()));
                // On the AE tab every rebuild restarts playback from the beginning, so a newly
                // chosen template plays at once.
                if (checkedTabId == R.id.rb_lottie) {
                    seekTo(0);
                    start();
                }
            }

            @Override
            public void onPlayerCompletion() {
                // Pausing first resets the play icon before listeners hear that playback ended.
                pause();
                for (int i = 0; i < playbackCallbacks.size(); i++) {
                    playbackCallbacks.valueAt(i).onPlaybackCompleted();
                }
            }

            @Override
            public boolean onPlayerError(int trackIndex, int errorCode) {
                // Errors are logged and shown as a toast; the loading dialog is closed so the
                // screen does not stay blocked.
                Log.e(TAG, "onPlayerError: " + trackIndex + ">" + errorCode);
                hideLoading();
                onToast(R.string.preview_error);
                return false;
            }

        };
        uiEnabled = true;
        aeFragments = new ArrayList<>();
        // Releases the thumbnail video; scheduleHide posts it 1500 ms after leaving the words or
        // filter tab.
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                releaseTempVideo();
            }
        };
        // No messages are handled; the handler is used only to post and cancel
        // hideControlsRunnable.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // The live and committed filter indices both start at -1, meaning no lookup filter is
        // selected.
        lookupIndex = -1;
        savedLookupIndex = lookupIndex;
    }

    /**
     * Lays out the template timeline on edit: an optional head clip, the fragments back to back,
     * then an optional tail clip repeating the base fragment's last seconds. Background media and
     * blend effects are split the same three ways. Example with head 2 s, tail 3 s, base duration
     * 10 s and two fragments: head covers 0–2; each fragment is trimmed 2–7 and placed at 2 and 7;
     * the tail plays 7–10 of the base at 12, so the total is 15 s.
     */
    private void addAeFragments(VirtualVideo edit) {
        AEFragmentInfo baseFragment = aeTemplate.getAEFragmentInfo().clone();
        float head = aeTemplate.getHeadDuration();
        float tail = aeTemplate.getTailDuration();
        // The head clip fills 0..head, so the first fragment is placed right after it.
        float endTime = head > 0 ? head : 0;
        if (head > 0) {
            AEFragmentInfo AEFragmentInfo = baseFragment.clone();
            AEFragmentInfo.setTrimStart(0);
            AEFragmentInfo.setTrimEnd(head);
            edit.addAEFragment(AEFragmentInfo);
        }
        final int len = aeFragments.size();
        for (int i = 0; i < len; i++) {
            AEFragmentInfo info = aeFragments.get(i);
            info.setTrimStart(head);
            // A trimEnd already set above zero, such as the cut bindMediaToLayers makes at the
            // first unfilled layer, is kept; zero, negative or NaN falls back to duration minus
            // tail.
            if (!(info.getTrimEnd() > 0)) {
                if (tail > 0) {
                    info.setTrimEnd((float) (info.getDuration() - tail));
                } else {
                    info.setTrimEnd(info.getDuration());
                }
            }
            edit.addAEFragment(info, endTime);
            // endTime advances by each fragment's trimmed length, so the fragments play back to
            // back.
            endTime += (info.getTrimEnd() - info.getTrimStart());
        }

        //如果设置了让最后一部分的结束部分永远播放最后几帧，如在后面加个重复的片段
        if (tail > 0) {
            AEFragmentInfo tailFragment = baseFragment.clone();
            tailFragment.setTrimStart(baseFragment.getDuration() - tail);
            tailFragment.setTrimEnd(baseFragment.getDuration());
            edit.addAEFragment(tailFragment, endTime);
            endTime += tail;
        }

        // The total timeline length is stored in milliseconds, overriding any earlier value until
        // the player reports its own duration.
        EditDataManager.getInstance().setDuration(MiscUtils.s2ms(endTime));

        List<BackgroundMedia> medias = aeTemplate.getBackgroundMedias();
        // Each background media becomes up to three clips that follow the head, middle and tail
        // sections. With a 10 s source, head 2, tail 3 and endTime 15, the middle clip takes
        // source 2–7 and is placed on timeline 2–12.
        for (BackgroundMedia item : medias) {
            MediaObject object = item.getMediaObject();
            if (object != null) {
                if (head > 0) {
                    MediaObject begin = object.clone();
                    begin.setTimeRange(0, head);
                    begin.setTimelineRange(0, head);
                    edit.addBackgroundMedia(begin);
                }

                MediaObject mid = object.clone();
                mid.setTimeRange(head, object.getDuration() - tail);
                mid.setTimelineRange(head, endTime - tail);
                edit.addBackgroundMedia(mid);

                if (tail > 0) {
                    MediaObject end = object.clone();
                    end.setTimeRange(object.getDuration() - tail, object.getDuration());
                    end.setTimelineRange(endTime - tail, endTime);
                    edit.addBackgroundMedia(end);
                }
            }
        }
        // Blend effects are split like the background media, but their source length is read from
        // the effect file rather than from a MediaObject.
        List<BlendEffectObject> fragments = aeTemplate.getBlendEffects();
        for (BlendEffectObject object : fragments) {
            BlendEffectObject begin = object.clone();
            if (head > 0) {
                begin.setTimelineRange(0, head);
                begin.setTimeRange(0, head);
                edit.addMVEffect(begin);
                // Software decoding is forced when the effect does not share its media path and
                // the target is the preview video, or when the template requires it.
                if ((!begin.isSameMediaPath() && edit == editVideo) || aeTemplate.isForceSWDecoder()) {
                    begin.setForceSWDecoder(true);
                }
            }

            BlendEffectObject mid = object.clone();
            // Source length of the effect media, which bounds the middle and tail source ranges.
            float time = VirtualVideo.getMediaInfo(mid.getMediaPath(), null);
            mid.setTimeRange(head, time - tail);
            mid.setTimelineRange(head, endTime - tail);
            edit.addMVEffect(mid);
            if ((!mid.isSameMediaPath() && edit == editVideo) || aeTemplate.isForceSWDecoder()) {
                mid.setForceSWDecoder(true);
            }

            if (tail > 0) {
                BlendEffectObject end = object.clone();
                end.setTimeRange(time - tail, time);
                end.setTimelineRange(endTime - tail, endTime);
                edit.addMVEffect(end);
                if ((!end.isSameMediaPath() && edit == editVideo) || aeTemplate.isForceSWDecoder()) {
                    end.setForceSWDecoder(true);
                }
            }
        }
    }

    /**
     * Adds every caption held by EditDataManager; a null list adds nothing.
     */
    private void addCaptions(VirtualVideo edit) {
        List<CaptionObject> captions = EditDataManager.getInstance().getCaptions();
        if (captions != null) {
            int len = captions.size();
            for (int i = 0; i < len; i++) {
                CaptionObject capitonObj = captions.get(i);
                edit.addCaption(capitonObj);
            }
        }
    }

    /**
     * Chooses between building at once and resizing first. With a known size and a known previous
     * ratio, it fits the new ratio into the parent layout; if the ratios differ by more than 0.01
     * (say 1.0 against 1.78), the player is resized and the build runs in the resize callback.
     * Without a size, or when the ratios match, it builds directly.
     */
    private void applyPreviewSize(VirtualVideo edit, VirtualVideo.Size size) {
        if (size != null && previewAspectRatio > 0) {
            int width = size.width;
            int height = size.height;
            float aspectRatio = width / (height + 0f);
            Rect rect = MiscUtils.buildSize(aspectRatio,
                    new Rect(0, 0, previewParentLayout.getWidth(), previewParentLayout.getHeight()));
            boolean isSizeChanged = Math.abs(aspectRatio - previewAspectRatio) > 0.01f;
            if (isSizeChanged) {
                TimeUtils.resizeVideo(previewAspectRatio, width, height, null, new ResizeCallback() {
                    @Override
                    public void onResized() {
                        buildVideo(edit);
                    }
                }, rect.width(), rect.height(), editVideo, previewView);
            } else {
                buildVideo(edit);
            }
        } else {
            buildVideo(edit);
        }
    }

    /**
     * Fills edit with music, template fragments or scenes, and a filter. useDefaultMusic true is
     * used for the thumbnail video: it gets no music, and it gets clones of the scenes instead of
     * the scene objects editVideo holds.
     */
    private void configureVideo(VirtualVideo edit, boolean useDefaultMusic) {
        boolean isTemplate = aeTemplate != null && aeTemplate.getAEFragmentInfo() != null;
        if (!useDefaultMusic) {
            Music musicToUse = null;
            if (isTemplate) {
                Music templateMusic = aeTemplate.getMusic();
                // Template music is used only while no user music is chosen; a user pick always
                // wins, and resetting music to null brings the template music back.
                if (music == null && templateMusic != null) {
                    musicToUse = templateMusic;
                }
            }
            if (musicToUse == null) {
                musicToUse = music;
            }
            if (musicToUse != null) {
                // A clone with repeat enabled is added, leaving the music field to be set on each
                // rebuild.
                musicToUse = musicToUse.clone();
                try {
                    musicToUse.setEnableRepeat(true);
                    edit.addMusic(musicToUse);
                } catch (InvalidArgumentException e) {
                }
            }
        }
        if (isTemplate) {
            addAeFragments(edit);
            // Template videos preview at the template's own frame rate.
            previewView.setPreviewFrameRate(aeTemplate.getFrameRate());
        } else {
            for (Scene scene : scenes) {
                if (useDefaultMusic) {
                    edit.addScene(scene.clone());
                } else {
                    edit.addScene(scene);
                }
            }
        }
        edit.setEnableTitlingAndSpEffectOuter(uiConfig.enableTitlingAndSpecialEffectOuter);

        if (visualFilter != null) {
            try {
                edit.changeFilter(visualFilter);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // With no chosen filter config, the default index 0 is applied.
            edit.changeFilter(defaultFilterIndex);
        }
    }

    /**
     * Sets the preview ratio and computes the build size. For a template, the ratio comes from the
     * fragment's width and height and the size is worked out here; otherwise the size is fetched
     * asynchronously and the build continues in the callback.
     */
    private void updatePreviewAspect() {
        boolean isTemplate = aeTemplate != null && aeTemplate.getAEFragmentInfo() != null;
        if (isTemplate) {
            float ratio = (aeTemplate.getAEFragmentInfo().getWidth() / (float) aeTemplate.getAEFragmentInfo().getHeight());
            previewView.setPreviewAspectRatio(ratio);
        } else {
            previewView.setPreviewAspectRatio(0);
        }
        if (isTemplate) {
            AEFragmentInfo info = aeTemplate.getAEFragmentInfo();
            float ratio = info.getWidth() / (info.getHeight() + 0f);
            // Starts from the preview's maximum edge with height 0. The library fills one side,
            // and the other is derived from the ratio: with ratio 0.5625, a width of 720 gives a
            // height of 1280, and a height of 1280 with width 0 gives a width of 720.
            VirtualVideo.Size size = new VirtualVideo.Size(previewView.getPreviewMaxWH(), 0);
            editVideo.getMediaObjectOutSize(ratio, size);
            if (size.width == 0) {
                size.width = (int) (size.height * ratio);
            } else {
                size.height = (int) (size.width / ratio);
            }

            previewView.setPreviewAspectRatio(ratio);
            applyPreviewSize(editVideo, size);
        } else {
            try {
                editVideo.asyncGetPreviewSize(previewView, new VirtualVideo.PreviewSizeCallBack() {
                    @Override
                    public void onPreivewSize(VirtualVideo.Size size) {
                        if (size != null) {
                            previewView.setPreviewAspectRatio(size.width / (float) size.height);
                        }
                        // A null size still leads to a build, through the direct branch of
                        // applyPreviewSize.
                        applyPreviewSize(editVideo, size);
                    }
                });
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                // If the size cannot be requested, the video is built without size information.
                applyPreviewSize(editVideo, null);
            }

        }
    }

    /**
     * Binding runs before configureVideo because addAeFragments keeps the trimEnd that binding
     * sets on fragments left short of media. The thumbnail video (useDefaultMusic) stops after
     * configuration and is never sized or built here.
     */
    private void prepareVideo(VirtualVideo edit, boolean useDefaultMusic) {
        bindMediaToLayers();
        configureVideo(edit, useDefaultMusic);
        if (!useDefaultMusic) {
            updatePreviewAspect();
        }
    }

    /**
     * Fragment data is loaded once and cached on the template. Later rebuilds reuse it
     * synchronously, and the first load continues in the callback.
     */
    private void loadAeTemplate(AETemplateInfo template, VirtualVideo edit, boolean useDefaultMusic) {
        if (template.getAEFragmentInfo() == null) {
            try {
                AEFragmentUtils.load(template.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
                    @Override
                    public void onLoadComplete(AEFragmentInfo baseFragment) {
                        if (baseFragment != null) {
                            // Caches the loaded fragment on aeTemplate so the next rebuild takes
                            // the synchronous branch.
                            aeTemplate.setAEFragmentInfo(false, baseFragment);
                        }
                        setupAeFragments(baseFragment, edit, useDefaultMusic);
                    }

                    @Override
                    public void onLoadFailed(int errorCode, String payload) {
                        // On a load failure only a log entry is written, and nothing is configured
                        // or built.
                        Log.e(TAG, payload);
                    }

                });
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            setupAeFragments(template.getAEFragmentInfo(), edit, useDefaultMusic);
        }
    }

    private String formatTime(int milliseconds) {
        return TimeFormatter.format(milliseconds, true, true);
    }

    /**
     * Lazily creates a second video, configured without music, for thumbnail generation;
     * releaseTempVideo disposes of it, and the next call creates it again.
     */
    private void ensureTempVideo() {
        if (tempVideo == null) {
            tempVideo = new VirtualVideo();
            configureVideo(tempVideo, true);
            ThumbnailGenerator.getInstance().setVideo(tempVideo);
        }
    }

    /**
     * Makes as many fragments as are needed to hold all media. The count is ceil(media / editable
     * layers per fragment): with 7 media and 3 editable layers this gives 3, the base clone plus 2
     * more. The last fragment may end up partly filled, and bindMediaToLayers trims it.
     */
    private void setupAeFragments(AEFragmentInfo baseFragment, VirtualVideo edit, boolean useDefaultMusic) {
        aeFragments.clear();
        currentAeInfo = baseFragment.clone();
        aeFragments.add(currentAeInfo);

        mMediaObjects = collectMediaObjects();

        // The base fragment's editable-layer count is also recorded on the template as its
        // replaceable count.
        int layersReused = countEditLayers(0, mMediaObjects, currentAeInfo);
        aeTemplate.setReplaceableCount(layersReused);
        int totalLayerCount = (int) Math.ceil(mMediaObjects.size() / (layersReused + 0f));
        int fragmentCount = totalLayerCount - 1;
        for (int i = 0; i < fragmentCount; i++) {
            AEFragmentInfo nextFragment = currentAeInfo.clone();
            int startIndex = layersReused * (i + 1);
            countEditLayers(startIndex, mMediaObjects, nextFragment);
            aeFragments.add(nextFragment);
        }

        prepareVideo(edit, useDefaultMusic);
    }

    // Counts the editable layers of the fragment
    private int countEditLayers(int startIndex, List<MediaObject> mediaObjects, AEFragmentInfo fragment) {
        int editLayerCount = 0;
        List<AELayer> layers = fragment.getLayers();
        int layerCount = layers.size();
        for (int j = 0; j < layerCount; j++) {
            AELayer layerInfo = layers.get(j);
            if (layerInfo.getLayerType() == AEFragmentInfo.LayerType.EDIT) {
                editLayerCount++;
                String layerName = layerInfo.getName();
                if (!layerName.startsWith("ReplaceableVideoOrPic")) {
                    layerName.startsWith("ReplaceablePic");
                }
            }
        }
        // The count depends only on the fragment's layers, so every clone of the same base yields
        // the same number.
        return editLayerCount;
    }

    /**
     * Wires the views and creates editVideo. It must run before init, whose first rebuild uses
     * editVideo, previewView and the seek bar.
     */
    private void initViews() {
        previewParentLayout = $(R.id.rlPreviewParentLayout);
        previewFrame = $(R.id.rlPreviewLayout);
        previewFrame.setAspectRatio(initialAspectRatio);
        ((TextView) $(R.id.tvTitle)).setText(R.string.music_album);
        $(R.id.rb_word).setOnClickListener(tabClickListener);
        $(R.id.rb_music).setOnClickListener(tabClickListener);
        $(R.id.rb_album).setOnClickListener(tabClickListener);
        $(R.id.rb_lottie).setOnClickListener(tabClickListener);
        $(R.id.rb_filter).setOnClickListener(tabClickListener);
        $(R.id.rb_word).measure(0, 0);
        ExtButton btnNo = $(R.id.btnLeft);
        btnNo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_menu_cancel, 0, 0, 0);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnNo.setPadding(25, 0, 0, 0);
        ExtButton btnYes = $(R.id.btnRight);
        btnYes.setVisibility(View.VISIBLE);
        btnYes.setText(R.string.export);
        btnYes.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.btn_export_bg));
        btnYes.setTextColor(getResources().getColor(R.color.black));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSure();
            }
        });
        curTimeView = $(R.id.tvCurTime);
        totalTimeView = $(R.id.tvTotalTime);
        // The current-time label is given the measured width of the total-time label plus 5 dp.
        totalTimeView.measure(0, 0);
        int width = totalTimeView.getMeasuredWidth();
        curTimeView.setWidth(width + CoreUtils.dpToPixel(5));
        wordsContainer = $(R.id.linear_words);

        playerStateView = $(R.id.ivPlayerState);
        playerStateView.setOnClickListener(playClickListener);

        seekBar = $(R.id.sbEditor);
        // While dragging, playback is paused and each user move seeks at once. On release it seeks
        // again, then resumes only if it was playing at touch start; otherwise the delayed control
        // animation starts.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean isPlaying = false;

            private void seek(int progress) {
                seekTo(progress);
                // After seeking, the position is pushed through playerListener so the labels and
                // listeners update without waiting for the player's callback.
                playerListener.onGetCurrentPosition(TimeUtils.toSeconds(getCurrentPosition()));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlaying = MusicAlbumActivity.this.isPlaying();
                pause();
                clearAnimDelayControl(bottomMenu);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seek(seekBar.getProgress());
                if (isPlaying) {
                    start();
                } else {
                    startAnimDelayControl(bottomMenu);
                }
            }

        });
        editVideo = new VirtualVideo();
        previewView = $(R.id.epvPreview);
        previewView.setOnPlaybackListener(playerListener);
        previewView.setOnClickListener(playClickListener);
        previewView.setPreviewAspectRatio(initialAspectRatio);
        albumRecyclerView = $(R.id.rv_album);
        // The picker result returns to onActivityResult under request code 1000.
        $(R.id.btn_modify_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPicker.getInstance().attach(MusicAlbumActivity.this);
                MoreMusicActivity.launch(MusicAlbumActivity.this, true, 1000);
            }
        });
        // Clears the user music so configureVideo falls back to the template's music, if any. It
        // rebuilds, then seeks back to the saved position.
        $(R.id.btn_reset_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                music = null;
                musicNameView.setText(R.string.default_music);
                pause();
                int pos = getCurrentPosition();
                refreshPreview(false);
                seekTo(pos);
            }
        });
        musicNameView = $(R.id.tv_music_name);
    }

    /**
     * Reports the position in milliseconds, together with the current duration, to every
     * registered listener.
     */
    private void notifyPosition(int pos) {
        for (int i = 0; i < playbackCallbacks.size(); i++) {
            playbackCallbacks.valueAt(i).onPositionChanged(pos, duration);
        }
    }

    /**
     * The AE fragment is created once with the configured URLs, but its initial template is reset
     * to the bundled default on each visit.
     */
    private void showAeTab() {
        int id = R.id.fl_ae;
        setViewVisibility(id, true);
        setViewVisibility(R.id.llEditorGroups, true);
        if (musicAEFragment == null) {
            musicAEFragment = new MusicAEFragment(uiConfig.mResTypeUrl, uiConfig.filterUrl);
        }
        musicAEFragment.setInitialTemplate(defaultAeTemplate);
        changeFragment(id, musicAEFragment);
    }

    private void showAlbumTab() {
        setViewVisibility(R.id.ll_album, true);
    }

    private void showMusicTab() {
        setViewVisibility(R.id.ll_music, true);
    }

    /**
     * Rewrites the template's media list from the current scene order; without a template it does
     * nothing. It is called after every add, delete or reorder.
     */
    private void syncMediaToTemplate() {
        if (aeTemplate != null) {
            aeTemplate.clearMedia();
            List<MediaObject> medias = new ArrayList<>();
            for (Scene scene : scenes) {
                List<MediaObject> list = scene.getAllMedia();
                for (MediaObject item : list) {
                    medias.add(item);
                }
            }
            aeTemplate.setMediaObjects(medias);
        }
    }

    private void updateProgress(int pos) {
        seekBar.setProgress(pos);
        curTimeView.setText(formatTime(pos));
    }

    /**
     * Stops, rebuilds, then runs the tab listener by hand, because setChecked on the radio button
     * does not fire its click listener.
     */
    private void resetToLottie() {
        stop();
        refreshPreview(false);
        int lottieId = R.id.rb_lottie;
        ((ExtRadioButton) $(lottieId)).setChecked(true);
        tabClickListener.onClick($(lottieId));
    }

    /**
     * Cancels any pending release and frees the thumbnail video at once, then hides the editor
     * chrome and disables the play UI. A new subtitle fragment is created on each visit.
     */
    private void showWordsTab() {
        uiHandler.removeCallbacks(hideControlsRunnable);
        releaseTempVideo();
        setViewVisibility(R.id.edit_video_layout, false);
        int fragmentContainer = R.id.fl_fragment_container;
        setViewVisibility(fragmentContainer, true);
        setViewVisibility(R.id.titlebar_layout, false);
        setViewVisibility(R.id.rlPlayerBottomMenu, false);
        uiEnabled = false;
        pause();
        playerStateView.setVisibility(View.GONE);
        subtitleFragment = SubtitleFragment.newInstance(uiConfig.subUrl, uiConfig.fontUrl, false, false);
        subtitleFragment.setBottomMenuVisible(true);
        subtitleFragment.setAnchorView($(R.id.rlEditorMenuAndSubLayout));
        subtitleFragment.disableAi();
        subtitleFragment.setNewSession(true);
        changeFragment(fragmentContainer, subtitleFragment);
    }

    /**
     * Removes any pending release before posting, so at most one release is queued and it runs
     * 1500 ms after the latest call.
     */
    private void scheduleHide() {
        uiHandler.removeCallbacks(hideControlsRunnable);
        uiHandler.postDelayed(hideControlsRunnable, 1500l);
    }

    /**
     * Adds captions, then builds into the preview view; a build failure is only logged, and no
     * prepared callback follows it.
     */
    private void buildVideo(VirtualVideo edit) {
        addCaptions(editVideo);
        try {
            edit.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The thumbnail cache is cleared even when no thumbnail video exists; the field is nulled so
     * ensureTempVideo builds a fresh one.
     */
    private void releaseTempVideo() {
        ThumbCache.getInstance().clear();
        if (tempVideo == null) {
            return;
        }
        tempVideo.release();
        tempVideo = null;
    }

    /**
     * With a template, configuration goes through the fragment loading path, which also binds
     * media. Without one, the scenes are configured directly, and only the preview video is sized
     * and built.
     */
    private void configureWithTemplate(VirtualVideo edit, boolean useDefaultMusic) {
        if (aeTemplate != null) {
            loadAeTemplate(aeTemplate, edit, useDefaultMusic);
        } else {
            configureVideo(edit, useDefaultMusic);
            if (!useDefaultMusic) {
                updatePreviewAspect();
            }
        }
    }

    /**
     * Flattens the media of all scenes in scene order, which sets the order media fill the
     * template layers.
     */
    private List<MediaObject> collectMediaObjects() {
        List<MediaObject> mediaObjects = new ArrayList<>();
        for (Scene scene : scenes) {
            int sceneCount = scene.getAllMedia().size();
            for (int j = 0; j < sceneCount; j++) {
                mediaObjects.add(scene.getAllMedia().get(j));
            }
        }
        return mediaObjects;
    }

    /**
     * Fills editable layers with media in order across all fragments. When media run out, that
     * fragment's trimEnd is set to the start time of its first unfilled editable layer, and its
     * remaining layers are skipped. Example: 7 media, 3 editable layers, 3 fragments; the third
     * fragment takes one media and is cut where its second editable layer starts.
     */
    private void bindMediaToLayers() {
        int fragmentSize = aeFragments.size();
        int mediaSize = mMediaObjects.size();
        int pictureIndex = 0;
        for (int i = 0; i < fragmentSize; i++) {
            AEFragmentInfo fragment = aeFragments.get(i);
            List<AELayer> layers = fragment.getLayers();
            int layerCount = layers.size();
            for (int j = 0; j < layerCount; j++) {
                AELayer layerInfo = layers.get(j);
                if (layerInfo.getLayerType() == AEFragmentInfo.LayerType.EDIT) {
                    if (pictureIndex >= mediaSize) {
                        fragment.setTrimEnd(layerInfo.getStartTime());
                        break;
                    }
                    layerInfo.setMediaObject(mMediaObjects.get(pictureIndex));
                    pictureIndex++;
                }
            }
        }
    }

    /**
     * Stops the preview, then lets VideoExporter configure a fresh video through the callback,
     * with music, captions and an optional trailer. The output uses the preview's aspect ratio.
     */
    private void export() {
        if (previewView.isPlaying()) {
            pause();
        }
        previewView.stop();
        VideoExporter exporter = new VideoExporter(this, new VideoExporter.ExportBuilder() {
            @Override
            public void configure(VirtualVideo edit) {
                configureVideo(edit, false);
                addCaptions(edit);
                if (exportConfig.trailerPath != null) {
                    edit.setTrailer(new Trailer(exportConfig.trailerPath, exportConfig.trailerDuration, exportConfig.trailerFadeDuration));
                }
            }

        });
        exporter.open(previewView.getPreviewAspectRatio(), true);
    }

    /**
     * Reads the export and UI configs, then builds one scene per path; paths that throw are
     * skipped. It sets up the sortable album strip, with a trailing null as the add slot, and
     * opens the AE tab. The first preview uses the bundled default template when it parsed, else
     * the plain scenes.
     */
    private void init() {
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        ActivityRegistry.getInstance().register(this);
        ListenerRegistry.getInstance().register(this);
        scenes.clear();
        for (String item : mediaPaths) {
            try {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(new MediaObject(item));

                scenes.add(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        ArrayList<Scene> mediaList = new ArrayList<>();
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            mediaList.add(scene);
        }
        mediaList.add(null);
        mediaAdapter = new SortMediaAdapter();
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        albumRecyclerView.setLayoutManager(manager);
        mediaAdapter.setScenes(mediaList);
        mediaAdapter.setDragEnabled(true);
        mediaAdapter.setListener(new SortMediaAdapter.SortMediaListener() {
            @Override
            public void onItemMoved(int fromPos, int toPos) {
            }

            // Rejects deleting the last remaining scene or an out-of-range position, and refreshes
            // the adapter to restore the item. Position equal to size is the add slot, so it is
            // refused without a toast. For example, size 1 with pos 0 shows the toast, while size
            // 3 with pos 3 stays silent.
            @Override
            public void onItemDeleted(int pos) {
                final int size = scenes.size();
                if (size <= 1 || pos < 0 || pos >= size) {
                    if (pos != size) {
                        onToast(getString(R.string.just_only_one_scene));
                    }
                    mediaAdapter.notifyDataSetChanged();
                    return;
                }
                pause();
                scenes.remove(pos);
                mediaAdapter.removeScene(pos);
                syncMediaToTemplate();
                refreshPreview(false);
                // Seeks to 1 ms, clamped by the duration still held from the previous build until
                // the player prepares again.
                seekTo(1);
            }

            @Override
            public void onDragStarted() {
                pause();
            }

            // Copies the adapter's new order back into scenes and drops the trailing null add
            // slot, then resyncs and rebuilds.
            @Override
            public void onDragFinished() {
                pause();
                scenes.clear();
                scenes.addAll(mediaAdapter.getScenes());
                scenes.remove(scenes.size() - 1);
                syncMediaToTemplate();
                refreshPreview(false);
                seekTo(1);
            }

            @Override
            public void onAddClick(int pos) {
                // The picked media return through onActivityResult.
                SelectMediaActivity.launch(MusicAlbumActivity.this, true, false, 2, 0, maxSelectCount);
            }
        });
        albumRecyclerView.setAdapter(mediaAdapter);
        RecycItemTouchHelperCallback itemTouchHelperCallback = new RecycItemTouchHelperCallback(mediaAdapter, false, false);
        itemTouchHelperCallback.setLongPressEnabled(true);
        ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        touchHelper.attachToRecyclerView(albumRecyclerView);
        // Marks the AE tab as current before showing it, matching the initial radio state.
        checkedTabId = R.id.rb_lottie;
        showAeTab();
        if (defaultAeTemplate != null) {
            setTemplate(defaultAeTemplate);
        } else {
            refreshPreview(false);
        }
    }

    /**
     * Restores the committed filter and index, discarding any uncommitted choice from an earlier
     * visit. An existing fragment is told the restored index instead of being recreated.
     */
    private void onFilter() {
        setViewVisibility(R.id.edit_video_layout, false);
        int fragmentContainer = R.id.fl_fragment_container;
        setViewVisibility(fragmentContainer, true);
        setViewVisibility(R.id.titlebar_layout, false);
        pause();
        visualFilter = savedVisualFilter;
        lookupIndex = savedLookupIndex;
        if (filterFragment == null) {
            filterFragment = FilterFragmentLookup.newInstance(uiConfig.filterUrl, false);
            filterFragment.setFilterTitles(uiConfig.mResTypeUrl, uiConfig.filterUrl);
        } else {
            filterFragment.onFilterChanged(lookupIndex);
        }
        changeFragment(fragmentContainer, filterFragment);
    }

    @Override
    public void removePlaybackListener(PlayerController.PlayerListener callback) {
        // The key must be the same hashCode used by addPlaybackListener.
        playbackCallbacks.remove(callback.hashCode());
    }

    @Override
    public void hideLoading() {
        DialogHelper.dismissLoadingDialog();
    }

    @Override
    public VirtualVideo getEditVideo() {
        if (editVideo != null) {
            return editVideo;
        }
        return null;
    }

    @Override
    public void addPlaybackListener(PlayerController.PlayerListener callback) {
        playbackCallbacks.append(callback.hashCode(), callback);
    }

    @Override
    public VirtualVideo getTempVideo() {
        // Creates the thumbnail video on first use.
        ensureTempVideo();
        return tempVideo;
    }

    @Override
    public void setTemplate(AETemplateInfo defaultAeTemplate) {
        aeTemplate = defaultAeTemplate;
        syncMediaToTemplate();
        refreshPreview(false);
        start();
    }

    @Override
    public void refreshPreview(boolean isSimple) {

        if (isSimple) {
            if (previewView.isPlaying()) {
                pause();
            }
            editVideo.updateMusic(previewView);
        } else {
            if (previewView == null) {
                return;
            }
            previewView.reset();
            editVideo.reset();
            configureWithTemplate(editVideo, false);
        }
    }

    @Override
    public FrameLayout getWordsContainer() {
        return wordsContainer;
    }

    @Override
    public void changeFilterLookup(VisualFilterConfig config, int index) {
        // The change applies to the live preview only; onSure commits it to savedLookupIndex, and
        // onBack discards it.
        lookupIndex = index;
        try {
            editVideo.changeFilter(config);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentLookupIndex() {
        return lookupIndex;
    }

    @Override
    public int getCurrentPosition() {
        if (previewView != null) {
            return TimeUtils.toMillis(previewView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (previewView == null) {
            return 1;
        }
        // The player reports seconds; the result is converted to milliseconds.
        return TimeUtils.toMillis(previewView.getDuration());
    }

    @Override
    public void showLoading(int resId) {
        DialogHelper.showLoadingDialog(this, getString(R.string.isloading), false, null);
    }

    @Override
    public boolean isPlaying() {
        return previewView.isPlaying();
    }

    @Override
    public List<Scene> getScenes() {
        return scenes;
    }

    @Override
    public VirtualVideoView getPreviewView() {
        return previewView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A music pick arrives with start and end in milliseconds, which become the music's time
        // range in seconds. The preview is rebuilt and plays from the start.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                AudioMusicInfo audioMusicInfo = data.getParcelableExtra("musicinfo.....");
                Music curMusic = VirtualVideo.createMusic(audioMusicInfo.getPath());
                curMusic.setTimeRange(TimeUtils.toSeconds(audioMusicInfo.getStart()),
                        TimeUtils.toSeconds(audioMusicInfo.getEnd()));
                musicNameView.setText(audioMusicInfo.getName());
                music = curMusic;
                refreshPreview(false);
                seekTo(0);
                start();
            }
        } else if (requestCode == 20) {
            // Each returned media is appended as a new scene after the existing ones. The adapter
            // list is rebuilt with a trailing add slot before resyncing and rebuilding.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<MediaObject> array = data.getParcelableArrayListExtra("extra_media_list");
                int arrayCount = array.size();
                for (int i = 0; i < arrayCount; i++) {
                    MediaObject object = array.get(i);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(object);
                    scenes.add(scene);
                }
                ArrayList<Scene> mediaList = new ArrayList<>();
                for (int i = 0; i < scenes.size(); i++) {
                    Scene scene = scenes.get(i);
                    mediaList.add(scene);
                }
                mediaList.add(null);
                mediaAdapter.setScenes(mediaList);
                syncMediaToTemplate();
                refreshPreview(false);
                seekTo(1);
            }
        }
    }

    @Override
    public void onBack() {
        // The play UI is re-enabled before the tab is checked, so it also happens when the cancel
        // dialog is shown.
        uiEnabled = true;
        int tabCount = R.id.rb_word;
        if (checkedTabId == tabCount || checkedTabId == R.id.rb_filter) {
            // Backing out of the filter tab reapplies the committed filter, or
            // VisualFilterConfig(0) when none was committed, undoing live previews.
            if (checkedTabId == R.id.rb_filter) {
                visualFilter = savedVisualFilter;
                if (visualFilter == null) {
                    visualFilter = new VisualFilterConfig(0);
                }
                try {
                    editVideo.changeFilter(visualFilter);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            pause();
            int lottieId = R.id.rb_lottie;
            ((ExtRadioButton) $(lottieId)).setChecked(true);
            tabClickListener.onClick($(lottieId));
            // The thumbnail video is released 1500 ms after leaving the words or filter tab.
            scheduleHide();
        } else {
            showCancelEditDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // On the words tab, back is handled by the subtitle fragment rather than the tab logic.
        if (checkedTabId == R.id.rb_word) {
            subtitleFragment.handleBack();
        } else {
            onBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = MusicAlbumActivity.class.getSimpleName();
        boolean isInit = AlvaZa.isInitialized();
        if (!isInit) {
            Log.e(TAG, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.activity_music_album);
        String defaultFile = new File(PathUtils.getDir(),
                MD5.getMD5("music_ae/youkuyoutian.zip") + ".zip").getAbsolutePath();
        if (!FileUtils.isExist(defaultFile)) {
            CoreUtils.assetRes2File(getAssets(), "music_ae/youkuyoutian.zip",
                    defaultFile);
        }
        if (FileUtils.isExist(defaultFile)) {
            try {
                defaultAeTemplate = TemplateParser.parse(defaultFile);
                defaultAeTemplate.setUrl("");
                defaultAeTemplate.setIconPath("file:///android_asset/music_ae/icon.png");
                defaultAeTemplate.setName(getString(R.string.default_music_ae));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mediaPaths = getIntent().getStringArrayListExtra("extra_media_list");
        // Without at least one media path there is nothing to preview, so the activity closes.
        if (mediaPaths == null || mediaPaths.size() <= 0) {
            finish();
            return;
        }
        bottomMenu = $(R.id.rlPlayerBottomMenu);
        // initViews must precede init, which starts the first rebuild using the views and
        // editVideo.
        initViews();
        init();
        previewLayout = findViewById(R.id.rlPreview);
        showWatermark(previewLayout);
        ThumbCache.getInstance().init(PathUtils.getTempDir());
    }


    @Override
    protected void onDestroy() {
        // Releases the player, both videos and the shared editor singletons, and resets the edit
        // state to 0, so no shared edit data outlives this screen.
        DialogHelper.dismissLoadingDialog();
        uiHandler.removeCallbacks(hideControlsRunnable);
        if (previewView != null) {
            previewView.stop();
            previewView.cleanUp();
            previewView = null;
        }
        if (editVideo != null) {
            editVideo.release();
            editVideo = null;
        }
        releaseTempVideo();
        EditorReleaser.getInstance().release();
        EditDataManager.getInstance().clear();
        ResourceCleaner.release();
        ActivityRegistry.getInstance().clear();
        ListenerRegistry.getInstance().clear();
        EditDataManager.getInstance().setState(0);
        PlaybackCleaner.getInstance().release();
        if (playbackCallbacks != null) {
            playbackCallbacks.clear();
            playbackCallbacks = null;
        }
        if (filterFragment != null) {
            filterFragment.onSubclassHook();
            filterFragment = null;
        }
        subtitleFragment = null;
        musicAEFragment = null;
        wordsContainer = null;
        music = null;
        aeTemplate = null;
        currentAeInfo = null;
        exportConfig = null;
        uiConfig = null;
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public void onProgressReported(float value) {

    }

    @Override
    public void onSure() {
        int tabCount = R.id.rb_word;
        if (checkedTabId == tabCount) {
            uiEnabled = true;
            resetToLottie();
            scheduleHide();
        } else if (checkedTabId == R.id.rb_filter) {
            if (filterFragment != null) {
                visualFilter = filterFragment.getPreviewConfig();
                savedVisualFilter = visualFilter;
                savedLookupIndex = lookupIndex;
            }
            pause();
            int lottieId = R.id.rb_lottie;
            ((ExtRadioButton) $(lottieId)).setChecked(true);
            tabClickListener.onClick($(lottieId));
        } else {
            export();
        }
    }

    @Override
    public void pause() {
        previewView.pause();
        playerStateView.clearAnimation();
        // The play icon and watermark are updated only while the play UI is enabled; the player
        // pauses either way.
        if (uiEnabled) {
            playerStateView.setImageResource(R.drawable.btn_play);
            playerStateView.setVisibility(View.VISIBLE);
            pauseWatermark(bottomMenu);
        }
    }

    @Override
    public void removeMvMusic(boolean remove) {
        VirtualVideo video = getEditVideo();
        if (video != null) {
            video.removeMVMusic(remove);
        }
    }

    @Override
    public void seekTo(int pos) {
        // Clamps to 0..duration in milliseconds before converting to seconds. With duration 15000,
        // -5 becomes 0 and 20000 becomes 15000.
        int progress = Math.min(duration, Math.max(0, pos));
        previewView.seekTo(TimeUtils.toSeconds(progress));
        updateProgress(progress);
    }


    @Override
    public void start() {
        previewView.start();
        // The pause icon, animation and delayed hiding of the bottom menu apply only while the
        // play UI is enabled.
        if (uiEnabled) {
            playerStateView.setImageResource(R.drawable.btn_pause);
            AnimationUtils2.startPlayAnimation(this, playerStateView);
            startAnimDelayControl(bottomMenu);
        }
    }

    @Override
    public void stop() {
        previewView.stop();
        // Unlike pause, the play icon is reset even while the play UI is disabled.
        playerStateView.setImageResource(R.drawable.btn_play);
    }

    @Override
    public boolean isEditingDisabled() {
        return false;
    }

    @Override
    public Scene getCurrentScene() {
        // Always null; this screen has no single current scene.
        return null;
    }
}
