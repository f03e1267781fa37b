/*
 * Shows a light bottom sheet of actions for a video's comments: hide, show, copy link and report.
 * Each button calls the matching listener method and then closes the sheet. newInstance stores the
 * listener and the video in companion fields that onCreateDialog reads. Every instance therefore
 * shares them, and they must be set before the dialog is created. onStart expands the sheet fully.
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
import com.lantelix.tv.databinding.BottomSheetCommentsMoreBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.listeners.CommentsCallback
import com.lantelix.tv.kotlin.utils.setDebouncedClickListener

class VideoCommentsMoreSheet : BottomSheetDialogFragment() {

    private var sheetBehavior: BottomSheetBehavior<*>? = null

    lateinit var binding: BottomSheetCommentsMoreBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.commentsBottomSheetWhite)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.bottom_sheet_comments_more, null, false)
        // The video may be null here. The layout receives it as its homePojo variable.
        binding.homePojo = video
        binding.tvHideComments.setDebouncedClickListener {
            commentsListener?.hideComments()
            this.dismiss()
        }
        binding.tvShowComments.setDebouncedClickListener {
            commentsListener?.showComments()
            this.dismiss()
        }
        binding.tvCopyLink.setDebouncedClickListener {
            commentsListener?.copyLink()
            this.dismiss()
        }
        binding.tvReport.setDebouncedClickListener {
            commentsListener?.report()
            this.dismiss()
        }
        dialog.setContentView(binding.root)
        // The content's parent exists only after setContentView, so this lookup must come after
        // it.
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

        var commentsListener: CommentsCallback? = null
        /**
         * Kept across sheets until the next newInstance call, since nothing here clears it or the
         * listener.
         */
        var video: HomePOJO? = null

        fun newInstance(listenerInstance: CommentsCallback, pojo: HomePOJO?): VideoCommentsMoreSheet {
            this.commentsListener = listenerInstance
            this.video = pojo
            return VideoCommentsMoreSheet()
        }
    }
}
