/*
 * Shows a two-page pager for one user, with a Followers tab and a Following tab, under a header
 * that holds the username and a back button. initViews connects the ViewPager to a
 * FragmentStatePagerAdapter that builds each page from userId and resultListener. It then links
 * the TabLayout to the pager and swaps each tab's view for a custom title-and-underline view. The
 * selected tab's title is orange with its underline shown, and the other tab's is black with its
 * underline hidden. This is set first from showFollowersTab and then by a tab listener. userId,
 * username and showFollowersTab survive recreation through the saved-instance bundle, which is
 * read before the views are built.
 */
package com.lantelix.tv.following;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantelix.tv.R;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.utilities.ResultCallback;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.AppConstants;

public class FollowingFollowersFragment extends RootFragment {
    View rootView;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    private FollowingFollowersPagerAdapter pagerAdapter;
    RelativeLayout tabsMainLayout;
    TextView usernameView;
    ImageView backButton;
    /**
     * Set to true at the end of initViews; setUserVisibleHint checks it before building the views
     * again.
     */
    public boolean loaded = false;
    Context context;
    private String userId;
    /**
     * Passed to each page fragment; only the four-argument constructor sets it, so pages made
     * through the other constructors receive null.
     */
    ResultCallback resultListener;
    String username;
    /**
     * true opens on the Followers page (position 0), false on the Following page (position 1).
     */
    boolean showFollowersTab;
    /**
     * Used when the framework recreates the fragment; the fields are then filled from the
     * saved-instance bundle in onCreateView.
     */
    public FollowingFollowersFragment() {
    }

    public FollowingFollowersFragment(String userId, String username, boolean showFollowersTab) {
        this.userId = userId;
        this.username = username;
        this.showFollowersTab = showFollowersTab;
    }
    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
     * state, while the neighbouring page stays started.
     */
    class FollowingFollowersPagerAdapter extends FragmentStatePagerAdapter {
         /**
          * Holds the page fragments currently attached, keyed by position: instantiateItem adds
          * entries and destroyItem removes them.
          */
         SparseArray<Fragment> fragmentCache = new SparseArray<>();
         private final Resources resources;
         public FollowingFollowersPagerAdapter(Resources resources, FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.resources = resources;
        }
        @Override
        public int getCount() {
            // Two fixed pages, whose positions match the tab order styled in setupTabs.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns 2, so only positions 0 and 1 reach this switch.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FollowersFragment(userId, resultListener);
                    break;
                case 1:
                    fragment = new FollowingFragment(userId, resultListener);
                    break;

            }
            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from the custom views set in setupTabs, not from the adapter.
            return null;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super may hand back a fragment the FragmentManager restored instead of calling
            // getItem, so the cache is filled here and not in getItem.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, f);
            return f;
        }
    }




    /**
     * Relies on the two tabs that setupWithViewPager creates in initViews, so it must run after
     * that call.
     */
    private void setupTabs() {
        View view0 = LayoutInflater.from(context).inflate(R.layout.item_tabs_followers_menu, null);
        TextView title0 = view0.findViewById(R.id.tv_title);
        title0.setText(getResources().getString(R.string.followers));
        title0.setTextColor(getResources().getColor(R.color.follow_button_orange));
        LinearLayout ll_line0 = view0.findViewById(R.id.ll_line);
        ll_line0.setVisibility(View.VISIBLE);

        tabLayout.getTabAt(0).setCustomView(view0);
        View view1 = LayoutInflater.from(context).inflate(R.layout.item_tabs_followers_menu, null);
        TextView title1 = view1.findViewById(R.id.tv_title);
        title1.setText(getResources().getString(R.string.following));
        title1.setTextColor(getResources().getColor(R.color.black));
        LinearLayout ll_line1 = view1.findViewById(R.id.ll_line);
        ll_line1.setVisibility(View.GONE);

        tabLayout.getTabAt(1).setCustomView(view1);
        // The styling is set again next to select() so the first look matches showFollowersTab,
        // because the selection listener is only added further down and select() alone does not
        // restyle here.
        if(showFollowersTab) {
            tabLayout.getTabAt(0).select();
            title0.setTextColor(getResources().getColor(R.color.follow_button_orange));
            ll_line0.setVisibility(View.VISIBLE);

            title1.setTextColor(getResources().getColor(R.color.black));
            ll_line1.setVisibility(View.GONE);
        }else {
            tabLayout.getTabAt(1).select();
            title1.setTextColor(getResources().getColor(R.color.follow_button_orange));
            ll_line1.setVisibility(View.VISIBLE);
            title0.setTextColor(getResources().getColor(R.color.black));
            ll_line0.setVisibility(View.GONE);
        }


        // After this point every tab change restyles both tabs. The tab selected turns orange with
        // its underline shown. The tab left turns black with its underline INVISIBLE, which keeps
        // its space in the layout, unlike the GONE used above.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView title = view.findViewById(R.id.tv_title);
                LinearLayout ll_line = view.findViewById(R.id.ll_line);
                switch (tab.getPosition()) {
                    case 0:
                        title.setTextColor(getResources().getColor(R.color.follow_button_orange));
                        ll_line.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        title.setTextColor(getResources().getColor(R.color.follow_button_orange));
                        ll_line.setVisibility(View.VISIBLE);
                        break;
                }
                tab.setCustomView(view);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView title = view.findViewById(R.id.tv_title);
                LinearLayout ll_line = view.findViewById(R.id.ll_line);
                switch (tab.getPosition()) {
                    case 0:
                        title.setTextColor(getResources().getColor(R.color.black));
                        ll_line.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        title.setTextColor(getResources().getColor(R.color.black));
                        ll_line.setVisibility(View.INVISIBLE);
                        break;
                }
                tab.setCustomView(view);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Needs rootView inflated and context set first, as onCreateView does. Each call builds a new
     * adapter on the child fragment manager, so the pages follow this fragment's lifecycle. It
     * returns rootView so onCreateView can hand it back.
     */
    public View initViews(){
        usernameView = rootView.findViewById(R.id.username);
        usernameView.setText(username);
        backButton = rootView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button uses the host activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.pager);
        pagerAdapter = new FollowingFollowersPagerAdapter(getResources(), getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
        tabsMainLayout = rootView.findViewById(R.id.tabs_main_layout);
        loaded = true;
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }




    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The containsKey check only restores from a bundle written by onSaveInstanceState;
        // otherwise the constructor's values stay.
        if (savedInstanceState != null && savedInstanceState.containsKey("userId")) {
            userId = savedInstanceState.getString("userId");
            username = savedInstanceState.getString("username");
            showFollowersTab = savedInstanceState.getBoolean("showFollowersTab");
        }
        rootView = inflater.inflate(R.layout.fragment_following_followers, container, false);
        context = getContext();
        return initViews();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read back in onCreateView.
        outState.putString("userId", userId);
        outState.putString("username", username);
        outState.putBoolean("showFollowersTab", showFollowersTab);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the context captured in onCreateView.
        AppHelper.clearCache(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Rebuilds the views only when they are inflated, visible, not marked loaded, and the
        // follow-list-v2 preference is on.
        if (rootView != null && isVisibleToUser && !loaded
                && AppConstants.sharedPrefs.getBoolean(AppConstants.useFollowListV2Key, false)) {
                initViews();
        }
    }

    /**
     * The only constructor that sets resultListener, which the pages use to report back.
     */
    public FollowingFollowersFragment(String userId, String username, boolean showFollowersTab, ResultCallback resultListener) {
        this.userId = userId;
        this.username = username;
        this.showFollowersTab = showFollowersTab;
        this.resultListener = resultListener;
    }
}
