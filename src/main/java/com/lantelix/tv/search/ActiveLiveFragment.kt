/*
 * Shows active live sessions in a two-column grid fed by the activity-scoped ActiveLiveSessions
 * view model, so fragments of the same activity share its list. onCreateView shows the empty
 * state, builds the adapter, then subscribes; the observers add only unseen sessions, drop deleted
 * IDs and patch view counts. A data observer on the adapter switches between the empty-state views
 * and the list after every insert, removal or full change. Search text is pulled from a parent
 * SearchFragment on resume and applied through the adapter's filter.
 */
package com.lantelix.tv.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantelix.tv.R
import com.lantelix.tv.adapter.ActiveLiveSessionsAdapter
import com.lantelix.tv.databinding.FragmentActiveLiveBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.homePages.HomeActivity
import com.lantelix.tv.listener.HomeItemClickListener
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.kotlin.utils.toArrayList
import com.lantelix.tv.viewmodel.ActiveLiveSessions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class ActiveLiveFragment : Fragment(), CoroutineScope {

    /**
     * Last query handed to the adapter filter; it is reset to "" when applySearch skips filtering,
     * so refreshSearch will try again.
     */
    var searchText: String = ""

    /**
     * Coroutines launched through this scope run on the main thread under this Job.
     */
    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onResume() {
        super.onResume()
        // Picks up a query typed in the parent while this tab was not resumed.
        refreshSearch()

    }

    lateinit var binding: FragmentActiveLiveBinding
    lateinit var liveAdapter : ActiveLiveSessionsAdapter

    private fun observeSessions() {
        try {
            // Scoped to the activity, not the fragment, so the list outlives this view and is
            // shared.
            val liveViewModel = ViewModelProvider(requireActivity()).get(ActiveLiveSessions::class.java)
            liveViewModel.registerActiveLiveSessions().observe(viewLifecycleOwner) {
                try{
                    // Cases: view model list non-empty with overlap, where a non-empty emission
                    // adds only new items and an empty one shows the empty state if the adapter
                    // has nothing; view model list empty, where the grid is cleared and the empty
                    // state shown.
                    if (liveViewModel.liveVideoList().size > 0) {
                        if (KotlinUtils.containsAnyItem(liveViewModel.liveVideoList(), it)) {
                            if(it.size>0){
                                if(::liveAdapter.isInitialized) {
                                    // Add only the items not already in the adapter
                                    val adapterItems = this@ActiveLiveFragment.liveAdapter.getAllItems()
                                    val newItems = KotlinUtils.getNewItems(adapterItems, it)
                                    if (newItems.isNotEmpty()) {
                                        this@ActiveLiveFragment.liveAdapter.addItems(newItems.toArrayList())
                                        // Ensure RecyclerView visibility is updated
                                        showRecyclerView()
                                    }
                                }
                            }else{
                                // Show the empty state if the adapter has no items
                                if(::liveAdapter.isInitialized) {
                                    // An empty emission alone does not hide existing items; the
                                    // empty state only shows when the adapter holds none.
                                    if(this@ActiveLiveFragment.liveAdapter.itemCount == 0){
                                        showEmptyState()
                                    }
                                }
                            }

                        }else if(liveViewModel.liveVideoList().size == 0){
                            showEmptyState()
                            this@ActiveLiveFragment.liveAdapter.clearItems()
                        }
                    }else if(liveViewModel.liveVideoList().size == 0){
                        // The data observer will also react to clearItems, so the empty state is
                        // applied twice.
                        showEmptyState()
                        this@ActiveLiveFragment.liveAdapter.clearItems()
                    }
                }catch (e: Exception){e.printStackTrace()}


            }

            // Observe deleted video IDs and remove them from adapter
            liveViewModel.registerVideoDeletion().observe(viewLifecycleOwner) { deletedVideoId ->
                if (::liveAdapter.isInitialized) {
                    this@ActiveLiveFragment.liveAdapter.removeItem(deletedVideoId)
                }
            }

            // Observe view count updates
            liveViewModel.registerLiveViewCount().observe(viewLifecycleOwner) { updates ->
                if (::liveAdapter.isInitialized) {
                    this@ActiveLiveFragment.liveAdapter.updateViewCounts(updates)
                }
            }

            // LiveData observers get values only once the view lifecycle is started, so this
            // direct add fills the grid first; the later emission then adds only items the adapter
            // lacks.
            if(liveViewModel.getLiveSize() > 0){
                try{
                    // Relies on setupRecyclerView having run first, as onCreateView orders it;
                    // otherwise this fill is skipped.
                    if(::liveAdapter.isInitialized) {
                        this@ActiveLiveFragment.liveAdapter.addItems(liveViewModel.liveVideoList())
                    }
                    showRecyclerView()
                }catch (e: Exception){e.printStackTrace()}

            }

        }catch (e: Exception){e.printStackTrace()}

    }

    private fun setupRecyclerView() {
        try{
            liveAdapter = ActiveLiveSessionsAdapter(2,object :
                HomeItemClickListener {

                override fun onItemClick(homePOJO: HomePOJO) {

                    // Clicks do nothing unless the host is a HomeActivity.
                    if (activity is HomeActivity) {
                        (activity as HomeActivity).openHomeWithVideo(
                            homePOJO
                        )
                    }

                }

            })
            // Item changes and moves are not handled, so only inserts, removals and full changes
            // toggle the empty state.
            liveAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    if(liveAdapter.itemCount ==0){
                        showEmptyState()
                    }else{
                        showRecyclerView()
                    }
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    super.onItemRangeInserted(positionStart, itemCount)
                    if(liveAdapter.itemCount ==0){
                        showEmptyState()
                    }else{
                        showRecyclerView()
                    }
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    super.onItemRangeRemoved(positionStart, itemCount)
                    if(liveAdapter.itemCount ==0){
                        showEmptyState()
                    }else{
                        showRecyclerView()
                    }
                }
            })
            binding.rvActiveLive.adapter = liveAdapter
            binding.rvActiveLive.layoutManager = GridLayoutManager(
                binding.rvActiveLive.context,
                2
            )
        }catch (e: Exception){e.printStackTrace()}

    }

    private fun showEmptyState() {
        binding.ivNoLive.showView()
        binding.noLiveMsg1.showView()
        binding.noLiveMsg2.showView()
        binding.rvActiveLive.hideView()
    }

    /**
     * Clearing after super discards everything super just wrote, so nothing saved here is
     * restored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_active_live, container, false)
        // The empty state shows until the first data arrives.
        showEmptyState()
        setupRecyclerView()
        observeSessions()
        return binding.root
    }

    /**
     * Example: with zero items, applySearch("x") returns early, leaving searchText as "", so the
     * next onResume sees "x" differs and retries.
     */
    fun applySearch(query: String?) {
        try {
            val q = query.orEmpty()
            // The text stays empty when the early returns below skip filtering, so a later
            // refresh applies it.
            searchText = ""
            if (!::liveAdapter.isInitialized) return
            if (liveAdapter.getAllItemCount() <= 0) return
            // The raw query, possibly null, is passed rather than q, and Android filtering runs
            // asynchronously, so searchText is set before results arrive.
            liveAdapter.filter?.filter(query)
            searchText = q
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun refreshSearch() {
        try {
            // Outside a SearchFragment parent nothing is refreshed.
            val parent = parentFragment as? SearchFragment ?: return
            val current = parent.searchText
            if (current != searchText) {
                // applySearch clears this again if it cannot filter yet, keeping the mismatch for
                // the next resume.
                searchText = current
                applySearch(current)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /** Shows the live list and hides the empty-state views */
    private fun showRecyclerView() {
        binding.ivNoLive.hideView()
        binding.noLiveMsg1.hideView()
        binding.noLiveMsg2.hideView()
        binding.rvActiveLive.showView()
    }

    companion object {

        @JvmStatic
        fun newInstance() = ActiveLiveFragment().apply {
            arguments = Bundle().apply {

            }
        }

    }

}
