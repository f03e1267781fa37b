/*
 * Previews a timeline of media models on a GL surface by building an EnhanceVideoEditor from the
 * collected items and relaying its callbacks to a PlaybackListener. Media and audio are gathered
 * through addMedia and setAudio while unprepared. When not yet prepared, play, seekTo and
 * pausePlayback call prepareEditor and record what was asked in pendingStart,
 * pendingPosition/pendingSeekMode or pausePending. The editor's init callback reaches
 * onEditorReady, which replays those requests in a fixed order. While playing, progress is
 * reported by a Runnable reposted every progressDelayTime ms, and the surface callbacks attach and
 * detach the renderer from the current editor.
 */
package com.alvaza.internal.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.Clip;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TextureItem;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.view.GL2ViewBase;

import java.util.ArrayList;

/***
 * 提供预览功能
 */
public class EnhancePlaybackView extends GL2ViewBase
        implements EditorSink {
    /**
     * Null until prepareEditor builds an editor, and null again after resetEditor destroys it.
     */
    private EnhanceVideoEditor videoEditor;
    /**
     * -1 means no seek is waiting; a seek requested before the editor is ready is kept here until
     * onEditorReady replays it.
     */
    private int pendingPosition = -1;
    private int pendingSeekMode = 0;
    /**
     * Created lazily by addMedia and set to null by clearTimeline; prepareEditor refuses to run
     * while it is null.
     */
    private EnhanceVideoEditor.ModelList timeline;

    /**
     * Flags of the last seek forwarded to the editor; surfaceChanged reuses them with bits 1 and 4
     * added.
     */
    private int lastFlags;
    protected boolean completed;
    /**
     * True from the moment an editor is built until its init callback, an error or a reset, so
     * prepareEditor never builds a second editor while one is initialising.
     */
    private boolean started;
    /**
     * Set only by onEditorReady; most calls act directly on the editor only when this is true, and
     * otherwise queue a pending request.
     */
    private boolean prepared;
    private boolean pendingStart;
    private boolean autoRepeat;
    private boolean pausePending;
    private boolean calcSquare = true;
    private SurfaceRenderer renderer;
    /**
     * MGroup items are kept here as well as in the timeline, so setTexture can take its parent
     * visual from them.
     */
    private EnhanceVideoEditor.ModelList groups;
    protected int videoHeight;
    protected int videoWidth;
    protected PlaybackListener listener;
    private float fixedAspectRatio = 0.0f;
    /**
     * Zero or less selects defaultFrameRate().
     */
    private int previewFrameRate = 0;

    private AudioManager audioManager;
    /**
     * Audio focus is requested and abandoned only when this is enabled through
     * setRequestAudioFocus.
     */
    private boolean focusRequested;

    private int maximumWH = 720;
    /**
     * 400 * 1024 = 409600, handed to configure at the next prepareEditor.
     */
    private int swDecoderSize = 400 * 1024;

    private EnhanceVideoEditor.InfoListener infoListener;
    private EnhanceVideoEditor.SeekCompleteListener seekListener;


    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both lookup branches yield the same AudioManager; EditorUtils only decides whether the
        // typed or the string-keyed lookup is used.
        audioManager = (AudioManager) (EditorUtils.hasTypedSystemService() ? context.getSystemService(AudioManager.class)
                : context.getSystemService(Context.AUDIO_SERVICE));
    }

    static int defaultFrameRate() {
        // Used when previewFrameRate is unset: 30 if EditorUtils reports high frame-rate support,
        // otherwise 20.
        return EditorUtils.supportsHighFrameRate() ? 30 : 20;
    }

    /**
     * When prepared, a normal play keeps the screen on, removes any queued progress runnable
     * before posting it so only one loop runs, and routes volume keys to the music stream. The
     * editor is started only if it is not already playing. When not prepared, it sets pendingStart
     * so onEditorReady calls play again. Exceptions are printed and swallowed.
     */
    private void startPlayback(boolean ignoreFocus) {
        try {
            if (prepared && videoEditor != null) {
                if (!ignoreFocus) {
                    requestAudioFocus();
                    setKeepScreenOn(true);
                    removeCallbacks(progressRunnable);
                    postDelayed(progressRunnable, progressDelayTime);
                    setVolumeStream(AudioManager.STREAM_MUSIC);
                }
                if (!isPlaying()) {
                    videoEditor.start();
                }
            } else {
                pendingStart = true;
                prepareEditor();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the lock while the editor is stopped, released and destroyed. releasing stays true for
     * the whole block, so any prepareEditor call made during it returns false. resetFlags drops
     * queued requests, releaseListeners drops the caller's callbacks, and audio focus is always
     * released at the end.
     */
    private void resetEditor(boolean releaseListeners, boolean resetFlags) {
        synchronized (this) {
            releasing = true;
            completed = false;
            if (resetFlags) {
                pausePending = false;
                pendingStart = false;
                pendingPosition = -1;
            }
            if (videoEditor != null) {
                if (videoEditor.isPlaying()) {
                    videoEditor.stop();
                }
                videoEditor.release();
                videoEditor.destroy();
                videoEditor = null;
                removeCallbacks(progressRunnable);
                prepared = false;
                started = false;
            }
            if (releaseListeners) {
                listener = null;
                progressRunnable = null;
                infoListener = null;
            }
            setKeepScreenOn(false);
            releasing = false;
            releaseAudioFocus();
        }
    }

    /**
     * Works only while prepared. A texture, or a visual without a parent, is first attached to the
     * timeline model, and when no old item was given, the item already on its track becomes the
     * old item. The editor is paused around its own updateItem call and restarted in finally. The
     * old item is removed from the timeline only if it sits on a different track.
     */
    private synchronized boolean updateItem(M oldItem, M newItem, VisualM parent, boolean hadVisual, boolean uiThread) {
        if (prepared && videoEditor != null) {
            boolean useNow = true;
            boolean track = false;
            if (newItem != null && (newItem instanceof TextureItem || (newItem instanceof VisualM && ((VisualM) newItem).getParent() == null))) {
                useNow = false;
                // A parent that itself has a parent is not passed on; a top-level parent has its
                // parent link cleared before attaching.
                if (parent != null) {
                    if (parent.getParent() != null) {
                        parent = null;
                    } else {
                        parent.clearParent();
                    }
                }
                timeline.attach(newItem, parent, hadVisual);
                track = true;
                if (oldItem == null) {
                    oldItem = timeline.findByTrack(newItem.getTrackId());
                }
            }
            // For items passed straight through, an old item on the same track as the new one is
            // dropped, so the editor receives only the new item.
            if (useNow && oldItem != null && newItem != null && newItem.getTrackId() == oldItem.getTrackId()) {
                oldItem = null;
            }
            boolean isPlaying = videoEditor.isPlaying();
            try {
                if (isPlaying) {
                    videoEditor.pause();
                }
                return videoEditor.updateItem(oldItem, newItem, parent, hadVisual, uiThread);
            } finally {
                if (track && oldItem != null && oldItem.getTrackId() != newItem.getTrackId()) {
                    timeline.removeMedia(oldItem);
                }
                if (isPlaying) {
                    videoEditor.start();
                }
            }
        }
        return false;
    }

    /**
     * Returns false while an editor is initialising, during teardown, or without a timeline.
     * Otherwise it rebuilds the editor from scratch, keeping listeners and pending requests, feeds
     * it every media item and audio object, and leaves it initialising (started true, prepared
     * false) until the init callback fires.
     */
    private synchronized boolean prepareEditor() {
        if (started || releasing || timeline == null) {
            return false;
        }

        // An empty timeline is reported as error -275 through the listener, whose return value
        // becomes the result; completed is set so no final progress is sent.
        if (timeline.size() <= 0) {
            completed = true;
            started = false;
            removeCallbacks(progressRunnable);
            if (listener != null) {
                return listener.onError(this, -275, 0);
            }
            return false;
        }


        if (infoListener != null) {
            // Info code 2 is sent with a null editor, since the new one does not exist yet.
            infoListener.onInfo(null, 2, 0, null);
        }

        // Tears down any previous editor without clearing pending requests or listeners.
        resetEditor(false, false);


        videoEditor = new EnhanceVideoEditor();
        videoEditor.setInitListener(initListener);
        videoEditor.setProgressListener(progressListener);
        videoEditor.setCompletionListener(completionListener);
        videoEditor.setErrorListener(errorListener);
        videoEditor.setInfoListener(infoListener);
        videoEditor.setSeekCompleteListener(seekListener);

        // Sorting happens before adding, so the editor receives media in sorted order; audio
        // objects follow after all timeline items.
        EnhanceVideoEditor.sort(timeline);
        for (int i = 0; i < timeline.size(); i++) {
            M item = (M) timeline.get(i);
            videoEditor.addMedia(item);
        }

        for (AudioObject audio : audioObjects) {
            videoEditor.addAudio(audio);
        }

        videoEditor.setRenderer(renderer);

        videoEditor.setMaximumWH(maximumWH);

        // For example, with previewFrameRate left at 0 on a device reporting high frame-rate
        // support, this gives 30.
        final int frameRate = getPreviewFrameRate();
        videoEditor.configure(autoRepeat, fixedAspectRatio, frameRate, swDecoderSize, ignoreErrors, isCalcSquare());
        started = true;
        prepared = false;
        return true;
    }

    /**
     * 设置预览并在预览停止时自动重复
     *
     * @param repeat 是否自动重复
     * @return void
     */
    public void setAutoRepeat(boolean repeat) {
        // Forwarded at once only when prepared; otherwise configure applies it at the next
        // prepareEditor.
        this.autoRepeat = repeat;
        if (prepared && videoEditor != null) {
            videoEditor.setAutoRepeat(autoRepeat);
        }
    }

    /**
     * Releases and discards the timeline so the next addMedia starts a fresh one. Groups and audio
     * objects are emptied, and reset(false) destroys the editor and pending requests but keeps
     * listeners.
     */
    public void clearTimeline() {
        if (timeline != null) {
            timeline.release();
            timeline.clear();
            timeline = null;
        }

        if (groups != null) {
            groups.clear();
        }

        audioObjects.clear();

        removeCallbacks(progressRunnable);

        reset(false);
    }

    /**
     * 判断是否正在播放
     *
     * @return boolean
     */
    public boolean isPlaying() {
        return videoEditor != null && videoEditor.isPlaying();
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // Order matters: clearTimeline destroys the editor while listeners remain, the renderer is
        // released next, and reset(true) finally drops the listeners.
        stopPlayback();
        clearTimeline();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        reset(true);
    }

    /**
     * 获取资源状态
     *
     * @param cr 资源
     * @return 未就绪时返回 -4
     */
    public int getClipState(Clip cr) {
        // Returns -4 whenever there is no prepared editor.
        if (isReady()) {
            return videoEditor.getClipState(cr);
        }
        return -4;
    }

    /**
     * 设置预览帧率
     *
     * @param value 帧率/秒
     * @return EnhancePlaybackView
     */
    public EnhancePlaybackView setPreviewFrameRate(int value) {
        previewFrameRate = value;
        return this;
    }

    /**
     * 滚动到预览的某个时间点
     *
     * @param msec      毫秒
     * @param seekFlags seek模式
     * @return void
     */
    public void seekTo(int msec, int seekFlags) {
        // When prepared, the seek goes to the editor and its flags are remembered. Otherwise
        // preparation starts and the position is stored for onEditorReady to replay.
        if (prepared) {
            if (videoEditor != null) {
                videoEditor.seekTo(msec, seekFlags);
                lastFlags = seekFlags;
            }
        } else {
            prepareEditor();
            pendingPosition = msec;
            pendingSeekMode = seekFlags;
        }
    }

    public void setOnInfoListener(EnhanceVideoEditor.InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setOnSeekCompleteListener(EnhanceVideoEditor.SeekCompleteListener l) {
        seekListener = l;
    }

    /**
     * completed is true only after an error or an empty timeline. Otherwise a final progress equal
     * to the duration is sent before onCompletion. Integer.MIN_VALUE is
     * AudioManager.USE_DEFAULT_STREAM_TYPE, so volume keys revert to the default stream.
     */
    protected void onEditorFinished(EnhanceVideoEditor ve) {
        if (listener != null) {
            if (!completed) {
                listener.onProgress(this, getDuration());
            }
            listener.onCompletion(this);
        }
        removeCallbacks(progressRunnable);

        setVolumeStream(Integer.MIN_VALUE);
    }

    @Override
    protected void initView(boolean translucent, int depth, int stencil) {
        // The renderer is created only here, so renderer-dependent setters called earlier have no
        // effect on it. A GLES 3 context is requested before the EGL config is set up.
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        setEGLContextClientVersion(3);
        setupEglConfig(translucent, depth, stencil);
        renderer = new SurfaceRenderer(this);
        renderer.setRenderListener(new SurfaceRenderer.RenderListener() {

            @Override
            public void onRenderEvent(SurfaceRenderer r, int what, int extra, Object obj) {
                if (infoListener == null) {
                    return;
                }
                // forward renderer events to the info listener as info codes 3 and 4
                if (what == 1) {
                    infoListener.onInfo(videoEditor, 3, extra, obj);
                } else if (what == 2) {
                    infoListener.onInfo(videoEditor, 4, extra, obj);
                }
            }
        });
        setRenderer(renderer);
    }

    /**
     * Interface definition for a callback to be invoked when the playback state changes.
     *
     */
    public interface PlaybackListener {

        /**
         * Called when playback starts.
         * 回放开始
         */
        public void onStart(EnhancePlaybackView view);

        /**
         * Called periodically to get the playback progress.
         * 回放进度
         */
        public void onProgress(EnhancePlaybackView view, int msec);

        /**
         * Called when playback encounters an error.
         * 回放错误
         */
        public boolean onError(EnhancePlaybackView view, int what, int extra);

        /**
         * Called when playback finish.
         * 回放结束
         */
        public void onCompletion(EnhancePlaybackView view);
    }

    public void setOnPlaybackListener(PlaybackListener l) {
        listener = l;
    }

    /**
     * Returns 0 until the editor is prepared.
     */
    public int getCurrentPosition() {
        if (!prepared || videoEditor == null) {
            return 0;
        }
        return videoEditor.getCurrentPosition();
    }

    /**
     * A pending seek is replayed first and cancels a pending pause. With nothing pending, it seeks
     * to 0. A pending start then plays, and a pending pause seeks to 0 and pauses. For example,
     * calling pausePlayback then play before readiness skips the first seek, plays, then seeks to
     * 0 and pauses, because pausePending is still true. onStart is always sent last.
     */
    protected void onEditorReady(EnhanceVideoEditor ve) {
        synchronized (this) {
            prepared = true;
            started = false;
            if (pendingPosition >= 0) {
                seekTo(pendingPosition, pendingSeekMode);
                pendingPosition = -1;

                pendingSeekMode = 0;
                pausePending = false;
            } else if (!pausePending && !pendingStart) {
                seekTo(0, 0);
            }
            if (pendingStart) {
                pendingStart = false;
                play();
            }

            if (pausePending) {
                seekTo(0, 0);
                pausePlayback();
            }
            if (listener != null) {
                listener.onStart(this);
            }
        }
    }

    /**
     * Returns false without asking when focus handling is disabled; startPlayback ignores the
     * result.
     */
    private boolean requestAudioFocus() {
        if (!focusRequested) {
            return false;
        }
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void releaseAudioFocus() {
        if (focusRequested) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Does nothing unless the view's context is an Activity.
     */
    private void setVolumeStream(int type) {
        if (getContext() instanceof Activity) {
            Activity a = (Activity) getContext();
            a.setVolumeControlStream(type);
        }
    }

    /**
     * 开始播放
     */
    public void play() {
        startPlayback(false);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // release() runs before the superclass finalizer, even if it throws.
            release();
        } finally {
            super.finalize();
        }
    }

    public boolean getAutoRepeat() {
        return autoRepeat;
    }

    public int getDuration() {
        if (videoEditor != null) {
            return videoEditor.getDuration();
        }
        return 0;
    }

    public EnhanceVideoEditor getEditor() {
        return videoEditor;
    }

    public int getGetProgressDelayTime() {
        return progressDelayTime;
    }

    public int getMaximumＷＨ() {
        return maximumWH;
    }

    public int getPreviewFrameRate() {
        // For example, setPreviewFrameRate(-5) behaves like 0 and returns the device default.
        return previewFrameRate <= 0 ? defaultFrameRate() : previewFrameRate;
    }

    public int getSWDecoderSize() {
        return swDecoderSize;
    }

    public EnhanceVideoEditor getVideoEditor() {
        return videoEditor;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isRendering() {
        return prepared && videoEditor != null && videoEditor.isRendering();
    }

    /**
     * 停止预览
     */
    public void stopPlayback() {
        // Stops the editor without destroying it, so prepared stays true and play can start it
        // again directly.
        if (prepared && videoEditor != null) {
            videoEditor.stop();
        }
        removeCallbacks(progressRunnable);
        setKeepScreenOn(false);
        setVolumeStream(Integer.MIN_VALUE);
    }

    /**
     * 设置画面(预览）背景颜色
     *
     * @param color int
     * @return void
     */
    @Override
    public void setBackgroundColor(int color) {
        // Sets the canvas colour inside the renderer rather than the view's own background; this
        // does nothing before initView.
        if (renderer != null)
            renderer.setBackgroundColor(color);
    }

    public void setCalcSquare(boolean value) {
        calcSquare = value;
    }

    /**
     * Left empty, so drawable backgrounds are ignored.
     */
    @Override
    public void setBackground(Drawable background) {
    }

    /**
     * 默认fixedAspectRatio = 0.0f
     *
     * @param v
     */
    public void setFixedAspectRatio(float v) {
        fixedAspectRatio = v;
    }

    /**
     * 设置预览画布布局模式
     *
     * @param mode 布局模式
     */
    public void setLayoutMode(int mode) {
        if (renderer != null) {
            renderer.setLayoutMode(mode);
        }
    }

    /**
     * 设置画布最大尺寸
     * <p>不超过屏幕宽高中的较大值</p>
     *
     * @param maxDepthSize int(pixel)
     * @return void
     */
    public void setMaximumWH(int maxDepthSize) {
        // Clamped to the larger screen side: on a 720x1280 display, a request of 2000 stores 1280
        // and a request of 1080 stores 1080. The editor receives the value at the next
        // prepareEditor.
        maxDepthSize = Math.min(maxDepthSize, Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels));
        maximumWH = maxDepthSize;
        if (renderer != null) {
            renderer.setMaximumWH(maxDepthSize);
        }
    }

    /**
     * Sets the software decoder size passed to the editor.
     *
     * @param value decoder size
     * @return void
     */
    public void setSWDecoderSize(int value) {
        swDecoderSize = value;
    }

    /**
     * 设置预览组件背景颜色
     * <p>如果想预览画布背景色可使用{@link #setBackgroundColor(int)}</p>
     */
    public void setViewBackgroundColor(int color) {
        // Sets the view's own background through the superclass and mirrors the colour into the
        // renderer.
        super.setBackgroundColor(color);
        if (renderer != null) {
            renderer.setViewBackground(color);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        synchronized (this) {
            // Re-seeks to the current position only when no request is queued. Before preparation
            // the position is 0, so this starts prepareEditor and queues a seek to 0.
            if (!pendingStart && !pausePending && pendingPosition == -1) {
                seekTo(getCurrentPosition(), lastFlags | 5);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if (videoEditor != null) {
            // A new surface gets the existing renderer reattached to the live editor.
            videoEditor.setRenderer(renderer);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The editor is paused and detached from the renderer before the renderer and then the
        // surface are destroyed.
        if (videoEditor != null) {
            if (videoEditor.isPlaying()) {
                videoEditor.pause();
            }
            videoEditor.setRenderer((SurfaceRenderer) null);
        }
        if (renderer != null) {
            renderer.destroy();
        }

        super.surfaceDestroyed(holder);
    }

    /**
     * Interval in milliseconds between progress reports.
     */
    private int progressDelayTime = 16;

    /**
     * Reposts itself only while a listener exists and the editor is playing, so the loop ends on
     * its own after a pause or completion; startPlayback restarts it.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onProgress(EnhancePlaybackView.this, getCurrentPosition());

                if (isPlaying()) {
                    postDelayed(this, progressDelayTime);
                }
            }
        }
    };

    private EnhanceVideoEditor.InitListener initListener = new EnhanceVideoEditor.InitListener() {

        @Override
        public void onInit(EnhanceVideoEditor ve) {
            onEditorReady(ve);
        }

    };

    private boolean releasing;

    /**
     * Despite its name, this callback carries the frame size. The renderer receives width over
     * height, for example 1920 / 1080 ≈ 1.78.
     */
    private EnhanceVideoEditor.ProgressListener progressListener = new EnhanceVideoEditor.ProgressListener() {

        @Override
        public void onProgress(EnhanceVideoEditor ve, int w, int h) {
            videoWidth = w;
            videoHeight = h;

            if (renderer != null) {
                renderer.setProgress(videoWidth / (float) videoHeight);
            }
        }
    };

    private EnhanceVideoEditor.CompletionListener completionListener = new EnhanceVideoEditor.CompletionListener() {

        @Override
        public void onCompletion(EnhanceVideoEditor ve) {
            onEditorFinished(ve);
        }
    };

    /**
     * Passed to configure at each prepareEditor.
     */
    private boolean ignoreErrors;

    /**
     * Marks playback stopped and completed, which suppresses the final progress in
     * onEditorFinished. Returns false when no listener is set.
     */
    private EnhanceVideoEditor.ErrorListener errorListener = new EnhanceVideoEditor.ErrorListener() {

        @Override
        public boolean onError(EnhanceVideoEditor ve, int what, int extra) {
            started = false;
            completed = true;
            removeCallbacks(progressRunnable);
            if (listener != null) {
                return listener.onError(EnhancePlaybackView.this, what, extra);
            }

            return false;
        }
    };


    /**
     * Permanent loss pauses and abandons focus, and transient loss pauses. Regaining focus does
     * nothing, so playback is never resumed automatically.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (isPlaying()) {
                        pausePlayback();
                    }
                    releaseAudioFocus();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case 0:
                    if (isPlaying()) {
                        pausePlayback();
                    }
                    break;


                case AudioManager.AUDIOFOCUS_GAIN:
                    break;


                default:
            }
        }

    };

    public boolean isCalcSquare() {
        return calcSquare;
    }

    /**
     * With replace, every AudioObject in the timeline is collected first and then removed, so the
     * list is not changed while it is being iterated. The stored audio list is also emptied. The
     * list is kept for the next prepareEditor, and the result is false whenever no editor exists.
     */
    public synchronized boolean setAudio(AudioObject audio, boolean replace) {
        if (replace && timeline != null) {
            ArrayList<M> audios = new ArrayList<>();
            for (Object item : timeline) {
                if (item instanceof AudioObject) {
                    audios.add((M) item);
                }
            }
            for (M track : audios) {
                timeline.removeMedia(track);
            }
        }

        if (replace) {
            audioObjects.clear();
        }

        if (audio != null) {
            audioObjects.add(audio);
        }

        return videoEditor != null && videoEditor.setAudio(audio, replace);
    }

    private void reset(boolean releaseListeners) {
        resetEditor(releaseListeners, true);
    }

    /**
     * Added to each new editor after all timeline items.
     */
    private ArrayList<AudioObject> audioObjects = new ArrayList<>();

    @Override
    public synchronized boolean addMedia(M item) {
        if (prepared) {
            return false;
        }
        if (item != null) {
            if (timeline == null) {
                timeline = new EnhanceVideoEditor.ModelList();
            }

            if (item instanceof MGroup) {
                if (groups == null) {
                    groups = new EnhanceVideoEditor.ModelList();
                }
                groups.addMedia(item);
            }

            return timeline.addMedia(item);
        }
        return false;
    }

    public boolean setTexture(TextureItem item, boolean uiThread) {
        // Uses the visual of the recorded groups as parent when there are any, and marks hadVisual
        // true.
        return updateItem(null, item, groups != null ? (VisualM) groups.getVisual() : null, true, uiThread);
    }

    /**
     * 更新视频内容
     *
     * @param newItem  目标媒体
     * @param parent   父媒体
     * @param fromStart 传给编辑器的标记
     * @param uiThread 传给编辑器的标记
     * @return boolean
     */
    public boolean updateVisual(VisualM newItem, VisualM parent, boolean fromStart, boolean uiThread) {
        return updateItem(null, newItem, parent, fromStart, uiThread);
    }

    public boolean updateVisual(VisualM newItem, boolean uiThread) {
        // Passes the item as the old item with no new item, so the editor receives no replacement.
        return updateItem(newItem, null, null, false, uiThread);
    }

    public boolean setTextureDirect(TextureItem item, boolean uiThread) {
        return updateItem(null, item, null, false, uiThread);
    }

    /**
     * 暂停
     *
     * @return void
     */
    public void pausePlayback() {
        // Mirrors seekTo: when prepared, it pauses at once and stops the progress loop; otherwise
        // it queues pausePending for onEditorReady.
        if (prepared) {
            if (videoEditor != null) {
                videoEditor.pause();
                removeCallbacks(progressRunnable);
                pausePending = false;
                setKeepScreenOn(false);
            }
        } else {
            prepareEditor();
            pausePending = true;
        }
    }

    public boolean isReady() {
        return prepared && videoEditor != null;
    }

    public void setRequestAudioFocus(boolean focusRequested) {
        this.focusRequested = focusRequested;
    }
}
