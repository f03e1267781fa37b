/*
 * Runs the controls of the camera recording screen. It looks up views under a root view, forwards
 * taps and touches to an OnTemplateListener, and shows or hides menus to match the mode index
 * mCurrentIndex and the recording flag mRecordering. The constructor starts a chain of loads:
 * SortLoader fetches categories, the pager gets one RecorderTempFragment per category, and the
 * first category's templates are queried. The first template is then parsed off the calling
 * thread, and initAETemp downloads it or loads it. Several callbacks write mCurrentAEInfo: the
 * loader, the pager fragments and the download. onClick and both touch handlers do nothing until
 * setListener has supplied a listener.
 */
package com.dordavia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvaza.Music;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.ui.ExtImageView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.recorder.api.RecorderCore;
import com.dordavia.adapter.TempSortAdapter;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.ai.AETemplateLoader;
import com.dordavia.ai.TemplateParser;
import com.dordavia.api.SdkEntry;
import com.dordavia.data.sort.SortLoader;
import com.dordavia.fragment.FilterFragmentLookup;
import com.dordavia.fragment.RecorderTempFragment;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.manager.CameraConfiguration;
import com.dordavia.manager.UIConfiguration;
import com.dordavia.model.ISortApi;
import com.dordavia.ui.CustomMenuView;
import com.dordavia.ui.ExtRadioGroup;
import com.dordavia.ui.ExtRoundRectSimpleDraweeView;
import com.dordavia.ui.ExtViewPager;
import com.dordavia.ui.RecorderProgressView;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.TimeUtils;
import com.dordavia.utils.glide.GlideImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements View.OnClickListener so that one onClick can handle, by view id, every button
 * registered with this.
 */
public class RecorderTempHandler implements View.OnClickListener {

    /**
     * Keys for setEnabled. NAME_ALL switches every toolbar button and the music row at once. Each
     * other key switches one control.
     */
    public final static int NAME_ALL = 0;
    public final static int NAME_BACK = 1;
    public final static int NAME_SWITCH_CAMERA = 2;
    public final static int NAME_DELAY = 3;
    public final static int NAME_FLASH = 4;
    public final static int NAME_FILTER = 5;
    public final static int NAME_MUSIC = 6;
    public final static int NAME_SETTING = 7;
    public final static int NAME_FULL_SCREEN = 8;
    public final static int NAME_BEAUTIFY = 9;
    public final static int NAME_TEMPLATE = 10;
    /**
     * Set to true when the delay button is tapped. Nothing in this class clears it.
     */
    public boolean isOnBtnDelay = false;
    /**
     * Receives every forwarded user action. It is null until setListener is called.
     */
    public OnTemplateListener mListener;
    /**
     * Shows the elapsed recording time. restoreMenu uses its visibility to tell whether a
     * recording is in progress.
     */
    public TextView mTvTime;
    /**
     * Speed multipliers, indexed by the checked position of the speed radio group. Index 2 is
     * normal speed 1.0. For example, index 0 gives 1/3 ≈ 0.333 and index 4 gives 3.0.
     */
    private final static double[] SPEED_DEFINE = new double[]{1.0 / 3, 1.0 / 2, 1, 2, 3};
    /**
     * Holds the flash mode read just before a camera switch, so the flash button can show it again
     * if the switch leaves flash enabled.
     */
    private boolean isRecordering = false;
    /**
     * Filled by onSortLoaded. DataPageAdapter builds one page per entry, and getPageTitle reads
     * titles from the same list by position.
     */
    private ArrayList<ISortApi> mSortList = new ArrayList<>();
    /**
     * Starts at 1, which getSpeedIndex maps to index 2. It is only ever assigned elements of
     * SPEED_DEFINE, so exact double comparison finds it.
     */
    private double mCurrentSpeed = 1;
    /**
     * Stays null until initFilter succeeds. The filter button opens this panel when it exists and
     * otherwise asks the listener.
     */
    private FilterFragmentLookup mLookup;
    private TextView mBtnDelay, mBtnFlash, mBtnSwitch, mBtnFullscreen, mBtnSetting,
            mBtnBeautify, mTvMusicName;
    private ExtImageView mBtnRecorder2;
    private ExtRoundRectSimpleDraweeView mBtnTemp;
    private RecorderProgressView mBtnRecorder;
    private RelativeLayout mRlTitleMenu, mRlMenu;
    private LinearLayout mBottomFilter, mBottomTemp, mLlTopMore;
    private LinearLayout mLlSpeed;
    private ImageView mBtnClose, mBtnFilter;
    private CustomMenuView mCmvSelect;
    /**
     * Compared with 2 in tempUI, initAETemp, restoreMenu, pause and isTemplateRecord to decide
     * whether the template controls and template loading apply.
     */
    private int mCurrentIndex = 0;//0 视频  1拍照 2模板
    /**
     * True from recorderStart until resetUI. While it is set, choosing a template does not change
     * the total time on the progress view, and hideMenu shows the delete and confirm buttons.
     */
    private boolean mRecordering = false;
    /**
     * When true, initAETemp swaps in mAETemplateInfo in template mode, and sameStyle switches the
     * screen to index 2.
     */
    private boolean isSameStyle = false;
    private AETemplateInfo mAETemplateInfo;
    private RecyclerView mRvSort;
    private TempSortAdapter mSortAdapter;
    private ExtViewPager mViewPager;
    private SortLoader mSortModel;
    private DataPageAdapter mPageAdapter;
    private FragmentManager mFragmentManager;
    private View mRoot;
    private AbstractRecordActivity mRecordActivity;
    private SeekBar mSbFilter;
    private String mTypeUrl;
    private String mDataUrl;
    /**
     * The template currently in use. It is written by onDataLoaded, by the background parse in
     * loadInitAETemplate, by the pager fragments' selection and by download completion. getMusic
     * reads it.
     */
    private AETemplateInfo mCurrentAEInfo;
    /**
     * Kept while a template download is running and set back to null in its Finished callback.
     */
    private DownLoadUtils mDownLoadUtils;
    private AudioManager mAudioManager;
    private ImageView mIvVoice;
    /**
     * Toggled by the voice button and applied by setMusicStreamMute. onDestroy resets it to false.
     */
    private boolean mMute = false;

    public RecorderTempHandler(View view, AbstractRecordActivity recordActivity, FragmentManager fragmentManager, boolean isSameStyle) {
        mRoot = view;
        mRecordActivity = recordActivity;
        mFragmentManager = fragmentManager;
        this.isSameStyle = isSameStyle;
        //获取配置信息
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        mTypeUrl = uiConfiguration.mResTypeUrl;
        mDataUrl = uiConfiguration.filterUrl;

        // initView must run first: loadSort uses mRvSort and mViewPager, and setEnabled and
        // setMenu below use views that initView looks up.
        initView();
        loadSort();
        initFilter();

        //获取配置信息
        CameraConfiguration cameraConfig = SdkEntry.getSdkService().getCameraConfig();
        // Shows or hides the music row according to the camera configuration.
        setEnabled(NAME_MUSIC, cameraConfig.enablePlayMusic);

        // Menu entries in order: video, photo, then album only when enableAlbum is set. Without
        // album the menu has two entries, indexes 0 and 1.
        ArrayList<String> strings = new ArrayList<>();
        strings.add(mRecordActivity.getString(R.string.select_camera_video));
        strings.add(mRecordActivity.getString(R.string.select_camera_photo));
        if (cameraConfig.enableAlbum) {
            strings.add(mRecordActivity.getString(R.string.album));
        }
        mCmvSelect.setMenu(strings, mCurrentIndex);
    }

    /**
     * Searches under mRoot on every call with no caching. Callers cast the result to the view type
     * they expect.
     */
    private View byId(int id) {
        return mRoot.findViewById(id);
    }

    /**
     * Linear search for the position of mCurrentSpeed in SPEED_DEFINE. It falls back to 2, normal
     * speed, if no entry matches. For example, 0.5 gives 1 and 1 gives 2.
     */
    private int getSpeedIndex() {
        int index = 2;
        for (int i = 0; i < SPEED_DEFINE.length; i++) {
            if (mCurrentSpeed == SPEED_DEFINE[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Does nothing once mLookup exists or when checkNetworkInfo reports 0. Both URLs must be
     * non-empty before the filter fragment is created and placed into the fragment_filter
     * container. The loading dialog is dismissed whenever the network check passes, even if the
     * URLs are empty.
     */
    private void initFilter() {
        if (mLookup == null && CoreUtils.checkNetworkInfo(mRecordActivity) != 0) {
            UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            String typeUrl = uiConfiguration.mResTypeUrl;
            String dataUrl = uiConfiguration.filterUrl;
            if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
                //初始化fragment
                mLookup = FilterFragmentLookup.newInstance(dataUrl, false);
                mLookup.prepare();
                mLookup.setUrl(typeUrl, dataUrl);


                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_filter, mLookup);
                transaction.commit();
            }
            DialogHelper.dismissLoadingDialog();
        }
    }

    /**
     * Parses the template stored at local. The parse supplies the content, so name, icon, url and
     * update time are copied over from the listing entry, and local is recorded as its path.
     * Returns null on a JSON or IO error or when the parser returns null.
     */
    private AETemplateInfo initNextAETemplate(String local, AETemplateInfo aeTemplateInfo) {
        try {
            AETemplateInfo next = TemplateParser.parse(local);
            if (next != null) {
                next.setName(aeTemplateInfo.getName());
                next.setIconPath(aeTemplateInfo.getIconPath());
                next.setLocalPath(local);
                next.setUrl(aeTemplateInfo.getUrl());
                next.setUpdateTime(aeTemplateInfo.getUpdateTime());
                return next;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets up the speed radio group. The checked position indexes SPEED_DEFINE directly, so it
     * must stay within 0..4, and the chosen multiplier is passed straight to the activity.
     */
    private void initSpeed() {
        ExtRadioGroup recorderSpeed = (ExtRadioGroup) byId(R.id.mixRecorderSpeed);
        recorderSpeed.setCheckedColor(ContextCompat.getColor(mRecordActivity, R.color.colorAccent));
        recorderSpeed.setIListener(new ExtRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int checkedIndex) {
                Drawable drawable = ContextCompat.getDrawable(mRecordActivity, checkedIndex == 2 ? R.drawable.btn_camera_speed_off : R.drawable.btn_camera_speed_on);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mCurrentSpeed = SPEED_DEFINE[checkedIndex];
                mRecordActivity.setRecordSpeed(mCurrentSpeed);
            }
        });
        // Starts the group on the position of the current speed, so rebuilding the group keeps the
        // earlier choice.
        recorderSpeed.setData(getSpeedIndex(), mRecordActivity.getResources().getStringArray(R.array.record_speed));
    }

    /**
     * Binds every control. Buttons that need shared handling go to onClick through this, and the
     * others get their own anonymous listeners.
     */
    private void initView() {
        mTvTime = (TextView) byId(R.id.tvTimer);
        mRlTitleMenu = (RelativeLayout) byId(R.id.mix_titilebar_layout);
        mBtnClose = (ImageView) byId(R.id.btnBack);
        mLlTopMore = (LinearLayout) byId(R.id.llMenuMore);
        mBtnSetting = (TextView) byId(R.id.btnRecorderSetting);
        mBtnDelay = (TextView) byId(R.id.btnRecorderDelay);
        mBtnFlash = (TextView) byId(R.id.btnRecorderFlash);
        mBtnSwitch = (TextView) byId(R.id.btnRecorderSwitchCamera);
        mBtnFullscreen = (TextView) byId(R.id.btnRecorderFullscreen);
        mBtnBeautify = (TextView) byId(R.id.btnRecorderBeauty);
        mBtnRecorder2 = (ExtImageView) byId(R.id.btnFilterRecorder);
        mBtnRecorder = (RecorderProgressView) byId(R.id.btnRecorder);
        mBottomFilter = (LinearLayout) byId(R.id.menu_left_1);
        mBtnFilter = (ImageView) byId(R.id.ivRecorderFilter);
        mBottomTemp = (LinearLayout) byId(R.id.menu_right_1);
        mBtnTemp = (ExtRoundRectSimpleDraweeView) byId(R.id.ivRecorderTemplet);
        mTvMusicName = (TextView) byId(R.id.tv_music_name);
        mRlMenu = (RelativeLayout) byId(R.id.rl_temp_menu);
        mRvSort = (RecyclerView) byId(R.id.rv_sort);
        mViewPager = (ExtViewPager) byId(R.id.view_pager_temp);
        mLlSpeed = (LinearLayout) byId(R.id.ll_speed);
        mBtnClose.setOnClickListener(this);
        byId(R.id.btnRecorderMenuMore).setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mBtnDelay.setOnClickListener(this);

        mBtnFlash.setOnClickListener(this);
        mTvMusicName.setOnClickListener(this);
        mBtnSwitch.setOnClickListener(this);
        mBtnFullscreen.setOnClickListener(this);
        mBtnFilter.setOnClickListener(this);
        mBtnBeautify.setOnClickListener(this);
        byId(R.id.aeTempletMenu).setOnClickListener(this);
        // Tells the listener to drop the music, then clears the label.
        byId(R.id.btn_music_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeleteMusic();
                setMusicName("");
            }
        });
        byId(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSure();
            }
        });
        // onDelete returns the duration that remains after removing a segment. Zero or less means
        // nothing remains, so the whole UI is reset. Otherwise the progress view rolls back to
        // that point. RecorderCore receives the new duration in both cases.
        byId(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration = mListener.onDelete();
                if (duration <= 0) {
                    resetUI();
                } else {
                    mBtnRecorder.rollbackTo(TimeUtils.toSeconds(duration));
                }
                RecorderCore.setRecordTime(duration);
            }
        });
        // Forwards every touch event of the main record button to the listener. Returning true
        // from the first event keeps the rest of the gesture, such as moves and the release,
        // coming here. The settings button is disabled as soon as any touch arrives.
        mBtnRecorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListener != null) {
                    mBtnSetting.setEnabled(false);
                    mListener.onRecorder(event);
                    return true;
                }
                return false;
            }
        });
        // The record button shown inside the filter and template panel. Each forwarded event also
        // closes the panel and switches to the recording layout.
        mBtnRecorder2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListener != null) {
                    mListener.onRecorder(event);
                    hideMenu();
                    recorderIngUI();
                    return true;
                }
                return false;
            }
        });
        // Tapping the overlay around the panel closes it.
        mRlMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        // A click listener, even an empty one, makes the panel clickable, so taps on it are
        // consumed there instead of reaching the views beneath it.
        byId(R.id.ll_temp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        byId(R.id.btnTempClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        initSpeed();
        mCmvSelect = (CustomMenuView) byId(R.id.cmv_rec_photo);
        mCmvSelect.setListener(new CustomMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int index) {
                onRectOrPhoto(index);
            }
        });


        // The audio manager is kept for mute toggling until onDestroy sets it to null.
        mAudioManager = (AudioManager) mRecordActivity
                .getSystemService(Context.AUDIO_SERVICE);
        mIvVoice = (ImageView) byId(R.id.btnVoiceSwitch);

        // Each tap inverts mMute, and setMusicStreamMute applies it together with the matching
        // icon.
        mIvVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMute = !mMute;
                setMusicStreamMute();
            }
        });


        byId(R.id.btnFilterClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        // Makes the filter panel consume taps on itself, in the same way as the ll_temp panel.
        byId(R.id.ll_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mSbFilter = (SeekBar) byId(R.id.sb_filter);
        mSbFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only changes made by the user are sent to the renderer, so setting the progress
                // from code has no effect here. The value is progress divided by max, for example
                // 50 of 100 gives 0.5.
                if (fromUser) {
                    float value = progress * 1f / mSbFilter.getMax();
                    RecorderCore.setFilterValue(value);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Shows the categories in the tab list with the first one checked, builds a page per category
     * and keeps the tab selection in step with swipes.
     */
    private void initViewPager() {
        mSortAdapter.setList(mSortList, 0);
        mPageAdapter = new DataPageAdapter(mFragmentManager);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSortAdapter.setChecked(position);
                mRvSort.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps every category page alive off screen, so no fragment and its selection listener is
        // recreated while paging.
        mViewPager.setOffscreenPageLimit(mPageAdapter.getCount());
    }

    private void loadInitAETemplate() {
        // Reads the field once on the calling thread so the copied fields come from the same
        // entry that was parsed, even if a selection changes mCurrentAEInfo meanwhile.
        final AETemplateInfo aeTemplateInfo = mCurrentAEInfo;
        // onBackground parses and stores its result in mNext, and onEnd reads it. The field
        // carries the parsed template from one callback to the other.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private AETemplateInfo mNext;

            @Override
            public void onBackground() {
                String local = RecorderTempFragment.getTemplatePath(aeTemplateInfo);
                AETemplateInfo next = null;
                try {
                    next = TemplateParser.parse(local);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (next != null) {
                    next.setName(aeTemplateInfo.getName());
                    next.setIconPath(aeTemplateInfo.getIconPath());
                    next.setLocalPath(local);
                    next.setUrl(aeTemplateInfo.getUrl());
                    next.setUpdateTime(aeTemplateInfo.getUpdateTime());
                    mNext = next;
                }
            }

            @Override
            public void onEnd() {
                // The parsed copy replaces mCurrentAEInfo only if the current template is still
                // the entry that was parsed. If the user picked another template meanwhile, the
                // result is dropped. initAETemp still runs in every case.
                if (mNext != null && mCurrentAEInfo == aeTemplateInfo) {
                    mCurrentAEInfo = mNext;
                }
                initAETemp();
            }
        });


    }

    /**
     * Builds the horizontal category list, where tapping an item moves the pager to that page. It
     * then starts the SortLoader chain, in which onSortLoaded leads to onDataLoaded.
     */
    private void loadSort() {
        mSortAdapter = new TempSortAdapter();
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(mRecordActivity, WrapContentLinearLayoutManager.HORIZONTAL, false));
        mRvSort.setAdapter(mSortAdapter);
        mSortAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                mViewPager.setCurrentItem(position);
            }
        });
        mSortModel = new SortLoader(new SortLoader.LoadCallback() {
            @Override
            public void onLoaded(List list) {
            }

            @Override
            public void onSortLoaded(ArrayList<ISortApi> datas) {
                // A null or empty result leaves the current pager untouched. Otherwise the list is
                // replaced, the pager is rebuilt and the templates of the first category are
                // requested.
                if (datas != null && datas.size() > 0) {
                    mSortList.clear();
                    mSortList.addAll(datas);
                    initViewPager();
                    ISortApi entity = datas.get(0);
                    mSortModel.queryData(entity.getId());
                }
            }

            @Override
            public void onDataLoaded(List list, String typeUrl) {
                // The first item becomes the current template and is cast to AETemplateInfo. It is
                // then parsed in the background through loadInitAETemplate.
                if (list != null && list.size() > 0) {
                    mCurrentAEInfo = (AETemplateInfo) list.get(0);
                    loadInitAETemplate();
                }
            }

            @Override
            public void onFailed() {

            }
        }, mTypeUrl, mDataUrl, "recorderAE");
        mSortModel.querySort();
    }

    /**
     * Ignored when no listener is set or the index is already selected. Any loaded template is
     * released first, and the record button status is set to the index. For index 0 and 1 the
     * listener gets index + 1, so video gives 1 and photo gives 2. Every branch hides the template
     * bar and the speed row and unmutes RecorderCore.
     */
    private void onRectOrPhoto(int index) {
        if (mListener != null && mCurrentIndex != index) {
            mCurrentIndex = index;
            AETemplateLoader.loadTemplate(null, null);
            mBtnRecorder.setStatue(index);
            if (index == 0) {//拍摄视频
                mBottomTemp.setVisibility(View.GONE);
                mListener.onRecOrPhoto(1);
                mLlSpeed.setVisibility(View.GONE);
                // Passes 0 as the maximum recording time when returning to video mode, replacing
                // any limit taken from a template.
                mRecordActivity.setRecordVideoMaxTime(0);
                RecorderCore.setMute(false);
            } else if (index == 1) {//拍摄照片
                mBottomTemp.setVisibility(View.GONE);
                mListener.onRecOrPhoto(2);
                mLlSpeed.setVisibility(View.GONE);
                RecorderCore.setMute(false);
            } else if (index == 2) {//模板拍摄
                mBottomTemp.setVisibility(View.GONE);
                mLlSpeed.setVisibility(View.GONE);
                mListener.onAlbum();
                RecorderCore.setMute(false);
            } else if (index == 3) {//从相册选择
                mBottomTemp.setVisibility(View.GONE);
                mLlSpeed.setVisibility(View.GONE);
                mListener.onAlbum();
                RecorderCore.setMute(false);
            }
        }
    }

    /**
     * The layout while recording: toolbar, filter, template bar, mode menu, delete, confirm and
     * speed row are hidden, and only the timer is shown.
     */
    private void recorderIngUI() {
        mRlTitleMenu.setVisibility(View.GONE);
        mBottomFilter.setVisibility(View.GONE);
        mBottomTemp.setVisibility(View.GONE);
        mCmvSelect.setVisibility(View.INVISIBLE);
        mTvTime.setVisibility(View.VISIBLE);
        byId(R.id.btnDelete).setVisibility(View.GONE);
        byId(R.id.btnSure).setVisibility(View.GONE);
        mLlSpeed.setVisibility(View.GONE);
        mBtnRecorder.setPause(true);
    }

    /**
     * Restores the controls after a pause. tempUI runs before mBottomTemp is hidden, so in
     * template mode only the speed row comes back. The flash stays disabled when RecorderCore
     * reports the front camera.
     */
    private void recorderPauseUI() {
        mRlTitleMenu.setVisibility(View.VISIBLE);
        mBottomFilter.setVisibility(View.VISIBLE);
        byId(R.id.btnDelete).setVisibility(View.VISIBLE);
        byId(R.id.btnSure).setVisibility(View.VISIBLE);
        tempUI();
        setEnabled(NAME_ALL, true);
        if (RecorderCore.isFaceFront()) {
            setEnabled(NAME_FLASH, false);
        }
        mBottomTemp.setVisibility(View.GONE);
        mBtnRecorder.setPause(false);
    }

    /**
     * Hides the screen controls behind the bottom panel and slides the panel in. The panel's
     * record button is shown only when the animation ends, and onBack relies on that.
     */
    private void showMenu() {


        mRlTitleMenu.setVisibility(View.INVISIBLE);
        mBottomFilter.setVisibility(View.INVISIBLE);
        mBottomTemp.setVisibility(View.INVISIBLE);
        mCmvSelect.setVisibility(View.INVISIBLE);
        byId(R.id.rrltvTimer).setVisibility(View.INVISIBLE);
        mBtnRecorder.setVisibility(View.GONE);
        mLlSpeed.setVisibility(View.GONE);
        mRlMenu.setVisibility(View.VISIBLE);
        byId(R.id.btnDelete).setVisibility(View.GONE);
        byId(R.id.btnSure).setVisibility(View.GONE);
        Animation slideIn = AnimationUtils.loadAnimation(mRecordActivity,
                R.anim.slide_in_from_bottom);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mBtnRecorder2.setVisibility(View.VISIBLE);
            }
        });
        mRlMenu.startAnimation(slideIn);
    }

    /**
     * In template mode, shows the speed row and the template bar. In other modes, hides both.
     */
    private void tempUI() {
        if (mCurrentIndex == 2) {
            mLlSpeed.setVisibility(View.VISIBLE);
            mBottomTemp.setVisibility(View.VISIBLE);
        } else {
            mLlSpeed.setVisibility(View.GONE);
            mBottomTemp.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the same progress ratio that the seek bar sends to RecorderCore, in the range 0 to 1.
     */
    public float getFilterValue() {
        return mSbFilter.getProgress() * 1f / mSbFilter.getMax();
    }

    /**
     * Returns null when no template has been chosen yet.
     */
    public Music getMusic() {
        if (mCurrentAEInfo != null) {
            return mCurrentAEInfo.getMusic();
        }
        return null;
    }

    /**
     * Closes the bottom panel. tempUI runs first, and when recording the template bar is hidden
     * again, so the mode menu gives way to delete and confirm. Both panels are closed and the main
     * record button is shown again.
     */
    public void hideMenu() {
        mRlTitleMenu.setVisibility(View.VISIBLE);
        mBottomFilter.setVisibility(View.VISIBLE);
        tempUI();
        if (mRecordering) {
            mCmvSelect.setVisibility(View.INVISIBLE);
            byId(R.id.btnDelete).setVisibility(View.VISIBLE);
            byId(R.id.btnSure).setVisibility(View.VISIBLE);
            mBottomTemp.setVisibility(View.GONE);
        } else {
            mCmvSelect.setVisibility(View.VISIBLE);
        }
        byId(R.id.rrltvTimer).setVisibility(View.VISIBLE);
        mRlMenu.setVisibility(View.GONE);
        byId(R.id.ll_temp).setVisibility(View.GONE);
        byId(R.id.ll_filter).setVisibility(View.GONE);
        mBtnRecorder.setVisibility(View.VISIBLE);
        mBtnRecorder2.setVisibility(View.GONE);
    }

    /**
     * Works only in template mode with a current template. When the template has no local path, it
     * is downloaded while a network connection exists. Finished parses the file and calls this
     * method again, and on that second pass the local path is set, so the template is loaded. When
     * the path is already set, loading fills in total time, maximum time and icon.
     */
    public void initAETemp() {
        if (mCurrentAEInfo != null) {
            if (mCurrentIndex == 2) {
                // In same-style mode the template set through setAETemplateInfo replaces whatever
                // the list chose.
                if (isSameStyle && mAETemplateInfo != null) {
                    mCurrentAEInfo = mAETemplateInfo;
                }
                if (TextUtils.isEmpty(mCurrentAEInfo.getLocalPath())) {
                    if (CoreUtils.checkNetworkInfo(mRecordActivity) != 0) {
                        String local = RecorderTempFragment.getTemplatePath(mCurrentAEInfo);
                        mDownLoadUtils = new DownLoadUtils(mRecordActivity,
                                mCurrentAEInfo.getUrl().hashCode(), mCurrentAEInfo.getUrl(), local);
                        mDownLoadUtils.setInterval(1);
                        mDownLoadUtils.setItemTime(100);
                        mDownLoadUtils.DownFile(new IDownListener() {
                            @Override
                            public void Finished(long taskId, String filePath) {
                                mDownLoadUtils = null;
                                // The file checked is at the path computed again from
                                // mCurrentAEInfo. A null parse result leaves mCurrentAEInfo null,
                                // and then the call to initAETemp that follows does nothing.
                                File file = new File(RecorderTempFragment.getTemplatePath(mCurrentAEInfo));
                                if (file.exists()) {
                                    mCurrentAEInfo = initNextAETemplate(file.getAbsolutePath(), mCurrentAEInfo);
                                    initAETemp();
                                }
                            }

                            @Override
                            public void Canceled(long taskId) {
                            }

                            @Override
                            public void onProgress(long taskId, int nProgress) {

                            }

                            @Override
                            public void onFailed(long taskId, int error) {

                            }
                        });

                    }
                } else {
                    AETemplateLoader.loadTemplate(mCurrentAEInfo, new AETemplateLoader.LoadListener() {
                        @Override
                        public void onLoaded(AETemplateInfo info) {
                            // While recording, the progress view keeps its total time so that
                            // segments already recorded still line up. The activity's maximum time
                            // is still updated.
                            if (!mRecordering) {
                                mBtnRecorder.setTotalTime(TimeUtils.toSeconds(info.getDuration()));
                            }
                            mRecordActivity.setRecordVideoMaxTime(info.getDuration());
                            GlideImageLoader.display(mBtnTemp, info.getIconPath());
                        }

                        @Override
                        public void onFailed(String error) {
                            DialogHelper.showToast(mRecordActivity, 0, R.string.ae_template_error, 0);
                        }
                    });
                }
            }
        }
    }

    public boolean isTemplateRecord() {
        return mCurrentIndex == 2;
    }

    /**
     * Returns true, consuming back, only while the panel's record button is visible, which means a
     * panel is open. In that case the panel is closed.
     */
    public boolean onBack() {
        if (mBtnRecorder2.getVisibility() == View.VISIBLE) {
            hideMenu();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // All handling below needs the listener, so taps before setListener are dropped.
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnBack) {
            mListener.onBack();

        } else if (id == R.id.btnRecorderMenuMore) {
            if (mLlTopMore.getVisibility() == View.GONE) {
                mLlTopMore.setVisibility(View.VISIBLE);
            } else {
                mLlTopMore.setVisibility(View.GONE);
            }

        } else if (id == R.id.btnRecorderSetting) {
            mListener.onSetting();

        } else if (id == R.id.btnRecorderDelay) {
            // Locks every control and hides the chrome while the delay runs. restoreMenu enables
            // them again.
            isOnBtnDelay = true;
            mListener.onDelay();
            setEnabled(NAME_ALL, false);
            mRlTitleMenu.setVisibility(View.GONE);
            mBottomFilter.setVisibility(View.GONE);
            mBottomTemp.setVisibility(View.GONE);
            mCmvSelect.setVisibility(View.INVISIBLE);
            mLlSpeed.setVisibility(View.GONE);
            mBtnRecorder.setEnabled(false);
        } else if (id == R.id.btnRecorderFlash) {
            // Inverts the current flash mode and mirrors the new value on the button's selected
            // state.
            boolean flashMode = RecorderCore.getFlashMode();
            RecorderCore.setFlashMode(!flashMode);
            mBtnFlash.setSelected(!flashMode);

        } else if (id == R.id.tv_music_name) {
            mListener.onMusic();
        } else if (id == R.id.btnRecorderSwitchCamera) {
            // When onSwitchCamera returns true, the flash button shows the earlier flash state
            // again and stays enabled. When it returns false, the button is unselected and
            // disabled.
            isRecordering = RecorderCore.getFlashMode();
            boolean faceCamera = mListener.onSwitchCamera();
            if (faceCamera) {
                mBtnFlash.setSelected(isRecordering);
            } else {
                mBtnFlash.setSelected(false);
            }
            setEnabled(NAME_FLASH, faceCamera);

        } else if (id == R.id.btnRecorderFullscreen) {
            mListener.onFullScreen();
        } else if (id == R.id.ivRecorderFilter) {
            // Without a network only a toast is shown. Otherwise the panel opens, showing the
            // filter fragment when it exists and leaving the rest to the listener.
            if (CoreUtils.checkNetworkInfo(mBtnFilter.getContext()) == 0) {
                TimeUtils.showToast(mBtnFilter.getContext(), R.string.please_check_network);
            } else {
                showMenu();
                if (mLookup != null) {
                    byId(R.id.ll_filter).setVisibility(View.VISIBLE);
                } else {
                    mListener.onFilter();
                }
                // In photo mode, index 1, the panel's record button shows the photo icon. In other
                // modes it shows the recording icon.
                if (mCurrentIndex == 1) {
                    Drawable drawable = mRoot.getResources().getDrawable(R.drawable.btn_photo_n);
                    mBtnRecorder2.setImageDrawable(drawable);
                } else {
                    Drawable drawable = mRoot.getResources().getDrawable(R.drawable.recorder_recorder);
                    mBtnRecorder2.setImageDrawable(drawable);
                }
            }
        } else if (id == R.id.btnRecorderBeauty) {
            mBtnBeautify.setSelected(mListener.onBeautify());
        } else if (id == R.id.aeTempletMenu) {
            // Without a network a toast is shown, but the template panel still opens.
            if (CoreUtils.checkNetworkInfo(mBtnBeautify.getContext()) == 0) {
                TimeUtils.showToast(mBtnBeautify.getContext(), R.string.please_check_network);
            }
            byId(R.id.ll_temp).setVisibility(View.VISIBLE);
            showMenu();
        } else if (id == R.id.tv_music_name) {
            mListener.onMusic();
        }
    }

    /**
     * Releases template resources and unmutes the music stream before dropping the audio manager.
     * setMusicStreamMute uses mAudioManager, so it must not be called after this.
     */
    public void onDestroy() {
        AETemplateLoader.clearResources();
        mMute = false;
        setMusicStreamMute();
        mAudioManager = null;
    }

    /**
     * Releases the loaded template when paused. On resume it loads the template again, but only in
     * template mode.
     */
    public void pause(boolean isPause) {
        if (isPause) {
            AETemplateLoader.loadTemplate(null, null);
        } else {
            if (mCurrentIndex == 2) {
                initAETemp();
            }
        }
    }

    public void recorderPause() {
        // Marks the segment boundary on the progress view before the paused layout is shown.
        mBtnRecorder.markBreakPoint();
        recorderPauseUI();
    }

    public void recorderStart() {
        recorderIngUI();
        mBtnRecorder.setEnabled(true);
        // Sets the flag that hideMenu and template selection check to tell that a recording is in
        // progress.
        mRecordering = true;
    }

    public void resetUI() {
        mRecordering = false;
        mRlTitleMenu.setVisibility(View.VISIBLE);
        mBottomFilter.setVisibility(View.VISIBLE);
        mCmvSelect.setVisibility(View.VISIBLE);
        mTvTime.setVisibility(View.GONE);
        byId(R.id.btnDelete).setVisibility(View.GONE);
        byId(R.id.btnSure).setVisibility(View.GONE);
        // Passes -1 as the progress to clear the progress view, then enables every control and
        // leaves recording state.
        mBtnRecorder.setProgress(-1);
        mBtnRecorder.setPause(false);
        setEnabled(NAME_ALL, true);
        tempUI();
    }

    /**
     * Enables the controls again after the delay. Timer visibility decides whether to show the
     * mode menu or the delete button. In template mode the template is loaded again.
     */
    public void restoreMenu() {
        setEnabled(NAME_ALL, true);
        if (RecorderCore.isFaceFront()) {
            setEnabled(NAME_FLASH, false);
        }
        mRlTitleMenu.setVisibility(View.VISIBLE);
        mBottomFilter.setVisibility(View.VISIBLE);
        if (mTvTime.getVisibility() == View.VISIBLE) {
            mCmvSelect.setVisibility(View.INVISIBLE);
            byId(R.id.btnDelete).setVisibility(View.VISIBLE);
        } else {
            mCmvSelect.setVisibility(View.VISIBLE);
            byId(R.id.btnDelete).setVisibility(View.GONE);
        }
        if (mCurrentIndex == 2) {
            mLlSpeed.setVisibility(View.VISIBLE);
            if (mTvTime.getVisibility() == View.VISIBLE) {
                mBottomTemp.setVisibility(View.GONE);
            } else {
                mBottomTemp.setVisibility(View.VISIBLE);
            }
            initAETemp();
        } else {
            mLlSpeed.setVisibility(View.GONE);
            mBottomTemp.setVisibility(View.GONE);
        }
        mBtnRecorder.setEnabled(true);
    }

    /**
     * Selects the template entry in the menu and applies it. Like any mode change, it is ignored
     * when no listener is set.
     */
    public void sameStyle() {
        if (isSameStyle) {
            mCmvSelect.setIndex(2);
            onRectOrPhoto(2);
        }
    }

    public void selectBeauty(boolean beauty) {
        mBtnBeautify.setSelected(beauty);
    }

    public void setAETemplateInfo(AETemplateInfo aeTemplateInfo) {
        mAETemplateInfo = aeTemplateInfo;
    }

    /**
     * NAME_ALL also sets the music row: it shows only when enabling and when the configuration
     * allows music. NAME_MUSIC changes only that row's visibility. Unknown keys are ignored.
     */
    public void setEnabled(int name, boolean isEnable) {
        switch (name) {
            case NAME_ALL:
                mBtnClose.setEnabled(isEnable);
                mBtnSwitch.setEnabled(isEnable);
                mBtnDelay.setEnabled(isEnable);
                mBtnFlash.setEnabled(isEnable);
                mBtnFilter.setEnabled(isEnable);
                mBtnSetting.setEnabled(isEnable);
                mBtnFullscreen.setEnabled(isEnable);
                mBtnTemp.setEnabled(isEnable);
                mBtnBeautify.setEnabled(isEnable);
                CameraConfiguration cameraConfig = SdkEntry.getSdkService().getCameraConfig();
                if (cameraConfig.enablePlayMusic) {
                    byId(R.id.ll_music).setVisibility(isEnable ? View.VISIBLE : View.GONE);
                } else {
                    byId(R.id.ll_music).setVisibility(View.GONE);
                }
                break;
            case NAME_MUSIC:
                byId(R.id.ll_music).setVisibility(isEnable ? View.VISIBLE : View.GONE);
                break;
            case NAME_TEMPLATE:
                mBtnTemp.setEnabled(isEnable);
                break;
            case NAME_BEAUTIFY:
                mBtnBeautify.setEnabled(isEnable);
                break;
            case NAME_FULL_SCREEN:
                mBtnFullscreen.setEnabled(isEnable);
                break;
            case NAME_SETTING:
                mBtnSetting.setEnabled(isEnable);
                break;
            case NAME_FILTER:
                mBtnFilter.setEnabled(isEnable);
                break;
            case NAME_FLASH:
                mBtnFlash.setEnabled(isEnable);
                break;
            case NAME_DELAY:
                mBtnDelay.setEnabled(isEnable);
                break;
            case NAME_SWITCH_CAMERA:
                mBtnSwitch.setEnabled(isEnable);
                break;
            case NAME_BACK:
                mBtnClose.setEnabled(isEnable);
                break;
            default:
                break;

        }

    }

    public void setFilterEnabled(boolean enabled) {
        mSbFilter.setEnabled(enabled);
    }

    public void setListener(OnTemplateListener listener) {
        mListener = listener;
    }

    public void setMusicName(String name) {
        mTvMusicName.setText(name);
    }

    /**
     * Applies mMute to the music stream through AudioManager.setStreamMute and shows the matching
     * icon. It is synchronized on this handler.
     */
    public synchronized void setMusicStreamMute() {
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mMute);
        if (mMute) {
            mIvVoice.setImageResource(R.drawable.recorder_voice_no);
        } else {
            mIvVoice.setImageResource(R.drawable.recorder_voice);
        }
    }

    /**
     * Converts the duration with TimeUtils.toSeconds and sets it as the progress of the record
     * button. setScreenDuration below sets the timer text instead.
     */
    public void setSceenDuration(int duration) {
        mBtnRecorder.setProgress(TimeUtils.toSeconds(duration));
    }

    public void setScreenDuration(String time) {
        mTvTime.setText(time);
    }

    /**
     * Creates every category page in the constructor from mSortList, so pages and titles share the
     * same positions.
     */
    public class DataPageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();

        public DataPageAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < mSortList.size(); i++) {
                RecorderTempFragment fragment = RecorderTempFragment.newInstance(mDataUrl, mSortList.get(i).getId());
                fragment.setSelectListener(new RecorderTempFragment.TemplateSelectListener() {
                    @Override
                    public void onTemplateSelected(AETemplateInfo info) {
                        // A template chosen in any page becomes the current one and updates the
                        // maximum time and the icon. The total on the progress view changes only
                        // while not recording.
                        mCurrentAEInfo = info;
                        if (!mRecordering) {
                            mBtnRecorder.setTotalTime(TimeUtils.toSeconds(info.getDuration()));
                        }
                        mRecordActivity.setRecordVideoMaxTime(info.getDuration());
                        GlideImageLoader.display(mBtnTemp, info.getIconPath());
                    }
                });
                fragments.add(fragment);
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mSortList.get(position).getName();
        }
    }

    /**
     * Actions sent to the host. onRecOrPhoto receives 1 for video and 2 for photo. onDelete
     * returns the remaining duration. onSwitchCamera's result decides whether flash stays enabled.
     * onBeautify's result becomes the beautify button's selected state.
     */
    public interface OnTemplateListener {

        boolean onBeautify();

        void onMusic();

        void onRecorder(MotionEvent motionEvent);

        void onRecOrPhoto(int index);

        void onFilter();

        void onSetting();

        boolean onSwitchCamera();

        void onDelay();

        void onAlbum();

        void onFullScreen();

        void onBack();

        void onSure();

        int onDelete();

        void onDeleteMusic();
    }
}
