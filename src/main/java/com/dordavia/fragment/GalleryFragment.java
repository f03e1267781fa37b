/*
 * Hosts a two-page swipe gallery where page 0 holds a video picker and page 1 a photo picker, and
 * relays what happens in it to outside listeners. initViews builds both child fragments and the
 * adapter, and onViewCreated then wires the selection listeners, attaches the page listener and
 * opens the starting page chosen by videoFirst, so the two must run in that order. Swipes report
 * the page through MediaCallback.onTabChanged, picks inside a page come back as onVideoSelected or
 * onPhotoSelected, and the switch buttons restyle themselves and notify ActionListener.
 * onDestroyView drops the pager, adapter, listener and child references, which showPhotos and
 * showVideos tolerate by checking mediaPager for null.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordavia.R;
import com.dordavia.model.MediaItem;

import java.util.ArrayList;

public class GalleryFragment extends com.dordavia.base.BaseFragment {
    private ViewPager mediaPager;
    private TextView videoSwitch;
    private TextView photoSwitch;
    private PhotoPagerAdapter pagerAdapter;
    private VideoFragment videoFragment;
    private PhotoFragment photoFragment;
    private PageChangeListener pageListener;
    private MediaCallback mediaCallback;
    private ActionListener actionListener;
    /**
     * Read once in onViewCreated to pick the starting page and tab style, so setVideoFirst only
     * has effect when called before the view is created.
     */
    private boolean videoFirst = true;

    /**
     * Arguments are an empty Bundle, so no state is passed in through them.
     */
    public static GalleryFragment newInstance() {
        Bundle args = new Bundle();
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Notifies actionListener first, then swaps the selected styling: the chosen button gets the
     * bg_editscreen text colour and the white pill background, and the other gets white text and
     * no background.
     */
    private void updateTabs(boolean showVideoTab) {
        if (showVideoTab) {
            if (actionListener != null) {
                actionListener.onVideoTabSelected();
            }
            videoSwitch.setTextColor(getResources().getColor(R.color.bg_editscreen));
            photoSwitch.setTextColor(getResources().getColor(R.color.white));
            videoSwitch.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            photoSwitch.setBackground(null);
        } else {
            if (actionListener != null) {
                actionListener.onPhotoTabSelected();
            }
            videoSwitch.setTextColor(getResources().getColor(R.color.white));
            photoSwitch.setTextColor(getResources().getColor(R.color.bg_editscreen));
            videoSwitch.setBackground(null);
            photoSwitch.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
        }
    }

    /**
     * The page listener is detached around the jump, so moving to page 1 from code does not report
     * onTabChanged to mediaCallback; only swipes do.
     */
    void showPhotos() {
        if (mediaPager != null) {
            mediaPager.removeOnPageChangeListener(pageListener);
            mediaPager.setCurrentItem(1, true);
            mediaPager.addOnPageChangeListener(pageListener);
        }
    }

    /**
     * Same as showPhotos but for page 0, again without firing onTabChanged.
     */
    void showVideos() {
        if (mediaPager != null) {
            mediaPager.removeOnPageChangeListener(pageListener);
            mediaPager.setCurrentItem(0, true);
            mediaPager.addOnPageChangeListener(pageListener);
        }
    }

    public void setMediaCallback(MediaCallback callback) {
        mediaCallback = callback;
    }

    void setVideoFirst(boolean flag) {
        videoFirst = flag;
    }

    public interface ActionListener {
        void onVideoTabSelected();

        void onPhotoTabSelected();

        void onChangeSizeClick();
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gallery_layout;
    }

    @Override
    public void initViews(View paramView) {
        findView(R.id.ivChangeSize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onChangeSizeClick();
                }
            }
        });
        videoSwitch = (TextView) findView(R.id.btnSwitchVideo);
        photoSwitch = (TextView) findView(R.id.btnSwitchPhoto);
        videoSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTabs(true);
            }
        });
        photoSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTabs(false);
            }
        });
        // videoFragment and photoFragment must be assigned before the adapter is built, because
        // its constructor copies these fields into its page list.
        mediaPager = (ViewPager) findView(R.id.mediaViewPager);
        videoFragment = VideoFragment.newInstance();
        photoFragment = PhotoFragment.newInstance();
        pagerAdapter = new PhotoPagerAdapter(getChildFragmentManager());
        mediaPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = "GalleryFragment";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requires that the view was created: mediaPager and pagerAdapter were set in initViews
        // and are dereferenced here without a null check.
        mediaPager.removeOnPageChangeListener(pageListener);
        pageListener = null;
        contentView = null;
        mediaPager = null;
        pagerAdapter.fragments.clear();
        pagerAdapter = null;
        videoFragment = null;
        photoFragment = null;
    }

    @Override
    public void onViewCreated(View paramView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(paramView, savedInstanceState);
        // videoFragment exists only after initViews, so this depends on initViews having run
        // before onViewCreated.
        videoFragment.setListener(new MediaListener() {
            @Override
            public void onMediaSelected(MediaItem item) {
                if (mediaCallback != null) {
                    mediaCallback.onVideoSelected(item);
                }
            }
        });
        photoFragment.setListener(new MediaListener() {
            @Override
            public void onMediaSelected(MediaItem item) {
                if (mediaCallback != null) {
                    mediaCallback.onPhotoSelected(item);
                }
            }
        });
        pageListener = new PageChangeListener();
        mediaPager.addOnPageChangeListener(pageListener);
        // Jumps without animation while the page listener is already attached; if this changes the
        // page, onPageSelected reports it to mediaCallback.
        mediaPager.setCurrentItem(videoFirst ? 0 : 1);
        updateTabs(videoFirst);
    }

    /**
     * Fixed two-page adapter: position 0 is the video fragment and position 1 the photo fragment,
     * matching the indexes used by showVideos, showPhotos and onPageSelected.
     */
    private class PhotoPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragments.add(videoFragment);
            fragments.add(photoFragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int paramInt) {
            return fragments.get(paramInt);
        }
    }

    public interface MediaCallback {
        void onTabChanged(boolean flag);

        void onPhotoSelected(MediaItem item);

        void onVideoSelected(MediaItem item);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int paramInt) {
            if (mediaCallback != null) {
                // Passes true for page 0, the video page, and false for page 1, the photo page.
                mediaCallback.onTabChanged(paramInt == 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    public interface MediaListener {
        void onMediaSelected(MediaItem item);
    }
}
