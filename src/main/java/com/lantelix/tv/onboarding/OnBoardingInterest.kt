/*
 * Runs the onboarding interest screen: a title slide-in is followed by a description slide-in, and
 * the start of that second animation triggers the interests request. CategoryLoader parses the
 * response off the main thread into OnBoardingCategory items with their trending creators. These
 * are appended to categories and shown in a RecyclerView through CategoryAdapter. The same
 * category and creator objects feed both the save request and the analytics events, so their
 * selection and follow flags are read back from them when saving. Skip or Next posts a save
 * payload, and SaveInterestCallback moves on to OnBoardingSettingUp when the server reports
 * success.
 */
package com.lantelix.tv.onboarding

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lantelix.tv.R
import com.lantelix.tv.adapter.CategoryAdapter
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.databinding.ActivityOnboardingInterestBinding
import com.lantelix.tv.home.VideoStats
import com.lantelix.tv.kotlin.utils.isValidString
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.models.OnBoardingCategory
import com.lantelix.tv.models.OnBoardingTopCreators
import com.lantelix.tv.utilities.ApiCallback
import com.lantelix.tv.utilities.ApiRequester
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.TimeUnit

class OnBoardingInterest : AppCompatActivity() {

    lateinit var binding: ActivityOnboardingInterestBinding

    private val animationDelay : Long = 750

    /**
     * Time in milliseconds when onCreate ran; the skip and next events report the seconds since
     * then as time_spent.
     */
    private var startTime = 0L

    /**
     * Categories shown on screen, filled only in CategoryLoader.onPostExecute; submitInterests and
     * the event loggers read these same objects, so flags changed on them after display end up in
     * the payload.
     */
    val categories = ArrayList<OnBoardingCategory>()

    /**
     * Created on first use in setupRecyclerView, hence the isInitialized check there.
     */
    lateinit var categoryAdapter: CategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_onboarding_interest
        )

        startTime = Calendar.getInstance().timeInMillis

        binding.skipText.setOnClickListener {
            onSkipClicked(it)
        }
        binding.nextText.setOnClickListener {
            onSelectClicked(it)
        }
        // Starts the animation chain; the categories are requested only once the description
        // animation starts, not here.
        startTitleAnimation()
    }

    /**
     * Requests the interests list, passing whether the user logged in as a guest (false when the
     * key is absent). A failure shows the server's message as a toast, and success hands the raw
     * body to CategoryLoader for parsing.
     */
    private fun fetchCategories(){
        try {
            // Loads the preferences if the shared field is not set yet, since the guest flag below
            // is read from it.
            if (AppConstants.sharedPrefs == null)
                AppConstants.sharedPrefs = AppHelper.getPreferences(this)
            ApiRequester.getRequest(this, AppConstants.interestsUrl, JSONObject(), AppConstants.sharedPrefs.getBoolean(AppConstants.isGuestLoginKey,false),object : ApiCallback {
                override fun failure(resp: String) {
                    Toast.makeText(this@OnBoardingInterest, resp, Toast.LENGTH_SHORT).show()
                }
                override fun success(resp: String) {
                    try {
                        CategoryLoader().execute(resp)
                    }
                    catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses the interests response off the main thread. onPostExecute then runs on the main
     * thread to append to categories, log the event and show the list.
     */
    inner class CategoryLoader : AsyncTask<String, Void, Void>() {

        /**
         * Filled in doInBackground and copied into categories only in onPostExecute, so the
         * background work never writes to the shared list.
         */
        private val loadedCategories = ArrayList<OnBoardingCategory>()

        override fun doInBackground(vararg params: String): Void? {

            try {
                val rootJson = JSONObject(params[0])
                // getJSONArray throws when categories is missing or not an array; the
                // JSONException catch then ends parsing, and any categories already added to
                // loadedCategories are still shown.
                val topCategories = rootJson.getJSONArray("categories")
                // userDetails maps a user ID to that creator's profile; trendingUsers below hold
                // only IDs that are resolved through it.
                val userDetails = rootJson.optJSONObject("userDetails")
                val categoryLength = topCategories.length()
                if (categoryLength > 0) {
                    for(i in 0 until categoryLength){
                        val singleCategoryObject = topCategories.optJSONObject(i)
                        val singleCategory = OnBoardingCategory().apply {
                            id = singleCategoryObject.optInt("id")
                            name = singleCategoryObject.optString("name","")
                            iconCode = singleCategoryObject.optString("iconCode","")
                            // Both fields come from selected: isSelected tracks the user's choice,
                            // while defaultCategorySelectionState keeps the server's starting
                            // value.
                            isSelected = singleCategoryObject.optBoolean("selected",false)
                            defaultCategorySelectionState = singleCategoryObject.optBoolean("selected",false)
                        }
                        val trendingUsers = singleCategoryObject.optJSONArray("trendingUsers")
                        val creatorsLoaded  = ArrayList<OnBoardingTopCreators>()
                        if(trendingUsers != null){
                            val trendingUsersLength = trendingUsers.length()
                            if(trendingUsersLength > 0){
                                for(j in 0 until trendingUsersLength){
                                     // Each entry is turned into a string, so numeric IDs also
                                     // work as keys into userDetails.
                                     val userId = trendingUsers.get(j).toString()
                                    // An entry is skipped when the ID fails isValidString,
                                    // userDetails is absent or empty, or the ID has no non-empty
                                    // profile object; such creators are simply left out of the
                                    // category.
                                    if(!userId.isValidString()){
                                        continue
                                    }
                                    if(userDetails == null || userDetails.length() <= 0){
                                        continue
                                    }
                                    if(userDetails.optJSONObject(userId) == null){
                                        continue
                                    }
                                    val singleTopCreatorObject = userDetails.optJSONObject(userId)
                                    if(singleTopCreatorObject == null || singleTopCreatorObject.length() <= 0){
                                        continue
                                    }
                                    val singleTopCreator = OnBoardingTopCreators().apply {
                                        firstName = singleTopCreatorObject.optString("firstName","")
                                        lastName = singleTopCreatorObject.optString("lastName","")
                                        this.userId = singleTopCreatorObject.optString("userId","")
                                        userName = singleTopCreatorObject.optString("username","")
                                        profilePic = singleTopCreatorObject.optString("profilePic","")
                                        followerCount = singleTopCreatorObject.optLong("followerCount",0)
                                        isFollowed = singleTopCreatorObject.optBoolean("followed",false)
                                        // followed sets both fields: isFollowed may change later,
                                        // while defaultFollowState stays as the baseline that
                                        // submitInterests compares against.
                                        defaultFollowState = singleTopCreatorObject.optBoolean("followed",false)
                                        famous = singleTopCreatorObject.optBoolean("famous",false)
                                        badge = singleTopCreatorObject.optString("badge","")
                                    }
                                    creatorsLoaded.add(singleTopCreator)
                                }
                            }
                        }
                        // A category is kept even when none of its creators resolved, with an
                        // empty creator list.
                        singleCategory.listOfCreators.addAll(creatorsLoaded)
                        loadedCategories.add(singleCategory)
                    }
                }
            }
            catch (e : JSONException){
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Must run before the two calls below, because both the event and the list read
            // categories.
            categories.addAll(loadedCategories)
            logInterestEvents()
            setupRecyclerView()
        }
    }

    /**
     * Reveals the description and slides it in; starting the request when this animation begins
     * lets the network call overlap the animation instead of waiting for it to end.
     */
    private fun startDescAnimation(){
        showView(binding.descriptionText)
        val slideDown = AnimationUtils.loadAnimation(this, R.anim.tv_desc_up_to_down)
        slideDown.reset()

        slideDown.setAnimationListener(object : Animation.AnimationListener {
            // fetchCategories runs in an IO coroutine, so the request is issued off the main
            // thread.
            override fun onAnimationStart(animation: Animation?) { GlobalScope.launch(Dispatchers.IO){ fetchCategories() } }
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?){}
        })

        // Clearing first stops any animation still running on the view before the new one starts.
        binding.descriptionText.clearAnimation()
        binding.descriptionText.startAnimation(slideDown)
    }

    /**
     * Installs the layout animation, then notifies and schedules it so the bound rows play the
     * top-down entry animation.
     */
    private fun runLayoutAnimation(){
        val controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_up_to_down)
        binding.categoryList.setLayoutAnimation(controller)
        categoryAdapter.notifyDataSetChanged()
        binding.categoryList.scheduleLayoutAnimation()
    }

    /**
     * First step of the intro chain; its end starts startDescAnimation, which in turn triggers
     * fetchCategories.
     */
    private fun startTitleAnimation(){
        val slideDown = AnimationUtils.loadAnimation(this, R.anim.tv_title_up_to_down)
        slideDown.reset()

        slideDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?){
                startDescAnimation()
            }
        })

        binding.titleText.clearAnimation()
        binding.titleText.startAnimation(slideDown)
    }

    /**
     * Reports interest_screen_shown with the names of all shown categories and, when known, the
     * first-launch flag, serialized as JSON into the stats name field. If building the event
     * throws, the same event is sent with an empty JSON object and the exception is recorded in
     * Crashlytics.
     */
    private fun logInterestEvents(){
        try {
            GlobalScope.launch(Dispatchers.IO) {
                val interests = JSONObject()

                // Example: categories named Music and Comedy give list_of_interests_shown
                // ["Music","Comedy"].
                val listOfInterestsShown = categories.map {
                    it.name
                }

                interests.put("list_of_interests_shown",JSONArray(listOfInterestsShown))

                // When the flag is unknown, is_first_launch is left out rather than sent.
                if(AppConstants.isFirstLaunch != null){
                    interests.put("is_first_launch",AppConstants.isFirstLaunch)
                }

                val stats = VideoStats().apply {
                    id = "interest_screen_shown"
                    name = interests.toString()
                    description = "onboarding_screen"
                }
                AppHelper.startEventUpload(Lantelix.context, stats)
            }.start()
        }
        catch (e:Exception){
            GlobalScope.launch(Dispatchers.IO) {
                val emptyJson = JSONObject()
                val stats = VideoStats().apply {
                    id = "interest_screen_shown"
                    name = emptyJson.toString()
                    description = "onboarding_screen"
                }
                AppHelper.startEventUpload(Lantelix.context, stats)
            }.start()
            Log.e("Error","Error logging events")
            FirebaseCrashlytics.getInstance().recordException(Exception("Exception_interest_screen_shown $e"))
        }
    }

    /**
     * Reports skip_interests with the seconds since onCreate; on failure it sends the event with
     * an empty JSON object and records the exception.
     */
    private fun logSkipEvents(){
        try {
            // toSeconds truncates: 95,400 ms since startTime is reported as 95.
            val spentTime = TimeUnit.MILLISECONDS.toSeconds(Calendar.getInstance().timeInMillis - startTime)
            GlobalScope.launch(Dispatchers.IO) {
                val skipped = JSONObject()
                skipped.put("time_spent",spentTime)
                val stats = VideoStats().apply {
                    id = "skip_interests"
                    name = skipped.toString()
                    description = "onboarding_screen"
                }
                AppHelper.startEventUpload(Lantelix.context, stats)
            }.start()
        }
        catch (e:Exception){
            GlobalScope.launch(Dispatchers.IO) {
                val emptyJson = JSONObject()
                val stats = VideoStats().apply {
                    id = "skip_interests"
                    name = emptyJson.toString()
                    description = "onboarding_screen"
                }
                AppHelper.startEventUpload(Lantelix.context, stats)
            }.start()
            Log.e("Error","Error logging events")
            FirebaseCrashlytics.getInstance().recordException(Exception("Exception_skip_interests $e"))
        }
    }

    /**
     * Skip always logs and submits; the empty-selection check in submitInterests applies only to
     * select.
     */
    private fun onSkipClicked(view: View){
        logSkipEvents()
        submitInterests("skip")
    }

    private fun onSelectClicked(view: View){
        submitInterests("select")
    }

    /**
     * Builds the save payload for the given action and posts it to saveInterestsUrl, with
     * SaveInterestCallback handling the reply. For skip only the action is sent. For select the
     * payload also holds the selected category IDs and the creators whose follow state differs
     * from its starting value.
     */
    private fun submitInterests(event:String){
        try{
            val data = JSONObject()
            if (AppConstants.sharedPrefs == null)
                AppConstants.sharedPrefs = AppHelper.getPreferences(this)
            when(event){
                "skip" -> {
                    data.put("action","skip")
                }
                "select" -> {
                    data.put("action","select")
                    // Includes every selected category, including ones the server preselected, so
                    // a preselected category alone is enough to pass the empty check further down.
                    val ids = categories.filter { it.isSelected }
                    data.put("categoryIds", JSONArray(ids.map { it.id }))
                    // Sets drop duplicates when one creator appears under several categories.
                    val followedUsersIds = HashSet<String>()
                    val unFollowedUsersIds = HashSet<String>()
                    categories.forEach {
                        // Only changes count: a creator that started unfollowed and is now
                        // followed goes here, one that started followed and is now unfollowed goes
                        // to unFollowedUsersIds, and unchanged creators go to neither. Example:
                        // starting states [false, true, false] and current states [true, false,
                        // false] give one followed ID and one unfollowed ID.
                        followedUsersIds.addAll(it.listOfCreators.filter { it.isFollowed && !it.defaultFollowState }
                            .map {
                                it.userId
                            })
                    }
                    categories.forEach {
                       unFollowedUsersIds.addAll( it.listOfCreators.filter { !it.isFollowed && it.defaultFollowState }
                            .map {
                                it.userId
                            })
                    }
                    data.put("followedUserIds", JSONArray(followedUsersIds.toList()))
                    data.put("unFollowedUserIds", JSONArray(unFollowedUsersIds.toList()))
                    try {
                        val spentTime =
                            TimeUnit.MILLISECONDS.toSeconds(Calendar.getInstance().timeInMillis - startTime)
                        // The next_interests event is launched before the empty check below, so it
                        // is sent even when that check stops the save request.
                        GlobalScope.launch(Dispatchers.IO) {
                            val interestsSelected = JSONObject()
                            val creatorsShown = JSONObject()
                            categories.forEach {
                               // creators_shown is keyed by category name; a later category with
                               // the same name replaces the earlier entry, as JSONObject.put
                               // overwrites keys.
                               creatorsShown.put(it.name,JSONArray(it.listOfCreators.map {
                                    it.userId
                                }))
                            }
                            interestsSelected.put("interests_selected",JSONArray(ids.map { it.id }))
                            interestsSelected.put("creators_shown",creatorsShown)
                            interestsSelected.put("creators_followed",JSONArray(followedUsersIds.toList()))
                            interestsSelected.put("creators_unfollowed",JSONArray(unFollowedUsersIds.toList()))
                            interestsSelected.put("time_spent",spentTime)

                            val stats = VideoStats().apply {
                                id = "next_interests"
                                name = interestsSelected.toString()
                                description = "onboarding_screen"
                            }
                            AppHelper.startEventUpload(Lantelix.context, stats)
                        }.start()
                    }
                    catch (e:Exception){
                        GlobalScope.launch(Dispatchers.IO) {
                            val emptyJson = JSONObject()

                            val stats = VideoStats().apply {
                                id = "next_interests"
                                name = emptyJson.toString()
                                description = "onboarding_screen"
                            }
                            AppHelper.startEventUpload(Lantelix.context, stats)
                        }.start()
                        Log.e("Error","Error logging events")
                        FirebaseCrashlytics.getInstance().recordException(Exception("Exception_next_interests $e"))
                    }
                }
            }
            // For select with no category chosen and no follow changes, a toast asks the user to
            // choose and no request is made; skip never reaches this return.
            if(event.equals("select", ignoreCase = true)){
                val categoryIds = data.optJSONArray("categoryIds")
                if(categoryIds != null && categoryIds.length() == 0){
                    val followedUserIds = data.optJSONArray("followedUserIds")
                    if(followedUserIds != null && followedUserIds.length() == 0){
                        val unFollowedUsersIds = data.optJSONArray("unFollowedUserIds")
                        if (unFollowedUsersIds != null && unFollowedUsersIds.length() == 0){
                            Toast.makeText(this,getString(R.string.choose_interest) ,Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                }
            }
            try{
                // The post is issued from an IO coroutine, and the callback receives this activity
                // so it can show errors or navigate.
                GlobalScope.launch(Dispatchers.IO) {
                    ApiRequester.postWithAuth(this@OnBoardingInterest,AppConstants.saveInterestsUrl,data,SaveInterestCallback(this@OnBoardingInterest))
                }.start()
            }
            catch (io: Exception){
                io.printStackTrace()
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Internal so SaveInterestCallback can call it; finishing removes this screen from the back
     * stack after the move to setting up.
     */
    internal fun navigateToSettingUp() {
       try{
           startActivity(Intent(this, OnBoardingSettingUp::class.java))
           overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
           finish()
       }catch (e:Exception){ Log.e("Error", "Error redirecting to setting up") }
    }

    /**
     * Creates the adapter once, gives it the categories and attaches it with a vertical
     * LinearLayoutManager before running the entry animation. Data-change notifications go to
     * NoOpAdapterListener, so this screen does nothing when the adapter data changes.
     */
    private fun setupRecyclerView() {
        try {
            if (!this::categoryAdapter.isInitialized) {
                categoryAdapter = CategoryAdapter(NoOpAdapterListener())
            }
            categoryAdapter.addCategories(categories)
            binding.categoryList.layoutManager = LinearLayoutManager(this)
            binding.categoryList.adapter = categoryAdapter
            runLayoutAnimation()
        } catch (e: Exception) { Log.e("Error", "Error setting up adapter") }
    }

    override fun onBackPressed() {
        // disable, to prevent back
    }
}
