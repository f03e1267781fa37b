/*
 * Hosts a six-page search screen: a text field above a tab strip tied to a pager whose pages are
 * All, Live Stream, #tags, Users, Videos and Sound. As the pager adapter instantiates each page
 * fragment, it stores that fragment in a typed field. performSearch reads the field text, logs a
 * search event, may jump to a page by prefix, and then hands the text to the page selected by
 * selectedTab. The tab listener keeps selectedTab and the tab text colors in step with the pager.
 * The adapter and the custom tab views are attached only after a short delay, so tab-dependent
 * calls made before then end in their catch blocks.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.material.tabs.TabLayout;
import com.lantelix.tv.R;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.homePages.Custom_ViewPager;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.utilities.AppHelper;

import org.json.JSONObject;

public class SearchFragment extends RootFragment {
    private Custom_ViewPager viewPager;
    private TabLayout tabLayout;
    private View rootView;
    private EditText searchEdit;
    private ImageView clearIcon;
    private ImageView searchIcon;
    /**
     * Index of the page that performSearch feeds, in the range 0..5. Only the tab listener writes
     * it, and it starts at 0 to match the All tab, which setupTabs colors as selected.
     */
    private int selectedTab = 0;
    private IOSDialog loadingDialog;
    private TabPagerAdapter pagerAdapter;
    private AllSearchVideosFragment allSearchFragment;
    private ActiveLiveFragment liveFragment;
    private HashTagFragment hashTagFragment;
    private UsersSearchFragment usersFragment;
    private VideoSearchFragment videoFragment;
    private SoundTabSearchFragment soundFragment;
    private String query;
    private Context context;
    private final long delayMs = 800;

    /**
     * Closes the soft keyboard using the window token of whichever view holds focus. With no
     * focused view it does nothing. Any failure, such as getActivity() returning null on a
     * detached fragment, is only logged.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Log.e("Error", "Error dismissing keyboard");
        }
    }

    /**
     * Replaces the tab at pos with an inflated text view showing titles in the color resource id.
     * The tab must already exist, which holds only after the adapter is attached and TabLayout has
     * built one tab per page; otherwise getTabAt returns null and this throws.
     */
    private void addTab(String titles, int pos, int id) {
        View tabLayoutView = LayoutInflater.from(getActivity()).inflate(R.layout.item_text_tab, null);
        TextView tab = tabLayoutView.findViewById(R.id.text_tab);
        tab.setText(titles);
        tab.setTextColor(getResources().getColor(id));
        tabLayout.getTabAt(pos).setCustomView(tabLayoutView);
    }

    /**
     * Creates the fragment with an empty arguments bundle; nothing in this class reads those
     * arguments.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs one search from the current field text: closes the keyboard, uploads a "search" event,
     * switches pages for an @ or # prefix, then calls the search method of the page matching
     * selectedTab. The search icon, the clear icon and every editor action call it.
     */
    private void performSearch() {
        try {
            String searchTextPrm = searchEdit.getText().toString();
            hideKeyboard();
            try {
                VideoStats videoStats = new VideoStats();
                videoStats.setId("search");

                // The event name carries the query as JSON; typing cats gives {"query":"cats"}. A
                // failure while building or uploading the event is printed and does not stop the
                // search.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("query", searchTextPrm);
                videoStats.setName(jsonObject.toString());
                videoStats.setDescription("Search");
                AppHelper.startEventUpload(context, videoStats);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // "@" jumps to the users tab, "#" to the hashtags tab
            if (!searchTextPrm.isEmpty()) {
                // For "@ann" the pager moves to page 3 and for "#fun" to page 2; plain text such
                // as "cats" leaves the current page as it is.
                if (searchTextPrm.startsWith("@")) {
                    viewPager.setCurrentItem(3);
                } else if (searchTextPrm.startsWith("#")) {
                    viewPager.setCurrentItem(2);
                }
            }
            else
                searchTextPrm = "";

            // Each page fragment takes the query through its own differently named method. A field
            // here is set only once the adapter has instantiated that page, and the outer try
            // covers a page that is still unbuilt.
            if (selectedTab == 0) {
                // Dispatch follows selectedTab as the tab listener last set it; a value outside
                // 0..5 calls no page at all.
                allSearchFragment.onSearchTextChanged(searchTextPrm);
            } else if (selectedTab == 1) {
                liveFragment.applySearch(searchTextPrm);
            } else if (selectedTab == 2) {
                hashTagFragment.searchHashTags(searchTextPrm);
            } else if (selectedTab == 3) {
                usersFragment.onQueryChanged(searchTextPrm);
            } else if (selectedTab == 4) {
                videoFragment.onSearchChanged(searchTextPrm);
            } else if (selectedTab == 5) {
                soundFragment.refreshSearch(searchTextPrm);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each of the six tabs its custom title view, with All starting in the selected color,
     * and installs the listener that recolors titles and records selectedTab. It relies on the
     * tabs created when the adapter was attached, so it runs right after setAdapter.
     */
    private void setupTabs() {
        addTab("All", 0, R.color.search_tab_selected);
        addTab("Live Stream", 1, R.color.search_tab_unselected);
        addTab("#tags", 2, R.color.search_tab_unselected);
        addTab("Users", 3, R.color.search_tab_unselected);
        addTab("Videos", 4, R.color.search_tab_unselected);
        addTab("Sound", 5, R.color.search_tab_unselected);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView text = view.findViewById(R.id.text_tab);
                // Every tab change sends the All tab back to page index 0, once page 0 has been
                // instantiated.
                if (allSearchFragment != null) {
                    allSearchFragment.savedPageIndex = 0;
                }
                // Every case sets selectedTab to the tab position and colors the title as
                // selected, so tab positions 0..5 map one-to-one onto the page indexes that
                // performSearch dispatches on.
                switch (tab.getPosition()) {
                    case 0: {
                        selectedTab = 0;
                        text.setTextColor(getResources().getColor(R.color.search_tab_selected));
                        break;
                    }

                    case 1: {
                        selectedTab = 1;
                        text.setTextColor(getResources().getColor(R.color.search_tab_selected));
                        break;
                    }

                    case 2: {
                        selectedTab = 2;
                        text.setTextColor(getResources().getColor(R.color.search_tab_selected));
                        break;
                    }

                    case 3: {
                        selectedTab = 3;
                        text.setTextColor(getResources().getColor(R.color.search_tab_selected));
                        break;
                    }


                    case 4: {
                        selectedTab = 4;
                        text.setTextColor(getResources().getColor(R.color.search_tab_selected));
                        break;
                    }


                    case 5: {
                        selectedTab = 5;
                        text.setTextColor(getResources().getColor(R.color.search_tab_selected));
                        break;
                    }

                }

                tab.setCustomView(view);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView text = view.findViewById(R.id.text_tab);
                // Only the color changes here; selectedTab is updated by onTabSelected for the
                // newly chosen tab.
                switch (tab.getPosition()) {
                    case 0: {
                        text.setTextColor(getResources().getColor(R.color.search_tab_unselected));
                        break;
                    }

                    case 1: {
                        text.setTextColor(getResources().getColor(R.color.search_tab_unselected));
                        break;
                    }

                    case 2: {
                        text.setTextColor(getResources().getColor(R.color.search_tab_unselected));
                        break;
                    }

                    case 3: {
                        text.setTextColor(getResources().getColor(R.color.search_tab_unselected));
                        break;
                    }

                    case 4: {
                        text.setTextColor(getResources().getColor(R.color.search_tab_unselected));
                        break;
                    }

                    case 5: {
                        text.setTextColor(getResources().getColor(R.color.search_tab_unselected));
                        break;
                    }

                }

                tab.setCustomView(view);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Reads the field directly rather than the query field kept by the text watcher. It throws if
     * called before onCreateView has assigned searchEdit.
     */
    public String getQuery() {
        return searchEdit.getText().toString();
    }

    /** The live tab reads the query under this name. */
    public String getSearchText() {
        return getQuery();
    }

    /**
     * Selects a tab by type name and pushes the current text to that page: "user" goes to tab 3,
     * "liveStream" to 1, "hashtag" to 2, and any other value to 4 (Videos). Selecting the tab
     * fires the tab listener, which updates selectedTab. A null type, tabs not yet built, or a
     * page not yet instantiated all end in the catch, which only prints the error.
     */
    public void selectTab(String type) {
        try {
            if (type.equals("user")) {
                tabLayout.getTabAt(3).select();
                usersFragment.onQueryChanged(searchEdit.getText().toString());
            } else if (type.equals("liveStream")) {
                tabLayout.getTabAt(1).select();
                // The live page gets the text through setSearchText here, whereas performSearch
                // uses applySearch.
                liveFragment.setSearchText(searchEdit.getText().toString());
            } else if (type.equals("hashtag")) {
                tabLayout.getTabAt(2).select();
                hashTagFragment.searchHashTags(searchEdit.getText().toString());
            } else {
                tabLayout.getTabAt(4).select();
                videoFragment.onSearchChanged(searchEdit.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        try {
            context = getContext();
            searchIcon = rootView.findViewById(R.id.searchImg);
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSearch();
                }
            });

            tabLayout = rootView.findViewById(R.id.search_tabs);
            viewPager = rootView.findViewById(R.id.viewpager);
            viewPager.setPagingEnabled(true);
            // Uses the child fragment manager so the pages are owned by this fragment rather than
            // by the activity.
            pagerAdapter = new TabPagerAdapter(getResources(), getChildFragmentManager());
            // Linked before any adapter exists; once the delayed runnable sets one, TabLayout
            // builds one tab per page from it.
            tabLayout.setupWithViewPager(viewPager);

            loadingDialog = new IOSDialog.Builder(getContext())
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();

            // The dialog cannot be cancelled. It stays up until the delayed runnable below
            // dismisses it, or until the catch block does so on a setup failure.
            loadingDialog.show();
            // The adapter and tabs are attached shortly after the view is created
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Order matters here: setAdapter creates the tabs that setupTabs then
                    // decorates, so swapping the two calls would make addTab fail on missing tabs.
                    viewPager.setAdapter(pagerAdapter);
                    setupTabs();
                    loadingDialog.dismiss();
                }
            }, 50);

            searchEdit = rootView.findViewById(R.id.search_edit);
            clearIcon = rootView.findViewById(R.id.img_clear);
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the field and then searching sends an empty string to the current
                    // page.
                    searchEdit.setText("");
                    performSearch();
                }
            });

            searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps query current and applies the same @ and # page jumps as
                    // performSearch, but runs no search; results refresh only on an explicit
                    // search action.
                    query = searchEdit.getText().toString();
                    if (query.startsWith("@")) {
                        viewPager.setCurrentItem(3);
                    } else if (query.startsWith("#")) {
                        viewPager.setCurrentItem(2);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Every editor action, whatever its id, runs a search and is reported as
                    // handled by returning true.
                    performSearch();
                    return true;
                }
            });

        } catch (Exception e) {
            // Setup errors are only logged. The view is still returned, possibly with some
            // listeners never attached.
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } catch (Exception exception) {
                Log.e("Error", "Error on setting up");
            }
            Log.e("Error", "Error on setting up");
        }

        return rootView;
    }

    /**
     * Pager adapter for the six fixed pages. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * visible page is resumed, and the others stay started. It keeps the live pages by position in
     * fragments and mirrors them into the outer typed fields used by performSearch and selectTab.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        private Resources resources;
        SparseArray<Fragment> fragments = new SparseArray<>();

        public TabPagerAdapter(Resources resources, FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.resources = resources;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Drops the page from the sparse array only; the matching outer typed field keeps its
            // last value.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        @NonNull
        public Fragment getItem(int index) {
            // Builds a fresh page for index and stores it in the typed field. Indexes outside 0..5
            // fall through to null, but getCount of 6 means only 0..5 are requested.
            switch (index) {
                case 0:
                    allSearchFragment = AllSearchVideosFragment.newInstance();
                    return allSearchFragment;
                case 1:
                    liveFragment = ActiveLiveFragment.newInstance();
                    return liveFragment;
                case 2:
                    hashTagFragment = HashTagFragment.newInstance();
                    return hashTagFragment;
                case 3:
                    usersFragment = UsersSearchFragment.newInstance();
                    return usersFragment;
                case 4:
                    videoFragment = VideoSearchFragment.newInstance();
                    return videoFragment;
                case 5:
                    soundFragment = SoundTabSearchFragment.newInstance();
                    return soundFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The superclass may return a fragment restored from saved state without calling
            // getItem, so the typed fields are reassigned from whatever it returns; without this
            // they could stay null after a restore.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            switch (position) {
                case 0:
                    allSearchFragment = (AllSearchVideosFragment) fragment;
                    break;
                case 1:
                    liveFragment = (ActiveLiveFragment) fragment;
                    break;
                case 2:
                    hashTagFragment = (HashTagFragment) fragment;
                    break;
                case 3:
                    usersFragment = (UsersSearchFragment) fragment;
                    break;
                case 4:
                    videoFragment = (VideoSearchFragment) fragment;
                    break;
                case 5:
                    soundFragment = (SoundTabSearchFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // Null titles leave the tabs blank until setupTabs installs its custom title views.
            return null;
        }
    }
}
