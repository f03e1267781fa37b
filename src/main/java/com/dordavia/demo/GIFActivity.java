/*
 * Turns the media paths passed in the intent into a GIF preview and export. onCreate checks the
 * SDK and the path list and picks a mode: a single path whose type is not an image gives video
 * mode, otherwise every loadable path becomes a 0.5 second image frame. initViews wires the
 * controls and init fills the frame list or builds the video. Any change to frame order or
 * durations rebuilds the shared scenes list from mediaList and rebuilds virtualVideo into
 * videoView. Export hands those same scenes to MusicPicker, and player callbacks drive the seek
 * bar, the time labels and the duration that bounds seekTo.
 */
package com.dordavia.demo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dordavia.BaseActivity;
import com.dordavia.EditDataManager;
import com.dordavia.MusicPicker;
import com.dordavia.R;
import com.dordavia.adapter.MediaCheckedAdapter;
import com.dordavia.api.SdkEntry;
import com.dordavia.listener.RecycItemTouchHelperCallback;
import com.dordavia.ui.ExtSeekBar2;
import com.dordavia.ui.HighLightSeekBar;
import com.dordavia.ui.VideoThumbNailAlterView;
import com.dordavia.utils.AnimationUtils2;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//将照片转为GIF
public class GIFActivity extends BaseActivity {
    private VirtualVideo virtualVideo;
    private ImageView playerStateView;
    private HighLightSeekBar editorSeekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private VirtualVideoView videoView;

    private ExtSeekBar2 timeSeekBar;
    private ExtSeekBar2 sizeSeekBar;
    /**
     * Length of the built preview in milliseconds. It is set in onPlayerPrepared and is the upper
     * bound used by seekTo, so it stays 0 until the first prepare.
     */
    private int duration;//播放器时长
    private RecyclerView recyclerView;
    private MediaCheckedAdapter adapter;
    /**
     * Seconds that one frame lasts when the time bar is at its maximum.
     */
    private final int maxGifSeconds = 6;
    /**
     * Frame rate passed to the export call.
     */
    private final int gifFrameRate = 12;
    /**
     * Frames in playback order, used only in image mode. Scenes are always regenerated from this
     * list, so it is the source of truth for order and durations.
     */
    private ArrayList<MediaObject> mediaList = new ArrayList<>();//gif 图像片段
    /**
     * One scene per frame in image mode, or the single scene built in onCreate in video mode.
     * Preview and export both read from here.
     */
    private ArrayList<Scene> scenes = new ArrayList<>();
    private boolean isVideo = false;
    /**
     * Index into mediaList of the frame whose duration the time bar shows and edits.
     */
    private int selectedIndex = 0;
    /**
     * Set only when exactly one path was passed. In video mode its width and height give the
     * thumbnail aspect ratio.
     */
    private MediaObject mediaObject;
    private VideoThumbNailAlterView thumbnailView;
    private PreviewFrameLayout previewLayout;
    private View bottomMenuView;

    /**
     * 关闭界面
     */
    private void finishWithResult(String path) {
        // The output path goes back to the caller under "edit_result" with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("edit_result", path);

        setResult(RESULT_OK, intent);

        finish();
    }

    private void addScenesTo(VirtualVideo virtualVideo) {
        // Used for both the preview and export's onPrepare, so the exported GIF contains the same
        // scenes as the preview.
        for (Scene scene : scenes) {
            virtualVideo.addScene(scene);
        }
    }

    private String formatTime(int time) {
        return TimeFormatter.format(time, true, true);
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        virtualVideo = new VirtualVideo();
        videoView = (VirtualVideoView) $(R.id.epvPreview);
        videoView.setOnClickListener(playClickListener);
        videoView.setOnPlaybackListener(playerListener);

        TextView mTextViewTitle = (TextView) $(R.id.tvTitle);
        mTextViewTitle.setText(R.string.gif);

        //返回
        ExtButton mBtnCancel = (ExtButton) $(R.id.btnLeft);
        mBtnCancel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_menu_cancel, 0, 0, 0);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GIFActivity.this.onBackPressed();
            }
        });
        mBtnCancel.setPadding(25, 0, 0, 0);

        //导出
        ExtButton exportBtn = (ExtButton) $(R.id.btnRight);
        exportBtn.setVisibility(View.VISIBLE);
        exportBtn.setText(R.string.export);

        exportBtn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.btn_export_bg));
        exportBtn.setTextColor(getResources().getColor(R.color.black));
        exportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportVideo();
            }
        });

        currentTimeView = (TextView) $(R.id.tvCurTime);
        totalTimeView = (TextView) $(R.id.tvTotalTime);

        editorSeekBar = (HighLightSeekBar) $(R.id.sbEditor);

        // Remembers whether playback was running when the drag began, so that releasing resumes
        // only in that case. The fromUser check keeps the player's own progress updates, which
        // call setProgress, from seeking back into the player.
        editorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean wasPlaying = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying)
                    start();
                else
                    startAnimDelayControl(bottomMenuView);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                wasPlaying = isPlaying();
                pause();
                clearAnimDelayControl(bottomMenuView);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekTo(progress);
                }
            }
        });

        playerStateView = (ImageView) $(R.id.ivPlayerState);
        playerStateView.setOnClickListener(playClickListener);
        // The three tab buttons each show their own panel, hide the other two, and highlight only
        // their own label.
        $(R.id.btn_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                $(R.id.rl_time).setVisibility(View.VISIBLE);
                $(R.id.rl_size).setVisibility(View.GONE);
                $(R.id.ll_video).setVisibility(View.GONE);

                ((TextView) $(R.id.btn_time)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.white));
                ((TextView) $(R.id.btn_size)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.transparent_white));
                ((TextView) $(R.id.btn_thumbnail)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.transparent_white));
            }
        });
        $(R.id.btn_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                $(R.id.rl_time).setVisibility(View.GONE);
                $(R.id.rl_size).setVisibility(View.VISIBLE);
                $(R.id.ll_video).setVisibility(View.GONE);

                ((TextView) $(R.id.btn_time)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.transparent_white));
                ((TextView) $(R.id.btn_size)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.white));
                ((TextView) $(R.id.btn_thumbnail)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.transparent_white));

            }
        });
        $(R.id.btn_thumbnail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                $(R.id.rl_time).setVisibility(View.GONE);
                $(R.id.rl_size).setVisibility(View.GONE);
                $(R.id.ll_video).setVisibility(View.VISIBLE);

                ((TextView) $(R.id.btn_time)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.transparent_white));
                ((TextView) $(R.id.btn_size)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.transparent_white));
                ((TextView) $(R.id.btn_thumbnail)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.white));

            }
        });

        sizeSeekBar = (ExtSeekBar2) $(R.id.sb_size);

        // Video mode removes the time tab and shows the thumbnail panel. Image mode removes the
        // thumbnail tab and sets up the frame list and time bar, so timeSeekBar and recyclerView
        // stay null in video mode.
        if (isVideo) {
            setViewVisibility(R.id.btn_time, false);
            setViewVisibility(R.id.rl_time, false);
            setViewVisibility(R.id.ll_video, true);
            thumbnailView = (VideoThumbNailAlterView) $(R.id.video_thumb);
        } else {
            setViewVisibility(R.id.btn_thumbnail, false);
            //图片
            recyclerView = (RecyclerView) $(R.id.rv_data);

            timeSeekBar = (ExtSeekBar2) $(R.id.sb_time);
            timeSeekBar.setProportion(10);
            timeSeekBar.setIsAlwayPrompt(true);
            timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //需要调整这个片段的播放时长了
                    float d = Math.max(.1f, seekBar.getProgress() / (seekBar.getMax() + 0f) * maxGifSeconds);

                    mediaList.get(selectedIndex).setIntrinsicDuration(d);
                    adapter.updateItem(selectedIndex, mediaList.get(selectedIndex));
                    rebuildScenes();
                }
            });

            $(R.id.btn_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //调整所有片段的播放时长
                    float d = Math.max(.1f, timeSeekBar.getProgress() / (timeSeekBar.getMax() + 0f) * maxGifSeconds);
                    for (MediaObject mediaObject : mediaList) {
                        mediaObject.setIntrinsicDuration(d);
                    }
                    adapter.notifyDataSetChanged();
                    rebuildScenes();
                }
            });
        }
    }

    //导出
    private void exportVideo() {
        // Playback is paused before the picker opens.
        if (videoView.isPlaying())
            pause();
        // The first export argument is the larger of the size bar value and that value divided by
        // width/height, so it lands on the longer side. For a 640x480 preview with the bar at 480:
        // 480/1.333 is 360, giving 480. For a 480x640 preview: 480/0.75 gives 640.
        new MusicPicker(this, new MusicPicker.Listener() {
            @Override
            public void onPrepare(VirtualVideo virtualVideo) {
                addScenesTo(virtualVideo);
            }

            @Override
            public void onSuccess(String outputPath) {
                // finish only schedules the close, so the toast and the media-scanner broadcast
                // below still run for the new file.
                finishWithResult(outputPath);

                File file = new File(outputPath);
                onToast(R.string.save_2_sys_gallery);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(file)));
            }

            @Override
            public void onCancel() {

            }
        }).export(Math.max(sizeSeekBar.getProgress(), (int) (sizeSeekBar.getProgress() / ((videoView.getVideoWidth() + 0f) / videoView.getVideoHeight()))), (videoView.getVideoWidth() + 0f) / videoView.getVideoHeight(), gifFrameRate, true);
    }

    /**
     * Seek bar progress is in milliseconds, matching duration and seekTo.
     */
    private void updateProgress(int time) {
        editorSeekBar.setProgress(time);
        currentTimeView.setText(formatTime(time));
    }

    private void rebuildVideo() {
        // Both the view and the VirtualVideo are reset before scenes are re-added, so scenes from
        // earlier builds do not pile up. A build failure is only printed and leaves the preview
        // empty.
        videoView.reset();
        virtualVideo.reset();

        addScenesTo(virtualVideo);

        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e1) {
            e1.printStackTrace();
        }
    }

    private void rebuildScenes() {

        // Pauses first, then makes one scene per frame in list order and rewinds to the start.
        // Until the next prepare updates duration, seekTo still uses the old length as its bound.
        pause();
        scenes.clear();
        for (MediaObject mediaObject : mediaList) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            scenes.add(scene);
        }

        rebuildVideo();
        seekTo(0);
    }

    private void init() {
        // Video mode builds straight from the scene created in onCreate. Image mode sets up the
        // sortable frame list and ends with rebuildScenes, which replaces any scene onCreate added
        // for a single image path.
        if (isVideo) {
            rebuildVideo();
            seekTo(0);
        } else {
            adapter = new MediaCheckedAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(manager);

            adapter.setDurationVisible(true);
            adapter.setEditable(true);
            adapter.setSortable(true);

            adapter.setData(mediaList);
            adapter.setCheckedIndex(selectedIndex);
            adapter.setListener(new MediaCheckedAdapter.Listener() {
                @Override
                public void onItemRemoved(int position) {

                }

                @Override
                public void onOrderChanged() {//改变顺序
                    //修改player内容
                    mediaList.clear();
                    // Copies the adapter's new order back into mediaList. selectedIndex is kept as
                    // a position, so the time bar now shows whichever frame moved into that slot,
                    // converted back to a bar position.
                    mediaList.addAll(adapter.getData());
                    timeSeekBar.setProgress((int) (mediaList.get(selectedIndex).getDuration() / maxGifSeconds * timeSeekBar.getMax()));
                    rebuildScenes();

                }

                @Override
                public void onItemChecked(int keepPosition) {
                    // Selecting a frame only moves the check mark and the time bar. The preview is
                    // not rebuilt.
                    selectedIndex = keepPosition;

                    adapter.setCheckedIndex(selectedIndex);
                    timeSeekBar.setProgress((int) (mediaList.get(selectedIndex).getDuration() / maxGifSeconds * timeSeekBar.getMax()));
                }
            });

            recyclerView.setAdapter(adapter);

            // Lets rows be dragged through the adapter, whose order changes come back through
            // onOrderChanged above.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new RecycItemTouchHelperCallback(adapter, false, false));
            itemTouchHelper.attachToRecyclerView(recyclerView);
            rebuildScenes();
        }
    }

    /**
     * Shared by the preview surface and the state icon. Each tap toggles between playing and
     * paused.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    };

    private boolean isPlaying() {
        return videoView.isPlaying();
    }

    private void pause() {
        // Paused state shows a still play icon that stays visible.
        videoView.pause();
        playerStateView.clearAnimation();
        playerStateView.setImageResource(R.drawable.btn_play);
        playerStateView.setVisibility(View.VISIBLE);
        pauseWatermark(bottomMenuView);
    }

    private void start() {
        // Playing state shows the pause icon with its play/pause animation.
        videoView.start();
        playerStateView.setImageResource(R.drawable.btn_pause);
        AnimationUtils2.startPlayPauseAnim(this, playerStateView);
        startAnimDelayControl(bottomMenuView);

    }

    public void showCancelDialog() {
        // Confirming closes without setting a result. The cancel button does nothing, so the
        // screen stays open.
        DialogHelper.createDialog(this,
                getString(R.string.dialog_tips), getString(R.string.cancel_all_changed),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                }, false, null).show();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks through the cancel dialog.
        showCancelDialog();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves before any layout is inflated when the SDK is not ready.
        if (!SdkEntry.isInitialized()) {
            Log.e(TAG, "onCreate: SdkEntry not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.activity_gif);
        List<? extends String> mMediaList = getIntent().getStringArrayListExtra("extra_media_list");
        // With no paths there is nothing to edit, so the screen closes.
        if (mMediaList == null || mMediaList.size() <= 0) {
            finish();
            return;
        }
        bottomMenuView = $(R.id.rlPlayerBottomMenu);
        // Makes the first prepare adjust the preview layout's aspect ratio.
        aspectRatioPending = true;
        previewLayout = findViewById(R.id.rlPreviewLayout);
        // With one path, its media type decides the mode. If creating the MediaObject throws,
        // isVideo stays false and the path is tried again as an image below.
        if (mMediaList.size() == 1) {
            try {
                mediaObject = new MediaObject(mMediaList.get(0));
                isVideo = mediaObject.getMediaType() != MediaType.MEDIA_IMAGE_TYPE;
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);
                scenes.add(scene);
            } catch (InvalidArgumentException e1) {
                e1.printStackTrace();
            }
        }
        //先处理图片
        if (!isVideo) {
            // Each path that loads becomes a 0.5 second frame with its default image animation
            // cleared. Paths that throw are skipped.
            for (String s : mMediaList) {
                try {
                    MediaObject imageDataObject = new MediaObject(s);
                    imageDataObject.setClearImageDefaultAnimation(true);
                    imageDataObject.setIntrinsicDuration(0.5f);
                    mediaList.add(imageDataObject);
                } catch (InvalidArgumentException e1) {
                    e1.printStackTrace();
                }
            }
            // No path loaded as an image, so there are no frames to edit.
            if (mediaList.isEmpty()) {
                finish();
                return;
            }
        }
        // initViews must run before init, because init uses recyclerView and timeSeekBar, which
        // initViews assigns.
        initViews();
        init();
        showWatermark(previewLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback, which also resets the state icon.
        if (videoView.isPlaying())
            pause();
    }

    /**
     * One-shot flag that fixAspectRatio clears. Rebuilds after the first prepare keep the ratio
     * set at that first prepare.
     */
    private boolean aspectRatioPending = true;

    private final PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        private void fixAspectRatio() {
            if (aspectRatioPending) {
                aspectRatioPending = false;

                // The ratio is width over height of the built video. The watermark rect is fixed
                // 200 ms after the ratio is applied.
                previewLayout.setAspectRatio(videoView.getVideoWidth() / (videoView.getVideoHeight() + 0f));
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fixWatermarkRect(0);
                    }
                }, 200);
            }
        }

        @Override
        public void onGetCurrentPosition(float currentTime) {
            // The player reports seconds, and the seek bar works in milliseconds.
            int msec = TimeUtils.secondsToMs(currentTime);
            updateProgress(msec);
        }

        @Override
        public void onPlayerCompletion() {
            // At the end, playback rewinds to 0 and pauses instead of looping.
            updateProgress(0);
            seekTo(0);
            pause();
        }

        @Override
        public boolean onPlayerError(int arg1, int arg2) {
            DialogHelper.dismissLoadingDialog();
            onToast(R.string.preview_error);
            return false;
        }

        @Override
        public void onPlayerPrepared() {
            // Runs after each build. It refreshes duration, the labels and the seek bar range, so
            // seeks after a rebuild are bounded by the new length.
            fixAspectRatio();
            duration = TimeUtils.secondsToMs(videoView.getDuration());
            EditDataManager.getInstance().setDuration(duration);
            currentTimeView.setText(formatTime(0));
            totalTimeView.setText(formatTime(duration));
            editorSeekBar.setMax(duration);
            if (isVideo) {
                // Thumbnails come from a clone of the first scene placed in its own VirtualVideo,
                // separate from the preview's instance, with the aspect taken from the source
                // media.
                VirtualVideo virtualVideo = new VirtualVideo();
                virtualVideo.addScene(scenes.get(0).clone());
                thumbnailView.setVirtualVideo(mediaObject.getWidth() / (mediaObject.getHeight() + 0.f), virtualVideo);
                thumbnailView.loadThumbnails();
            }
        }
    };

    public void seekTo(int progress) {
        // Clamps to 0 through duration before seeking. With duration 3000, a request of 3500
        // becomes 3000 and -10 becomes 0. Before the first prepare, duration is 0, so every seek
        // lands on 0.
        progress = Math.min(duration, Math.max(0, progress));//进度时长控制

        videoView.seekTo(TimeUtils.msToSeconds(progress));
        updateProgress(progress);
    }
}
