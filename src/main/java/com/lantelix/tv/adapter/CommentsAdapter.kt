/*
 * Backs a RecyclerView of live comments, user-joined notices and an optional trailing loading row,
 * all kept in one mutable items list whose viewType picks the row layout. Comments and join
 * notices are prepended at index 0, and once two entries of the same kind exist, replaceComments
 * and addUserJoined drop the last one of that kind first. addLoadingRow and removeLoadingRow only
 * touch the tail of the list. Row taps and the comment popup's delete and report choices are
 * forwarded to the optional listener with the tapped CommentModel or its userId.
 */
package com.lantelix.tv.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookSdk
import com.lantelix.tv.R
import com.lantelix.tv.databinding.ItemLiveCommentBinding
import com.lantelix.tv.databinding.ItemLiveUserJoinedBinding
import com.lantelix.tv.databinding.RowLoadingBinding
import com.lantelix.tv.listeners.CommentActionListener2
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.setDebouncedClickListener
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.models.CommentModel
import com.lantelix.tv.utilities.AppConstants

class CommentsAdapter(
    val items: ArrayList<CommentModel> = ArrayList(),
    val listener: CommentActionListener2?,
    val highlightFirst: Boolean = false,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Counts only entries whose viewType is 1, so join notices and the loading row are not
     * included.
     */
    fun getUserCount(): Int {
        return items.count { it.viewType == 1 }
    }
    override fun getItemCount(): Int {
        return items.size
    }

    // 1: comment, 2: user joined, 3: loading row
    override fun getItemViewType(position: Int): Int {
        // Any viewType other than 1, 2 or 3 becomes -1, which onCreateViewHolder's else branch
        // renders as a user-joined row.
        return when (items[position].viewType) {
            1  -> 1
            2   -> 2
            3 -> 3
            else                       -> -1
        }
    }

    /**
     * Only lists of fewer than three items change: with exactly two, index 1 is dropped before
     * prepending, so [A, B] plus [C] becomes [C, A]; with three or more items the call leaves the
     * list unchanged.
     */
    fun addNewComments(commentData: ArrayList<CommentModel>) {
        if (items.size < 2) {
            items.addAll(0, commentData)
            notifyDataSetChanged()
        } else if (items.size == 2) {
            items.removeAt(1)
            this.notifyItemRemoved(1)
            this.notifyItemRangeChanged(1, items.size)
            items.addAll(0, commentData)
            notifyDataSetChanged()
        }
    }

    /**
     * If two or more join notices already exist, the last one is removed before the new ones go to
     * the front. For example, [J1, X, J2] plus [J3] becomes [J3, J1, X].
     */
    fun addUserJoined(userData: ArrayList<CommentModel>) {
        if (items.filter { it.viewType == 2 }.size >= 2) {
            val ind = items.indexOfLast { it.viewType == 2 }
            items.removeAt(ind)
            this.notifyItemRemoved(ind)
            this.notifyItemRangeChanged(ind, 1)
        }
        items.addAll(0, userData)
        notifyItemInserted(0)
    }

    /**
     * Same capping as addUserJoined but for comment rows; any exception is printed and swallowed,
     * leaving the list as far as it got.
     */
    fun replaceComments(commentsData: ArrayList<CommentModel>) {
        try {
            if (items.filter { it.viewType == 1 }.size >= 2) {
                val ind = items.indexOfLast { it.viewType == 1 }
                items.removeAt(ind)
                this.notifyItemRemoved(ind)
                this.notifyItemRangeChanged(ind, 1)
            }
            items.addAll(0, commentsData)
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listItem = items[position]
        // Loading rows match neither holder type, so they are shown without any binding.
        when (position) {
            else -> {
                when (holder) {
                    is CreatorsHolder -> holder.bind(position, listItem)
                    is NewUserHolder  -> holder.bind(position, listItem)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1  -> CreatorsHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_live_comment, parent, false))
            3 -> LoadingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.row_loading, parent, false))
            else                       -> NewUserHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_live_user_joined, parent, false))
        }
    }


    fun removeLoadingRow() {
        try {
            // A list holding only the loading row is left unchanged, because the size must be
            // above one.
            if (items.size > 1) {
                if (items[items.size - 1].viewType == 3) {
                    val pos = items.size - 1
                    items.removeAt(pos)
                    notifyItemRemoved(pos)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addLoadingRow() {
        try {
            // Nothing is appended to an empty list, and checking the last viewType keeps a second
            // loading row from being added.
            if (items.size > 0) {
                if (items[items.size - 1].viewType != 3) {
                    val pos = items.size
                    // Placeholder model with blank and zero fields that serves as the loading
                    // entry at the tail.
                    items.add(CommentModel("", "", "", "", "","",0,0,"", 3, ""))
                    notifyItemInserted(pos)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class NewUserHolder(private val binding: ItemLiveUserJoinedBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int, listItem: CommentModel) {
            binding.liveUser = listItem
            // Alpha is only set when highlightFirst is true; otherwise a recycled view keeps
            // whatever alpha it had.
            if(highlightFirst){
                if(position == 0){
                    binding.container.alpha = 1f
                }else{
                    binding.container.alpha = 0.65f
                }
            }
            binding.cIvLiveUser.setDebouncedClickListener {
                // A missing userId is passed on as an empty string, with a tag telling the
                // listener which view was tapped.
                listener?.onUserAction(listItem.userId ?: "", "ProfilePicture")
            }
            binding.tvUserName.setDebouncedClickListener {
                listener?.onUserAction(listItem.userId ?: "", "UserName")
            }
        }
    }

    inner class CreatorsHolder(val binding: ItemLiveCommentBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int, listItem: CommentModel) {
            binding.liveUser = listItem
            // Position 0 stays fully opaque and every other row is dimmed to 0.65 alpha.
            if(highlightFirst){
                if(position == 0){
                    binding.container.alpha = 1f
                }else{
                    binding.container.alpha = 0.65f
                }
            }
            binding.ivMore.setDebouncedClickListener{
                showMorePopup(binding.ivMore, listItem)
            }
            binding.cIvLiveUser.setDebouncedClickListener{
                listener?.onUserAction(listItem.userId ?: "", "ProfilePicture")
            }
            binding.tvUserName.setDebouncedClickListener{
                listener?.onUserAction(listItem.userId ?: "", "UserName")
            }
        }
    }

    private fun showMorePopup(view: View, comment: CommentModel) {
        try {
            val inflater = FacebookSdk.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = inflater.inflate(R.layout.popup_comment_more, null)
            val tvDelete = popupView.findViewById<View>(R.id.tvDelete) as AppCompatTextView
            val tvReport = popupView.findViewById<View>(R.id.tvReport) as AppCompatTextView
            // The delete option appears only when the stored user id equals the comment's userId;
            // an absent stored id falls back to "0".
            if (AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "0") == comment.userId) {
                showView(tvDelete)
            } else {
                hideView(tvDelete)
            }
            // Measures the content with no size limits before the WRAP_CONTENT popup is created.
            popupView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            val popup = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            // Opens below the more icon, offset by 5 pixels on each axis.
            popup.showAsDropDown(view, 5, 5)
            // Each action notifies the listener first and then closes the popup.
            tvDelete.setDebouncedClickListener{
                listener?.onDelete(comment)
                popup.dismiss()
            }
            tvReport.setDebouncedClickListener{
                listener?.onReport(comment)
                popup.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Has no bind method; the inflated loading layout is shown as it is.
     */
    class LoadingViewHolder(private val binding: RowLoadingBinding) : RecyclerView.ViewHolder(binding.root)




}
