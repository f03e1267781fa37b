/*
 * Shows live sessions in a RecyclerView list that can be searched by name. The adapter keeps two
 * lists: items holds the rows on screen, and allItems holds the full set that searches run
 * against. addItems, clearItems and removeItem change both lists. SearchFilter rebuilds items from
 * allItems. The viewType passed to the constructor picks one of two row layouts for the whole
 * list, and each row's click hands its HomePOJO to the listener.
 */
package com.lantelix.tv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.lantelix.tv.R
import com.lantelix.tv.databinding.ItemLiveStreamAllSearchBinding
import com.lantelix.tv.databinding.ItemLiveStreamTabBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.listener.HomeItemClickListener
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.viewmodel.LiveViewCountItem
import java.util.Locale

class ActiveLiveSessionsAdapter(private val viewType: Int, val listener: HomeItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Created on the first getFilter call and reused after that.
     */
    private var filter: Filter? = null

    val items = ArrayList<HomePOJO>()

    private val allItems = ArrayList<HomePOJO>()

    fun getAllItems(): ArrayList<HomePOJO> = allItems

    override fun getFilter(): Filter {
        if (filter == null) {
            filter = SearchFilter()
        }
        return filter!!
    }

    override fun getItemCount(): Int = items.size

    /**
     * Gives 1 when the constructor's viewType is 1 and 2 for any other value.
     */
    override fun getItemViewType(position: Int): Int {
        if (viewType == 1) {
            return viewType
        }
        return 2
    }

    /**
     * Appends to both lists, so a new batch shows up whether or not a search is active.
     */
    fun addItems(list: ArrayList<HomePOJO>) {
        try {
            items.addAll(list)
            notifyDataSetChanged()
            allItems.addAll(list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearItems() {
        try {
            items.clear()
            allItems.clear()
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAllItemCount(): Int = allItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LiveSessionsHolder) {
            holder.bind(position, items[position])
        } else if (holder is AllSearchLiveHolder) {
            holder.bind(position, items[position])
        }
    }

    /**
     * The type argument is ignored; the constructor's viewType alone chooses the layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding: ViewDataBinding?

        if (viewType == 1) {
            binding =
                DataBindingUtil.inflate(layoutInflater, R.layout.item_live_stream_all_search, parent, false)
            return AllSearchLiveHolder(binding as ItemLiveStreamAllSearchBinding)
        } else {
            binding =
                DataBindingUtil.inflate(layoutInflater, R.layout.item_live_stream_tab, parent, false)
            return LiveSessionsHolder(binding as ItemLiveStreamTabBinding)
        }
    }

    val unfilteredItems: ArrayList<HomePOJO>
        get() = allItems

    inner class SearchFilter : Filter() {
        /**
         * Runs on the Filter's worker thread and only reads allItems, leaving items alone.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            try {
                // A blank or whitespace-only query gives back allItems itself, so clearing the
                // search shows every row again.
                if (constraint.trim().isEmpty()) {
                    results.values = unfilteredItems
                    results.count = unfilteredItems.size
                } else {
                    val temp = ArrayList<HomePOJO>()
                    var pojo: HomePOJO
                    // Matching is a case-insensitive substring test on first name, last name and
                    // username. For example, "ann" matches a username of "Joanna".
                    val search = constraint.toString().lowercase(Locale.ROOT);
                    for (i in unfilteredItems) {
                        pojo = i

                        if (pojo.first_name.lowercase(Locale.ROOT).contains(search) || pojo.last_name.lowercase(
                                Locale.ROOT
                            ).contains(search) || pojo.username.lowercase(Locale.ROOT).contains(search)
                        ) {
                            temp.add(pojo)
                        }
                    }
                    results.values = temp
                    results.count = temp.size
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return results
        }


        /**
         * Runs on the main thread, replacing the shown rows with the matches and redrawing the
         * whole list.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            try {
                items.clear()
                // Copies into items, so when the result is allItems itself, the master list is not
                // cleared along with items.
                items.addAll(results.values as ArrayList<HomePOJO>)
                notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class LiveSessionsHolder(private val binding: ItemLiveStreamTabBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int, listItem: HomePOJO) {
            binding.pojo = listItem
            binding.rootLayout.setOnClickListener {
                listener.onItemClick(listItem)
            }
        }
    }

    inner class AllSearchLiveHolder(private val binding: ItemLiveStreamAllSearchBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int, listItem: HomePOJO) {
            binding.pojo = listItem
            binding.rootLayout.setOnClickListener {
                listener.onItemClick(listItem)
            }
        }
    }

    /**
     * Looks up and removes the video separately in each list, because their positions differ while
     * a search is active. Only the shown list gets a removal animation. Neither list changes when
     * items is empty.
     */
    fun removeItem(videoId: String) {
        try {
            if (items.size > 0) {
                val index = KotlinUtils.indexOfVideo(videoId, items)
                if (index >= 0) {
                    items.removeAt(index)
                    notifyItemRemoved(index)
                }
                val index2 = KotlinUtils.indexOfVideo(videoId, allItems)
                if (index2 >= 0) {
                    allItems.removeAt(index2)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only rows currently in items are passed on, and this method does not notify the adapter
     * itself.
     */
    fun updateViewCounts(viewCounts: ArrayList<LiveViewCountItem>) {
        KotlinUtils.updateAllViewCount(viewCounts, items)
    }
}
