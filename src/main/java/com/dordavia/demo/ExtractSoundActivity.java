/*
 * Lets the user pick a time range from a media file's audio and export just that range as an audio
 * file. onCreate reads a MediaObject from the intent, wraps its path in a Music and builds a
 * one-scene VirtualVideo into the VirtualVideoView player. Once the player is prepared,
 * setupTimeline loads thumbnails and sizes the trim seek bar to the clip. Seek bar drags pause and
 * seek the player, and playback rewinds to the range start when it passes the selected end. Export
 * trims a new Music to the seek bar's range, writes it with VirtualAudio and returns the saved
 * path to the caller; the seek bar works in milliseconds and the player in seconds, converted
 * through TimeUtils.
 */
package com.dordavia.demo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dordavia.BaseActivity;
import com.dordavia.R;
import com.dordavia.api.SdkEntry;
import com.dordavia.ui.ExportProgressDialog;
import com.dordavia.ui.VideoThumbNailAlterView;
import com.dordavia.ui.extrangseekbar.RangSeekBarBase;
import com.dordavia.ui.extrangseekbar.TrimRangeSeekbarPlus;
import com.dordavia.utils.AnimationUtils2;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.PathUtils;
import com.dordavia.utils.TimeUtils;

/**
 * 提取音频
 */
public class ExtractSoundActivity extends BaseActivity {

    private VideoThumbNailAlterView videoThumbNailAlterView;

    private TrimRangeSeekbarPlus extTrimSeekBar;
    private ImageView mPlayIconIv;
    private TextView mInterceptTimeTv; //裁剪的音乐总长度 时分秒后的时间格式

    private TextView mRemainTimeTv; //剩余时间

    private VirtualVideo mVirtualVideo;
    private VirtualVideoView mPlayer; //播放容器

    private Music music;
    /**
     * Message code posted to uiHandler after the user confirms cancelling an export; it makes the
     * handler show the "canceling" dialog.
     */
    private final int cancelMessageWhat = 233;
    /**
     * Runs on the main looper. On the cancel message it shows a non-cancelable "canceling" dialog,
     * then after 5000 ms makes it cancelable so the user can close it if onExportEnd has not. The
     * listener passed in clears cancelDialog, so the delayed runnable skips a dialog that is
     * already gone.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == cancelMessageWhat) {
                cancelDialog = DialogHelper.showLoadingResWithCancel(ExtractSoundActivity.this, R.string.canceling, false, dialog -> cancelDialog = null);
                uiHandler.postDelayed(() -> {
                            if (cancelDialog != null) {
                                cancelDialog.setCancelable(true);
                            }
                        }
                        , 5000);
            }
        }
    };
    /**
     * Non-null while the "canceling" dialog is open; cleared by its listener or by onExportEnd on
     * a non-success result.
     */
    private Dialog cancelDialog;
    /**
     * Player position in seconds saved by onPause, with -1 meaning nothing saved; onResume seeks
     * back to it.
     */
    private float currentPlayTime = -1; //当前播放时间

    /**
     * Shared by the play icon and the player view, so tapping either toggles playback.
     */
    private View.OnClickListener mPlayerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    };

    /**
     * Created in onExportStart and set back to null in onExportEnd.
     */
    private ExportProgressDialog exportProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the SDK check so the error log below carries this tag.
        TAG = "ExtractSoundActivity";
        // Without an initialized SDK the activity finishes before inflating the layout, leaving
        // the view and player fields null; onDestroy's null checks cover that path.
        if (!SdkEntry.isInitialized()) {
            Log.e(TAG, "onCreate: SdkEntry not initialized!");
            finish();
            return;
        }
        // Keeps the screen awake during playback and export.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_extract_sound);
        // A missing "extra_media_list" extra finishes the activity, so music is non-null
        // everywhere below.
        MediaObject mediaObject = getIntent().getParcelableExtra("extra_media_list");
        if (mediaObject == null) {
            finish();
            return;
        }
        music = VirtualVideo.createMusic(mediaObject.getMediaPath());
        videoThumbNailAlterView = (VideoThumbNailAlterView) $(R.id.split_videoview);

        extTrimSeekBar = (TrimRangeSeekbarPlus) findViewById(R.id.m_extRangeSeekBar);
        mInterceptTimeTv = (TextView) findViewById(R.id.tvInterceptBehindTime);

        mRemainTimeTv = (TextView) findViewById(R.id.tvRemainDuration);
        // init must come after the seek bar and text views are found, because the playback
        // callbacks it registers write to them.
        initViews();
        init();

        extTrimSeekBar.setHorizontalFadingEdgeEnabled(false);
        //设置拖动模式为移动模式
        extTrimSeekBar.setMoveMode(true);
        extTrimSeekBar.setOnRangSeekBarChangeListener(new RangSeekBarBase.OnRangeSeekBarChangeListener() {

            // Mode reported by onTouchDown and reset to 0 in onSeekEnd. Modes 1 and 2 also refresh
            // the remaining-time label, while mode 3 only moves the playhead.
            private int touchMode; //0: 没操作状态;

            @Override
            public void onSeeking(final long progress) {
                // Every mid-drag seek goes through seekToPosition, which drops seeks closer than
                // 150 ms to the previous one.
                switch (touchMode) {
                    case 1:
                    case 2:
                        seekToPosition((int) progress);
                        long minp = extTrimSeekBar.getSelectedMinValue();
                        long maxp = extTrimSeekBar.getSelectedMaxValue();
                        updateRemainTime(minp, maxp);
                        break;
                    case 3:
                        seekToPosition((int) progress);
                        break;
                }
            }

            @Override
            public boolean onTouchDown(int touchMode) {
                this.touchMode = touchMode;
                if (touchMode != 0) {
                    if (mPlayer.isPlaying()) {
                        pause();

                        if (this.touchMode == 3) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onSeekEnd(final long minVale, final long currrentMillside, final long maxVale) {
                switch (touchMode) {
                    case 1:
                        seekToPosition(minVale);
                        refreshRemainTime(extTrimSeekBar.getSelectedMinValue(),
                                extTrimSeekBar.getSelectedMaxValue());

                        break;
                    case 2:
                        seekToPosition(currrentMillside);
                        refreshRemainTime(extTrimSeekBar.getSelectedMinValue(),
                                extTrimSeekBar.getSelectedMaxValue());

                        break;

                    case 3:
                        seekToPosition(currrentMillside);
                        break;

                }
                touchMode = 0;
            }
        });
    }

    /**
     * Sets the title and play icon, routes the back button to the onBackPressed confirmation, and
     * turns the right button into the export button.
     */
    private void initViews() {
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText(R.string.extract_sound);
        mPlayIconIv = (ImageView) findViewById(R.id.ivPlayerState);
        mPlayIconIv.setOnClickListener(mPlayerClickListener);
        findViewById(R.id.btnLeft)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        ExtButton extButton = (ExtButton) findViewById(R.id.btnRight);
        extButton.setText(R.string.export);
        extButton.setTextColor(getResources().getColor(R.color.black));
        extButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.btn_export_bg));

        extButton.setVisibility(View.VISIBLE);
        extButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportAudio();
            }
        });
    }

    /**
     * Pauses playback first, then builds a trimmed copy of the music and exports it to an audio
     * path under the SDK's configured save directory.
     */
    private void exportAudio() {
        if (mPlayer.isPlaying()) {
            pause();
        }
        final String savePath = PathUtils.getAudioPath(SdkEntry.getSdkService().getExportConfig().saveDir);

        //音频裁剪
        AudioConfig config = new AudioConfig();
        config.setAudioEncodingParameters(2, 44100, 128000);
        final VirtualAudio audio = new VirtualAudio(this);

        // The seek bar's milliseconds become seconds, clamped to zero and the music length.
        // Example: a selection of 1500–9000 ms on 8 s of music exports 1.5 s to 8.0 s.
        Music bgmusic = VirtualVideo.createMusic(music.getMusicPath());
        bgmusic.setTimeRange(Math.max(0.0f, TimeUtils.msLongToS(extTrimSeekBar.getSelectedMinValue())),
                Math.min(music.getDuration(), TimeUtils.msLongToS(extTrimSeekBar.getSelectedMaxValue())));
        try {
            audio.addMusic(bgmusic, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        audio.export(this, savePath, config, new ExportListener() {

            @Override
            public void onExportStart() {
                // The progress dialog's cancel asks for confirmation. On "yes" it closes the
                // dialog, calls cancelExport and posts the cancel message that shows the
                // "canceling" dialog.
                exportProgressDialog = DialogHelper.showProgressDialog(ExtractSoundActivity.this, getString(R.string.extract_sound),
                        false, false, dialog -> {

                        });

                exportProgressDialog.setCanceledOnTouchOutside(false);
                exportProgressDialog
                        .setProgressCancelListener(new ExportProgressDialog.ProgressCancelListener() {

                            @Override
                            public void onCancel() {
                                DialogHelper.showAlertDialog(ExtractSoundActivity.this, "",
                                        getString(R.string.cancel_export),
                                        getString(R.string.no),
                                        (dialog, which) -> {

                                        },
                                        getString(R.string.yes),
                                        (dialog, which) -> {

                                            exportProgressDialog.cancel();
                                            exportProgressDialog
                                                    .dismiss();
                                            audio.cancelExport();
                                            uiHandler.obtainMessage(cancelMessageWhat).sendToTarget();

                                        });
                            }
                        });
            }

            @Override
            public void onExportEnd(int resultCode, int errorCode, String ret) {
                if (exportProgressDialog != null) {
                    exportProgressDialog.cancel();
                    exportProgressDialog = null;
                }
                DialogHelper.dismissLoadingDialog();
                if (resultCode >= VirtualVideo.RESULT_SUCCESS) {
                    finishWithResult(savePath);

                } else {
                    if (cancelDialog != null) {
                        cancelDialog.cancel();
                        cancelDialog.dismiss();
                        cancelDialog = null;
                    }
                    if (resultCode == VirtualVideo.WHAT_EXPORT_CANCEL) {
                        onToast(getString(R.string.export_canceled));
                    } else {
                        onToast(getString(R.string.export_failed));
                    }

                    FileUtils.deleteAll(savePath);
                }
            }

            @Override
            public boolean onExporting(int total, int current) {
                if (exportProgressDialog != null) {
                    exportProgressDialog.setProgress(current);
                    exportProgressDialog.setMax(total);
                }
                return true;
            }
        });

    }

    /**
     * Shows the path in a toast, hands it back under "edit_result" with RESULT_OK, and closes the
     * screen.
     */
    private void finishWithResult(String path) {
        onToast(path);
        Intent intent = new Intent();
        intent.putExtra("edit_result", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds a second VirtualVideo from the same music path only for thumbnails, sized by the
     * player's aspect ratio. It then resets the seek bar to select the whole clip and shows the
     * full duration in both labels.
     */
    private void setupTimeline() {
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        try {
            scene.addMedia(music.getMusicPath());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        virtualVideo.addScene(scene);
        // Adding 0.0f forces float division; a 1280×720 player gives about 1.78 rather than 1.
        float playerRatio = (0.0f + mPlayer.getVideoWidth()) / mPlayer.getVideoHeight();

        // Clears previously loaded thumbnails so a repeated prepare does not stack loads.
        videoThumbNailAlterView.recycle(); //清空
        videoThumbNailAlterView.setVirtualVideo(playerRatio, virtualVideo);
        videoThumbNailAlterView.startLoad();

        // Player duration is in seconds; the seek bar and labels use milliseconds.
        int durationMs = TimeUtils.sToMs(mPlayer.getDuration());
        extTrimSeekBar.setDuration(durationMs);
        extTrimSeekBar.setSelectedRange(0, durationMs);
        extTrimSeekBar.setProgress(0);

        mInterceptTimeTv.setText(getTime(durationMs));
        mRemainTimeTv.setText(getTime(durationMs));
    }

    /**
     * Shows the selected length, floored at zero if the handles cross. Example: 2000 and 7500 give
     * 5500 ms.
     */
    private void updateRemainTime(long minportion, long maxportion) {
        long ret = Math.max(0, maxportion - minportion);
        mRemainTimeTv.setText(getTime((int) ret));

    }

    /**
     * Delegates to updateRemainTime; onSeekEnd calls this while onSeeking calls updateRemainTime
     * directly.
     */
    private void refreshRemainTime(long minportion, long maxportion) {
        updateRemainTime(minportion, maxportion);
    }

    /**
     * Finds the player, wires its click and playback callbacks, then builds the music scene into
     * it.
     */
    private void init() {
        mPlayer = (VirtualVideoView) $(R.id.mPlayer);
        mPlayer.setOnClickListener(mPlayerClickListener);
        mPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float currentTime) {
                // Keeps the seek bar in step with playback. Once the position reaches the selected
                // end, it pauses and rewinds to the selected start, so playback never leaves the
                // range. Example: end 9000 ms, position 9.02 s → 9020 ≥ 9000 → back to start.
                int currentTimeMillis = TimeUtils.sToMs(currentTime);
                extTrimSeekBar.setProgress(currentTimeMillis);

                if (currentTimeMillis >= extTrimSeekBar.getSelectedMaxValue()) {
                    pause();
                    int selectedMinValue = (int) extTrimSeekBar.getSelectedMinValue();
                    extTrimSeekBar.setProgress(selectedMinValue);
                    mPlayer.seekTo(TimeUtils.msToS(selectedMinValue));
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(TAG, "mute-onPlayerError: " + what + "..." + extra);
                return false;
            }

            @Override
            public void onPlayerCompletion() { // player 播放完成的回掉
                Log.i(TAG, "onPlayerCompletion:  ->" + mPlayer.getDuration());
                int selectedMinValue = (int) extTrimSeekBar.getSelectedMinValue();
                extTrimSeekBar.setProgress(selectedMinValue);
                mPlayer.seekTo(TimeUtils.msToS(selectedMinValue));
                pause();
            }

            @Override
            public void onPlayerPrepared() {
                DialogHelper.dismissLoadingDialog();
                setupTimeline();
            }

        });
        // Owned by the activity and released in onDestroy; the thumbnail VirtualVideo is separate.
        mVirtualVideo = new VirtualVideo();
        addMusicScene(mVirtualVideo);
        try {
            mVirtualVideo.build(mPlayer);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The scene is added only if addMedia succeeds, since both calls share the try block.
     */
    private void addMusicScene(VirtualVideo virtualVideo) {
        Scene scene = VirtualVideo.createScene();
        try {
            scene.addMedia(music.getMusicPath());
            virtualVideo.addScene(scene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Millisecond position of the last seek actually sent to the player.
     */
    private long lastSeek = 0;

    private void seekToPosition(long millisecond) {

        int s = (int) millisecond;
        // Seeks only when the target is under 500 ms or more than 150 ms from the last one.
        // Example: last 3000, target 3100 is skipped and 3200 seeks. The 500 ms rule lets drags to
        // the very start still land.
        if (s < 500 || Math.abs(lastSeek - s) > 150) {
            mPlayer.seekTo(TimeUtils.msToS(s));
            lastSeek = s;
        }

    }

    /**
     * Also stops the icon animation and shows the play image, so the icon reflects the paused
     * state.
     */
    private void pause() {
        mPlayer.pause();
        mPlayIconIv.clearAnimation();
        mPlayIconIv.setImageResource(R.drawable.btn_play);
        mPlayIconIv.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps in the pause image and animates the icon while playing.
     */
    private void start() {
        mPlayer.start();
        mPlayIconIv.setImageResource(R.drawable.btn_pause);
        AnimationUtils2.animatePlayIcon(this, mPlayIconIv);
    }


    @Override
    public void onBackPressed() {
        // 确定取消编辑当前视频
        DialogHelper.showAlertDialog(ExtractSoundActivity.this, "",
                getString(R.string.quit_edit), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPlayer != null) {
                            mPlayer.pause();
                        }
                        finish();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.cleanUp();
            mPlayer = null;
        }
        if (mVirtualVideo != null) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }

        uiHandler.removeCallbacksAndMessages(null);
        if (videoThumbNailAlterView != null) {
            videoThumbNailAlterView.recycle();
            videoThumbNailAlterView = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentPlayTime = -1;
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                pause();
            }
            currentPlayTime = mPlayer.getCurrentPosition();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentPlayTime != -1) {
            mPlayer.seekTo(currentPlayTime);
        }

    }

}
