package com.lantelix.tv.kotlin.utils

import android.os.CountDownTimer

/**
 * A countdown of the feed (an ad's skip time, the auto-advance counter) that can be paused and
 * started again from where it stood. When the time runs out, onComplete and onAdEnded are called,
 * then onFinish. stop and cancel end it with no callback; a later start counts the full time.
 */
abstract class AdCountDownTimer(
    private val millisInFuture: Long,
    private val countDownInterval: Long
) {
    private var remaining = millisInFuture
    private var timer: CountDownTimer? = null

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    open fun onComplete() {}

    open fun onAdEnded() {}

    @Synchronized
    fun start(): AdCountDownTimer {
        timer?.cancel()
        timer = object : CountDownTimer(remaining, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                remaining = millisUntilFinished
                this@AdCountDownTimer.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                timer = null
                remaining = millisInFuture
                onComplete()
                onAdEnded()
                this@AdCountDownTimer.onFinish()
            }
        }.start()
        return this
    }

    @Synchronized
    fun pause() {
        timer?.cancel()
        timer = null
    }

    @Synchronized
    fun cancel() {
        pause()
        remaining = millisInFuture
    }

    fun stop() = cancel()
}
