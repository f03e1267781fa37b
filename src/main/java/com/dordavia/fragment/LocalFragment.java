/*
 * Shows two music sources, local music on page 0 and music from local video on page 1, in a
 * swipeable pager, with two alternative sets of tab controls kept in step with the page. By
 * default a radio group inside a horizontal scroll view switches pages; when hideMenu is set
 * before the view is created, that bar is hidden and a menu row with two buttons plus cancel and
 * more icons is shown instead. Tab taps, radio checks and swipes all go through switchPage and
 * selectTab, and switchPage's guard keeps those paths from looping back into each other.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvaza.base.lib.ui.ExtButton;
import com.dordavia.MoreMusicActivity;
import com.dordavia.R;
import com.dordavia.ui.ExtViewPager;

import java.util.ArrayList;

public class LocalFragment extends BaseV4Fragment {
    /**
     * Filled in initPager and handed to the adapter as the same list object, so the adapter's
     * pages are exactly these entries.
     */
    private ArrayList<Fragment> pages = new ArrayList();

    private HorizontalScrollView menuScroll;

    private RadioGroup radioGroup;

    private View rootView2;

    private MusicPagerAdapter pagerAdapter;

    private ExtViewPager viewPager;

    private LocalMusicFragment musicFragment;

    private RelativeLayout menuLayout;

    private ExtButton localMusicButton, localVoiceButton;

    private ImageView cancelButton, moreButton;

    private LocalVideoMusicFragment videoMusicFragment;

    /**
     * Must be set through setHideMenu before onCreateView, since initPager reads it there for both
     * the child fragment and the menu visibility.
     */
    private boolean hideMenu = false;

    /**
     * Tracks the last tab chosen through selectTab; only tab 0 lets the more button act.
     */
    private int currentTab = 0;

    private void initViews() {
        viewPager = (ExtViewPager) rootView2.findViewById(R.id.vpMusicMain);
        menuScroll = (HorizontalScrollView) rootView2.findViewById(R.id.hsvMenu);
        radioGroup = (RadioGroup) rootView2.findViewById(R.id.rgMusicGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rbLocalMusic) {
                    switchPage(0);
                } else if (checkedId == R.id.rbLocalVideo) {
                    switchPage(1);
                }
            }
        });

        menuLayout = (RelativeLayout) rootView2.findViewById(R.id.rl_menu);
        localMusicButton = (ExtButton) rootView2.findViewById(R.id.btn_local_music);
        localVoiceButton = (ExtButton) rootView2.findViewById(R.id.btn_local_voice);
        cancelButton = (ImageView) rootView2.findViewById(R.id.btn_cancel);
        moreButton = (ImageView) rootView2.findViewById(R.id.btn_more);

        localMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        localVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes when hosted by MoreMusicActivity; in any other host the click does
                // nothing.
                if (getActivity() instanceof MoreMusicActivity) {
                    getActivity().onBackPressed();
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == 0) {
                    musicFragment.onMoreClicked();
                }
            }
        });
    }

    /**
     * Moves the pager, then restyles the two menu buttons so the chosen one has the pressed
     * background and black text; the more button is shown for tab 0 and hidden for tab 1, and
     * other indexes change only currentTab.
     */
    private void selectTab(int itemIndex) {
        switchPage(itemIndex);
        currentTab = itemIndex;
        if (itemIndex == 0) {
            moreButton.setVisibility(View.VISIBLE);
            localMusicButton.setBackgroundResource(R.drawable.trim_video_construct_p);
            localMusicButton.setTextColor(0xFF000000);
            localVoiceButton.setBackgroundResource(R.drawable.cover_tail_n);
            localVoiceButton.setTextColor(0xFFFFFFFF);
        } else if (itemIndex == 1) {
            moreButton.setVisibility(View.GONE);
            localMusicButton.setBackgroundResource(R.drawable.cover_head_n);
            localMusicButton.setTextColor(0xFFFFFFFF);
            localVoiceButton.setBackgroundResource(R.drawable.trim_video_cutoff_p);
            localVoiceButton.setTextColor(0xFF000000);
        }
    }

    /**
     * The guard breaks the loop where onPageSelected checks a radio button, whose listener calls
     * back here for the page already shown.
     */
    private void switchPage(int itemIndex) {
        if (viewPager.getCurrentItem() != itemIndex) {
            viewPager.setCurrentItem(itemIndex, true);
        }
    }

    private void initPager() {
        musicFragment = new LocalMusicFragment();
        musicFragment.setHideMenu(hideMenu);
        videoMusicFragment = new LocalVideoMusicFragment();
        // Clearing first keeps the list at two pages if the view is created again.
        pages.clear();
        pages.add(musicFragment);
        pages.add(videoMusicFragment);
        pagerAdapter = new MusicPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        // Keeps both pages alive while the other is shown, so switching does not rebuild either
        // fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe updates both tab controls: the radio check and the button styling.
                if (i == 0) {
                    radioGroup.check(R.id.rbLocalMusic);
                    selectTab(0);
                } else if (i == 1) {
                    selectTab(1);
                    radioGroup.check(R.id.rbLocalVideo);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Only switches the visibility to the menu row when hideMenu is true; otherwise the
        // visibilities set by the layout are left unchanged.
        if (hideMenu) {
            menuScroll.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setHideMenu(boolean hide) {
        this.hideMenu = hide;
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
                             ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView2 = paramLayoutInflater.inflate(R.layout.dordavia_local_layout, paramViewGroup, false);

        initViews();
        initPager();
        return rootView2;
    }

    private class MusicPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList();

        public MusicPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            // Replaces the empty default list with the caller's list, so getCount and getItem read
            // the fragment's pages.
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

}
