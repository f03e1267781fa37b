/*
 * Hosts a two-page pager: page 0 is the video feed (ShowAllVideoFragment) and page 1 is a user
 * profile (UserProfileFragment). Both are built in onCreateView and handed to the pager adapter.
 * The feed receives the profile fragment and this fragment as its follow callback. Page changes
 * keep the shared flag AppConstants.isProfileOpen, the host's bottom navigation and feed playback
 * in step. The feed-facing public methods do nothing while showAllFragment is null, so
 * onCreateView must run before they have any effect.
 */
package com.lantelix.tv.home;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantelix.tv.R;
import com.lantelix.tv.homePages.Custom_ViewPager;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.AnalyticsHelper;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.ResultCallback;

import org.json.JSONObject;

public class AllVideoFragment extends RootFragment implements FollowCallback{


    public Custom_ViewPager viewPager;
    View rootView;
    Context context;
    public HomePagerAdapter pagerAdapter;
    ShowAllVideoFragment showAllFragment;
    UserProfileFragment profileFragment;
    FrameLayout mainMenuLayout;
    /**
     * Type read from the arguments under ARG_TYPE and passed on to the feed; it stays null when no
     * such argument was given.
     */
    String fragmentType;
    int savedPosition = 0;
    int lastPosition = 0;

    /**
     * The type goes into the arguments bundle so it is kept when the fragment is recreated, and
     * onCreateView reads it back.
     */
    public static AllVideoFragment newInstance(String type){
        AllVideoFragment fragment = new AllVideoFragment();
        Bundle args = new Bundle();
        args.putString(AppConstants.ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scrolls back to the feed page and clears the profile-open flag; onPageSelected clears the
     * flag again when the page actually changes.
     */
    public void showFirstPage(){
        if(showAllFragment!=null){
            AppConstants.isProfileOpen = false;
            viewPager.setCurrentItem(0,true);
        }
    }

    /**
     * Brings the feed page to the front only when it is not already showing, then asks the feed to
     * select the tab that matches the query.
     */
    public void openWithQuery(String query) {
        if (showAllFragment != null) {
            AppConstants.isProfileOpen = false;
            if (viewPager.getCurrentItem() != 0)
                viewPager.setCurrentItem(0, true);
            showAllFragment.selectTab(query);
        }
    }

    /**
     * Follow callback: the flag is passed straight to the pager as its paging state, so false
     * locks swiping between the feed and the profile.
     */
    @Override
    public void setRefreshing(boolean set) {

        try{

            viewPager.setPagingEnabled(set);

        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Follow callback that opens the profile page; the bundle is never read. Exceptions, such as a
     * null pager before onCreateView, are printed and ignored.
     */
    @Override
    public void onResult(Bundle bundle) {
        try{

            AppConstants.isProfileOpen = true;

            viewPager.setCurrentItem(1,true);

        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Follow callback that ignores the message text and only swipes back to the feed when another
     * page is showing.
     */
    @Override
    public void showMessage(String message) {

        try {

            if (viewPager.getCurrentItem()!=0)
                viewPager.setCurrentItem(0,true);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Only cancels the feed's pending runnable; nothing is reloaded here.
     */
    public void refreshVideos(){

        if(showAllFragment!=null){
            showAllFragment.cancelPendingRunnable();
        }
    }

    public void onVideosUpdated() {
        if (showAllFragment != null)
            showAllFragment.showControls2();
    }

    /**
     * Calls the feed's onResume directly, then passes the item to it through onVideoSelected.
     */
    public void updateHomePojo(HomePOJO pojo){

        if(showAllFragment!=null){
            showAllFragment.onResume();
            showAllFragment.onVideoSelected(pojo);
        }
    }


    /**
     * Reports a screen view on every instantiation, including when the system recreates the
     * fragment through this no-argument constructor.
     */
    public AllVideoFragment(){
        AnalyticsHelper.trackScreen("AllVideoFragment","sdsd");
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        try {

            rootView = inflater.inflate(R.layout.fragment_all_video,container,false);

            context = getContext();

            // Without the argument, fragmentType stays null and the feed is created with null.
            if(getArguments()!=null && getArguments().containsKey(AppConstants.ARG_TYPE)){
                fragmentType = getArguments().getString(AppConstants.ARG_TYPE,"");
            }
            viewPager = rootView.findViewById(R.id.viewpager);

            // With only two pages, a limit of 2 keeps both pages attached, so swiping never
            // destroys the feed or the profile.
            viewPager.setOffscreenPageLimit(2);

            viewPager.setPagingEnabled(true);



            // getItem hands out the two fields assigned below, so they must be set before the
            // pager asks for its pages.
            pagerAdapter = new HomePagerAdapter(getResources(),getChildFragmentManager());

            viewPager.setAdapter(pagerAdapter);



            profileFragment = null;




            // The profile reports back through this callback; when the bundle carries
            // updated=true, the feed refreshes its current video.
            profileFragment = new UserProfileFragment(new ResultCallback() {
                @Override
                public void onResult(Bundle args) {

                    if(args!=null && args.getBoolean("updated")){
                        showAllFragment.refreshCurrentVideo();
                    }

                }
            });



            // The feed gets the profile fragment, and this fragment as its follow callback, whose
            // onResult and showMessage are implemented above.
            showAllFragment = ShowAllVideoFragment.newInstance(fragmentType);
            showAllFragment.setUserProfileFragment(profileFragment);
            showAllFragment.setFollowCallback(this);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                }

                @Override
                public void onPageSelected(int position) {

                    // Any exception, including a JSONException while building the event, is
                    // printed and skips the rest of the handler.
                    try {

                        // Back on the feed: log the swipe, clear the flag, show the host's bottom
                        // navigation and resume feed playback.
                        if (position == 0) {
                            AppHelper.logAnalyticsEvent("ProfileBackButtonClicked","Swipe","","",AppConstants.userId,"","AllVideoFragment","HomeActivity","","","","","","",false);
                            AppConstants.isProfileOpen = false;

                            if(getHostActivity() instanceof HomeActivity){
                                ((HomeActivity)getHostActivity()).binding.bottomNavigation.setVisibility(View.VISIBLE);
                            }

                            showAllFragment.onResume();

                        } else if (position == 1) {
                            // Profile reached by swipe: log it, set the flag, pause the feed and
                            // hide the bottom navigation.
                            AppHelper.logAnalyticsEvent("viewProfile","Swipe","","",AppConstants.userId,"","AllVideoFragment","HomeActivity","","","","","","",false);
                            AppConstants.isProfileOpen = true;
                            showAllFragment.onPause();

                            if(getHostActivity() instanceof HomeActivity){
                                ((HomeActivity)getHostActivity()).binding.bottomNavigation.setVisibility(View.GONE);
                            }

                            // Builds a view-profile event whose name is a JSON string with
                            // eventSource "swipe" and, only when the feed has a current video,
                            // profile_user_id set to that video's fb_id.
                            VideoStats videoStats = new VideoStats();
                            videoStats.setId("view_profile");
                            JSONObject o = new JSONObject();
                            if(showAllFragment != null && showAllFragment.currentVideo2!=null) {
                                o.put("profile_user_id", showAllFragment.currentVideo2.fb_id);
                            }
                            o.put("eventSource", "swipe");
                            videoStats.setName(o.toString());
                            videoStats.setDescription("homepage");
                            AppHelper.startEventUpload(context,videoStats);


                        }

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });



            mainMenuLayout = rootView.findViewById(R.id.MainMenuFragment);



            try {

                // Fills the shared preferences handle only if it is still null; a failure here is
                // printed without stopping view creation.
                if (AppConstants.sharedPrefs == null) {

                    AppConstants.sharedPrefs = AppHelper.getPreferences(getContext());

                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }catch(Exception e)
        {
            // Any failure above is logged, and rootView is returned as far as it was set, which is
            // null if inflation itself failed.
            Log.e("Error","Error in fragment on create");
        }


        return rootView;
    }

    /**
     * Pauses the feed and has it save its state for the tab in AppConstants.selectedTab.
     */
    public void resetProfile(){

        if(showAllFragment!=null){
            showAllFragment.onPause();
            showAllFragment.saveTabState(AppConstants.selectedTab);
        }
    }

    public void pauseVideos(){

        if(showAllFragment!=null){
            showAllFragment.onPause();
        }
    }

    /**
     * Returns to the feed page if needed and resets the feed tab; failures are only logged.
     */
    public void resetEntertainment()
    {
        try {
            if (showAllFragment != null) {
                AppConstants.isProfileOpen = false;
                if (viewPager.getCurrentItem() != 0)
                    viewPager.setCurrentItem(0, true);
                showAllFragment.resetFeedTab();
            }
        } catch (Exception e){
            Log.e("Error","Error resetting entertainment");
        }
    }

    public void resumeVideos(){

        if(showAllFragment!=null){
            showAllFragment.onResume();
        }
    }



    /**
     * Two-page adapter. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the
     * resumed state, while the other page stays started.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter{

        /**
         * Live page fragments keyed by position; entries are added in instantiateItem and removed
         * in destroyItem.
         */
        SparseArray<Fragment> fragmentsByPosition ;

        private HomePagerAdapter(Resources resources, FragmentManager supportFragmentManager) {
            super(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            fragmentsByPosition = new SparseArray<>();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // After recreation, the FragmentManager can return restored fragments instead of the
            // ones from getItem. The fields are therefore rebound to whatever fragment actually
            // sits at each position, and the feed's callback and profile link are set again.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentsByPosition.put(position,fragment);
            if (position == 0 && fragment instanceof ShowAllVideoFragment) {
                showAllFragment = (ShowAllVideoFragment) fragment;
                showAllFragment.setFollowCallback(AllVideoFragment.this);
            } else if (position == 1 && fragment instanceof UserProfileFragment) {
                profileFragment = (UserProfileFragment) fragment;
            }
            if (showAllFragment != null) {
                showAllFragment.setUserProfileFragment(profileFragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            fragmentsByPosition.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns the instances built in onCreateView; getCount is 2, so only positions 0 and 1
         * are requested.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return showAllFragment;
                case 1:
                    return profileFragment;
                default:
                    return null;
            }
        }
    }
}
