/*
 * Shows a dark bottom sheet at the end of a list that counts down and then calls the listener's
 * watchNow, unless the user closes it, taps watch now, or the fragment pauses first. newInstance
 * keeps the listener in a companion field, so every instance reads the same one and it must be set
 * before the sheet is shown. onCreateDialog inflates the layout, starts the countdown, wires the
 * buttons and attaches the content. onStart then expands the sheet, and onDestroy clears the
 * listener.
 */
package com.lantelix.tv.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lantelix.tv.R
import com.lantelix.tv.databinding.BottomSheetEndOfListBinding
import com.lantelix.tv.listeners.EndOfListListener
import com.lantelix.tv.kotlin.utils.setDebouncedClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class EndOfListSheet : BottomSheetDialogFragment(), CoroutineScope {

    private var sheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * Countdown coroutines run on the main dispatcher so they can write to views, and they are
     * children of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Created in onCreateDialog just before launch, because reading coroutineContext while this
     * lateinit is unset would throw.
     */
    private lateinit var job: Job

    lateinit var binding: BottomSheetEndOfListBinding
    lateinit var autoRedirectJob: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.commentsBottomSheetDark)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.bottom_sheet_end_of_list, null, false)
        job = Job()

        // Count down one second at a time from 5, then redirect as if "watch now" was tapped
        autoRedirectJob = launch {
            // Trace: 05 is set here. The flow then waits a second before emitting 5 and sets 05
            // again, then 04 through 01. It emits 0 after the sixth second, so the redirect comes
            // about six seconds after launch.
            binding.tvDesc.text = getString(R.string.all_caught_up_desc, String.format("%02d", 5))
            (5L downTo 0).asFlow().onEach { delay(1000) }.collect {
                if (it == 0L) {
                    endOfListListener?.watchNow()
                    dismiss()
                } else {
                    binding.tvDesc.text = getString(R.string.all_caught_up_desc, String.format("%02d", it))
                }
            }
        }

        binding.ivClose.setDebouncedClickListener {
            // Each button cancels the countdown first, so the timer cannot also fire watchNow
            // after the tap.
            autoRedirectJob.cancel()
            endOfListListener?.close()
            dismiss()
        }
        binding.tvWatchNow.setDebouncedClickListener {
            autoRedirectJob.cancel()
            endOfListListener?.watchNow()
            dismiss()
        }
        dialog.setContentView(binding.root)
        // The content's parent exists only once setContentView has run, so this lookup must follow
        // it.
        sheetBehavior = BottomSheetBehavior.from(binding.root.parent as View)
        sheetBehavior?.skipCollapsed = true
        sheetBehavior?.isFitToContents = true
        return dialog
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen cancels the pending redirect and closes the sheet, so watchNow is not
        // called while paused.
        autoRedirectJob.cancel()
        this.dismiss()
    }

    override fun onStart() {
        super.onStart()
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroy() {
        super.onDestroy()
        endOfListListener = null
    }

    companion object {
        var endOfListListener: EndOfListListener? = null

        fun newInstance(listenerInstance: EndOfListListener): EndOfListSheet {
            endOfListListener = listenerInstance
            return EndOfListSheet()
        }
    }
}
