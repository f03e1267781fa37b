package com.lantelix.tv.segmentProgress;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lantelix.tv.videoEditor.DuetVideoEditor;
import com.lantelix.tv.videoEditor.VideoEditorActivity;

/**
 * Counts down from a fixed duration using a Handler and can be paused and resumed. A positive
 * mPauseTimeRemaining is the only thing that marks it as paused.
 */
public abstract class PausableTimer {

    public static long countDownInterval;
    private final long tickInterval;
    private long millisRemaining;
    private final long initialMillis;

    private boolean autoStart;

    // timestamp in future that represents when the onFinish method should be called
    public long stopTimeInFuture;

    /**
     * remaining time while the timer is paused, zero while it is running
     */
    public  long  mPauseTimeRemaining;
    public  long         elapsedTime      = 0;

    /**
     * @param millisInFuture    The number of millisecond in the future from the call
     *   to {@link #start() start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public PausableTimer(final long millisInFuture, final long countDownInterval, boolean autoStart) {
        this.millisRemaining = millisInFuture;
        initialMillis = millisInFuture;
        PausableTimer.countDownInterval = countDownInterval;
        this.tickInterval = countDownInterval;
        // Without autoStart, start() leaves the full duration parked as paused time until resume()
        // is called.
        this.autoStart = autoStart;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        // This only drops pending messages. mPauseTimeRemaining is untouched, so after cancel the
        // timer still reads as running and getMillisUntilFinished keeps falling toward 0.
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     *
     *  @return
     */
    public synchronized final PausableTimer start() {
        // With no time left, onFinish fires at once and mPauseTimeRemaining stays 0, so the timer
        // reads as running and resume() does nothing.
        if (millisRemaining <= 0) {
            onFinish();
        } else {
            mPauseTimeRemaining = millisRemaining;
        }
        if(autoStart){
            resume();
        }
        return this;
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    public boolean isPaused() {
        return mPauseTimeRemaining > 0;
    }

    public boolean isRunning() {
        return !isPaused();
    }

    public void pause() {
        if (isRunning()) {

            // Computed while still running, so this is stopTimeInFuture minus now. A timer already
            // at 0 stays counted as running, though 0 is still appended to both lists.
            mPauseTimeRemaining = getMillisUntilFinished();
            VideoEditorActivity.segmentDurations.add(mPauseTimeRemaining);
            DuetVideoEditor.segmentDurations.add(mPauseTimeRemaining);
            this.cancel();
        }
    }

    public void resume() {
        if (isPaused()) {
            millisRemaining = mPauseTimeRemaining;
            Log.d("mPauseTimeRemaining", "resume: "+ mPauseTimeRemaining);
            // elapsedRealtime is monotonic, so wall-clock changes do not move the finish time.
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisRemaining;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
            // Zeroing this last flips the timer to running for getMillisUntilFinished and the
            // handler.
            mPauseTimeRemaining = 0;
        }
    }

    /**
     * Returns a value representing the number of millisecond
     *  remaining until the countdown is completed.
     *  @return
     */
    public long getMillisUntilFinished() {
        if (isPaused()) {
            return mPauseTimeRemaining;
        } else {
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            return millisLeft < 0 ? 0 : millisLeft;
        }

    }






    private static final int MSG = 1;
    // handles counting down
    private Handler mHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the timer. The lock keeps a tick from
            // interleaving with start().
            synchronized (PausableTimer.this) {
                final long millisLeft = getMillisUntilFinished();
                if (millisLeft <= 0) {
                    cancel();
                    onFinish();
                } else if (millisLeft < tickInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    // The next tick is aligned to lastTickStart, and if onTick overran, whole
                    // intervals are skipped. With interval 100 and an onTick taking 250 ms, the
                    // delay goes -150, then -50, then 50 ms.
                    final long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // take into account user's onInterval scheduling
                    long delay = lastTickStart + tickInterval - SystemClock.elapsedRealtime();
                    while (delay < 0) delay += tickInterval;
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };



}
