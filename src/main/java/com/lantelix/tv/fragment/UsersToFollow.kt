/*
 * Shows a horizontal, snapping list of users tied to one trending interest and lets the viewer
 * follow or unfollow them. newInstance packs the interest and position into arguments, and
 * onCreate unpacks them. onCreateView inflates the binding, creates a fresh Job and attaches the
 * adapter, then either reuses users cached on the interest or posts a request whose
 * InterestUsersCallback fills the shared users list. Tapping a user opens the video player on that
 * user's profile video, and follow toggles log an event and call the follow API. onDestroy drops
 * the adapter, clears the list and cancels the job.
 */
package com.lantelix.tv.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import com.lantelix.tv.R
import com.lantelix.tv.adapter.TrendingUserAdapter
import com.lantelix.tv.databinding.FragmentUsersToFollowBinding
import com.lantelix.tv.home.VideoStats
import com.lantelix.tv.listeners.TrendingUserListener
import com.lantelix.tv.models.TrendingInterestModel
import com.lantelix.tv.models.TrendingUserModel
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper
import com.lantelix.tv.utilities.ApiRequester
import com.lantelix.tv.utilities.NetworkUtils
import com.lantelix.tv.videoPlayer.VideoPlayerActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject

class UsersToFollow : Fragment(), CoroutineScope {

    companion object {
        fun newInstance(interest: TrendingInterestModel, position: Int) =
            UsersToFollow().apply {
                arguments = Bundle().apply {
                    putSerializable(interestKey, interest)
                    putInt(positionKey, position)
                }
            }
    }

    /**
     * The keys are instance properties read inside apply on the new fragment, so newInstance and
     * onCreate use the same strings.
     */
    private val interestKey = "interest"
    private val positionKey = "position"

    internal var interest: TrendingInterestModel? = null
    private var position: Int? = null
    lateinit var binding: FragmentUsersToFollowBinding
    private var userAdapter: TrendingUserAdapter? = null
    /**
     * Shared list: the adapter is built over it, InterestUsersCallback appends to it and the
     * cached branch of onCreateView replaces its contents.
     */
    val users = ArrayList<TrendingUserModel>()

    private lateinit var job: Job;
    /**
     * job is lateinit and set in onCreateView, so launch must not run before the view is created;
     * launched coroutines are children of job, which onDestroy cancels.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    val adapter: TrendingUserAdapter?
        get() {
            return userAdapter
        }

    private fun initAdapter() {
        try {
            // The guard keeps one adapter per fragment instance; each new view binds it again.
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            if (userAdapter == null) {
                userAdapter = TrendingUserAdapter(users, object : TrendingUserListener {
                    override fun onUserClicked(item: TrendingUserModel) {
                        activity?.let {
                            val intent = Intent(it, VideoPlayerActivity::class.java)
                            // The player receives the profile video id under the "link" extra,
                            // with a fixed source tag under "from".
                            intent.putExtra("link", item.profileVideoId)
                            intent.putExtra("from", "Following_feed_trending_user")
                            it.startActivity(intent)
                        }
                    }

                    override fun onFollowChanged(item: TrendingUserModel, isFollow: Boolean) {
                        toggleFollow(item, isFollow)
                    }
                })
            }

            binding.rvTrendingUser.layoutManager = layoutManager
            binding.rvTrendingUser.adapter = userAdapter

            val snapHelper = LinearSnapHelper()
            snapHelper.attachToRecyclerView(binding.rvTrendingUser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadUsersForInterest() {
        try {

            val requestBody = JSONObject()
            val interestIdsArray = JSONArray()
            // The request body has the shape {"interestIds":[id]} with a single id.
            interestIdsArray.put(interest?.id)
            requestBody.put("interestIds", interestIdsArray)

            try {
                // The request runs on the IO dispatcher as a child of job.
                this.launch(Dispatchers.IO) {
                    ApiRequester.postWithAuth(
                        activity,
                        AppConstants.USERS_FOR_INTEREST_URL,
                        requestBody,
                        InterestUsersCallback(this@UsersToFollow)
                    )
                }.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from the adapter's follow toggle. When online it records a follow_user event, then
     * calls the follow API with the signed-in user id from shared prefs; offline it only shows a
     * toast.
     */
    fun toggleFollow(item: TrendingUserModel, setFollow: Boolean) {

        try {
            if (NetworkUtils.isOnline(activity)) {
                // Event errors are caught separately so the follow request is still sent.
                try {
                    val stats = VideoStats()
                    stats.id = "follow_user"
                    val temp = JSONObject()
                    temp.put("profile_user_id", item.userId)
                    temp.put("eventSource", "button_clicked")
                    temp.put("is_follow", setFollow)

                    // Example: name becomes
                    // {"profile_user_id":"<id>","eventSource":"button_clicked","is_follow":true}
                    // for a follow.
                    stats.name = temp.toString()
                    stats.description = "followingfeed"
                    AppHelper.startEventUpload(context, stats)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // EmptyResponseCallback drops both outcomes, so nothing in this fragment reacts to
                // the result.
                AppHelper.followUserWithRefresh(
                    activity,
                    AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY, ""),
                    item.userId,
                    setFollow,
                    EmptyResponseCallback(),
                    false
                )

            } else

                Toast.makeText(activity, "Check your internet connection", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast expects the arguments newInstance stores, which always include both keys.
            interest = it.getSerializable(interestKey) as TrendingInterestModel
            position = it.getInt(positionKey)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_users_to_follow, container, false);
        // A new Job is created before initAdapter and any launch because coroutineContext reads
        // it.
        job = Job()
        initAdapter()

        try {
            // Example: an interest whose users list is null or empty triggers a request, while one
            // holding five users copies them into the list without a network call.
            if (interest?.users == null || interest?.users!!.isEmpty()) {
                loadUsersForInterest()
            } else {
                interest?.let { interest ->
                    interest.users?.let {
                        users.clear()
                        users.addAll(it)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return binding.getRoot()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            userAdapter = null
            users.clear()
            // The guard covers a fragment destroyed before onCreateView ever assigned job.
            if (::job.isInitialized) {
                job.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
