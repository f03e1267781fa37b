/*
 * Shows a light bottom sheet that offers to resume or end a live stream, passes the choice to a
 * listener and then closes. newInstance stores the listener and the enabled flag in companion
 * fields, and onCreateDialog reads them. They must therefore be set before the dialog is built,
 * and all instances share them. onStart expands the sheet fully once the dialog exists.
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
import com.lantelix.tv.databinding.BottomSheetResumeStreamBinding
import com.lantelix.tv.listeners.ResumeStreamListener
import com.lantelix.tv.kotlin.utils.setDebouncedClickListener

class ResumeLiveSessionSheet : BottomSheetDialogFragment() {

    private var sheetBehavior: BottomSheetBehavior<*>? = null

    lateinit var binding: BottomSheetResumeStreamBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.commentsBottomSheetWhite)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.bottom_sheet_resume_stream, null, false)
        // The flag becomes the layout's active variable. executePendingBindings applies it now
        // rather than on a later frame, so the first draw already shows the right state.
        binding.active = resumeEnabled
        binding.executePendingBindings()

        binding.tvEndStream.setDebouncedClickListener {
            resumeListener?.onEndStream()
            this.dismiss()
        }
        binding.tvResumeStream.setDebouncedClickListener {
            resumeListener?.onResumeStream()
            this.dismiss()
        }

        dialog.setContentView(binding.root)
        // The parent view exists only after setContentView, so this lookup must follow it.
        // skipCollapsed means a downward drag goes straight to hidden, with no collapsed step.
        sheetBehavior = BottomSheetBehavior.from(binding.root.parent as View)
        sheetBehavior?.skipCollapsed = true
        sheetBehavior?.isFitToContents = true
        return dialog
    }

    override fun onStart() {
        super.onStart()
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    companion object {

        var resumeListener: ResumeStreamListener? = null
        /**
         * Keeps its last value until the next newInstance call, since nothing here resets it.
         */
        var resumeEnabled = false

        fun newInstance(enabled: Boolean, listenerInstance: ResumeStreamListener): ResumeLiveSessionSheet {
            this.resumeEnabled = enabled
            this.resumeListener = listenerInstance
            return ResumeLiveSessionSheet()
        }
    }
}
