/*
 * Collects a wait countdown, adding one to elapsedSeconds for each value. At zero, it shows a
 * longer-wait message and runs a second countdown into FailureCollector.
 */
package com.lantelix.tv.creatorlive

import com.lantelix.tv.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onEach

class LongWaitCollector(
    private val activity: CreatorLiveActivity
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        activity.elapsedSeconds++
        if (value == 0L) {
            if (activity.pendingJob != null) {
                activity.prepTextJob.cancel()
            }
            activity.binding.tvPreparingStream.text =
                activity.getString(R.string.its_taking_longer_time)
            // The collect below suspends this emit until all limit+1 values pass. For example, a
            // limit of 3 emits 3, 2, 1, 0, each after a one-second delay.
            val limit = activity.getPauseLimitSeconds()
            // Count the pause limit down to zero, one value per second
            (limit downTo 0L).toList().asFlow()
                .onEach { delay(1000L) }
                .collect(FailureCollector(activity))
        }
    }
}
