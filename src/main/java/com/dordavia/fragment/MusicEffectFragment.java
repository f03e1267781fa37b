/*
 * Lets the user pick a sound effect for music from a horizontal list, or open a pitch panel
 * through the first, custom entry and set the pitch with a slider. Changes go to the given
 * MediaObject when one is set; otherwise they go to the main music through the editor and player
 * hosts taken from the attached context. Slider moves are applied live through a debounced
 * runnable on the main thread. Confirm commits the value into savedPitch, while back restores
 * savedPitch. Leaving the effect list asks for confirmation and reselects the effect that was
 * active when the view was built.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.dordavia.PlayerHost;
import com.dordavia.R;
import com.dordavia.adapter.BaseRVAdapter;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.FilterItem2;
import com.dordavia.ui.ExtListItemStyle;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.EditorHost;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName MusicEffectFragment
 */
public class MusicEffectFragment extends BaseFragment {
    /**
     * Each host is taken from the context in onAttach only when the context implements that
     * interface; effectListener is null-checked before every use.
     */
    private EffectListener effectListener;
    private EditorHost editorHost;
    private PlayerHost playerHost;

    // 音乐滤镜
    private MediaObject mMediaObject;
    private RecyclerView recyclerViewFilter;
    // 上次选中的音效
    private int defaultSoundEffect = 0;
    // 上次保存的滤镜
    private float savedPitch = 0;

    /**
     * Bound to the main looper so the pitch runnable runs on the UI thread; onDestroyView drops
     * any pending post.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 音高
     */
    private float lastPitch = Float.NaN;
    /**
     * Applies lastPitch as the custom filter to the media object, if set, and also to the player's
     * editor, so the change is heard before it is confirmed. It is posted 200 ms after each drag
     * step and again at once when the drag ends.
     */
    private Runnable rPitch = new Runnable() {
        @Override
        public void run() {
            if (mMediaObject != null) {
                mMediaObject.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, lastPitch);
            }
            playerHost.getVideoEditor().setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, lastPitch);
        }
    };
    private View viewPitch;
    private View viewEffect;
    private SeekBar pitchSeekBar;
    private TextView tvBottomTitle;
    private EffectAdapter effectAdapter;

    /**
     * The default factory passes false, so the bottom menu is not hidden.
     */
    public static MusicEffectFragment newInstance() {
        boolean isGone = false;
        return newInstance(isGone);
    }

    /**
     * Stores the flag in the fragment arguments under param_gone_bottom_menu.
     */
    public static MusicEffectFragment newInstance(boolean isGone) {
        Bundle args = new Bundle();
        args.putBoolean("param_gone_bottom_menu", isGone);
        MusicEffectFragment fragment = new MusicEffectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 隐藏菜单底部
     */
    private void showMenuBar() {
        // This only hides the menu; it is made visible again by the custom entry's click handler.
        if (bottomMenuGone) {
            findView(R.id.rlBottomMenu).setVisibility(View.GONE);
        }
    }

    /**
     * Must be set before onAttach for savedPitch to start from this object's pitch. While it is
     * set, confirm and back write the pitch to this object instead of the main music.
     */
    public void setMediaObject(MediaObject mediaObject) {
        this.mMediaObject = mediaObject;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof EditorHost) {
            editorHost = (EditorHost) context;
        }

        if (context instanceof EffectListener) {
            effectListener = (EffectListener) context;
        }
        if (context instanceof PlayerHost) {
            playerHost = (PlayerHost) context;
        }

        // Seeds savedPitch, the committed value that back restores. Without a media object the
        // editor host is read, so in that case the context is expected to implement EditorHost.
        if (mMediaObject != null) {
            savedPitch = mMediaObject.getPitch();
        } else {
            savedPitch = editorHost.getVideoEditor().getMusicPitch();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music_effect, container, false);

        tvBottomTitle = findView(R.id.tvBottomTitle);
        tvBottomTitle.setText(R.string.sound_effect);
        // The sure and cancel buttons route to confirmPitch and handleBack, which each act on
        // whichever panel is visible.
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPitch();
            }
        });
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        // Hides the bottom menu from the start when bottomMenuGone is set.
        showMenuBar();
        viewPitch = findView(R.id.pitchParent);
        viewEffect = findView(R.id.effectParent);
        recyclerViewFilter = findView(R.id.recyclerViewFilter);
        pitchSeekBar = findView(R.id.sbarPitch);

        recyclerViewFilter.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewFilter.setItemAnimator(new DefaultItemAnimator());
        effectAdapter = new EffectAdapter(getContext());
        effectAdapter.setAutoSelect(true);
        effectAdapter.setItemClickListener(new OnItemClickListener<FilterItem2>() {

            @Override
            public void onItemClick(int position, FilterItem2 item) {
                // The editor records the chosen id before any branch runs, including for the
                // custom entry at position 0.
                editorHost.getVideoEditor().setSoundEffectId(item.getId());
                // Position 0 is the custom entry that buildFilterList adds first. It switches to
                // the pitch panel and brings back a hidden bottom menu instead of setting a filter
                // type.
                if (position == 0) {
                    if (bottomMenuGone) {
                        findView(R.id.rlBottomMenu).setVisibility(View.VISIBLE);
                        if (hostListener != null) {
                            hostListener.setMenuHidden(false);
                        }
                    }
                    viewPitch.setVisibility(View.VISIBLE);
                    viewEffect.setVisibility(View.GONE);
                } else {
                    if (mMediaObject != null) {
                        // Item ids are MusicFilterType ordinals set in buildFilterList, and the id
                        // is passed to valueOf to pick the type.
                        mMediaObject.setMusicFilterType(MusicFilterType.valueOf(item.getId()));
                    }
                    if (effectListener != null)
                        effectListener.onEffectChosen();
                }
            }
        });
        recyclerViewFilter.setAdapter(effectAdapter);

        ArrayList<FilterItem2> effects = buildFilterList();
        // Without an editor host, the preset lastSelectedPosition of 1, the normal entry, is kept.
        if (editorHost != null) {
            if (mMediaObject == null) {
                // An id that is not in the list falls back to position 0 through findPosition.
                lastSelectedPosition = findPosition(effects, editorHost.getVideoEditor().getSoundEffectId());
            } else {
                MusicFilterType filter = mMediaObject.getMusicFilterType();
                if (filter == null) {
                    // A media object with no filter yet is shown as normal, at position 1.
                    filter = MusicFilterType.MUSIC_FILTER_NORMAL;
                }
                lastSelectedPosition = findPosition(effects, filter.ordinal());
            }
            // Remembered so that the cancel dialog can restore this entry.
            defaultSoundEffect = lastSelectedPosition;
        }
        // setItems sets the highlighted row without firing the click listener, so nothing is
        // applied at startup.
        effectAdapter.setItems(effects, lastSelectedPosition);

        return rootView;
    }

    /**
     * Linear search by id. It returns 0, the custom entry, when no item matches, for instance an
     * id matching none of the 13 items.
     */
    private int findPosition(ArrayList<FilterItem2> items, int id) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            FilterItem2 filterItem = items.get(i);
            if (filterItem.getId() == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a pitch post still waiting in the queue so it does not run after the views are
        // gone.
        mHandler.removeCallbacks(rPitch);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPitch();
            }
        });
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        // Seek bar progress is the pitch times 100, truncated: a savedPitch of 0.755 gives 75, and
        // NaN gives 0.
        int halfPitch;
        if (Float.isNaN(savedPitch)) {
            halfPitch = 0;
        } else {
            halfPitch = (int) (savedPitch * 100);
        }
        pitchSeekBar.setProgress(halfPitch);
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count; the setProgress calls made by this fragment pass fromUser
                // as false and so apply nothing.
                if (fromUser) {
                    // For example, progress 150 gives a pitch of 1.5. Removing and then posting
                    // restarts the 200 ms wait, so a fast drag applies only the last value.
                    lastPitch = progress / 100.0f;
                    mHandler.removeCallbacks(rPitch);
                    mHandler.postDelayed(rPitch, 200);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final value is applied at once, replacing any delayed post still
                // pending.
                lastPitch = seekBar.getProgress() / 100.0f;
                mHandler.removeCallbacks(rPitch);
                mHandler.post(rPitch);
            }
        });
    }

    /**
     * Whether the pitch panel is visible is the mode that confirmPitch and handleBack branch on.
     */
    private boolean isPitchPanelVisible() {
        return viewPitch.getVisibility() == View.VISIBLE;
    }

    /**
     * 创建滤镜
     */
    private ArrayList<FilterItem2> buildFilterList() {
        ArrayList<FilterItem2> list = new ArrayList<>();

        // The array must hold at least 13 titles, indexed in the same order as the entries below.
        String[] filterNames = getResources().getStringArray(R.array.music_filter_titles);

        // Order matters: the click handler treats position 0 as the custom pitch entry, and
        // position 1 is the fallback selection. Ids are enum ordinals, which findPosition matches
        // against stored ids.
        list.add(new FilterItem2(filterNames[0], MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal()));
        list.add(new FilterItem2(filterNames[1], MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        list.add(new FilterItem2(filterNames[2], MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        list.add(new FilterItem2(filterNames[3], MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        list.add(new FilterItem2(filterNames[4], MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        list.add(new FilterItem2(filterNames[5], MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        list.add(new FilterItem2(filterNames[6], MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        list.add(new FilterItem2(filterNames[7], MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        list.add(new FilterItem2(filterNames[8], MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        list.add(new FilterItem2(filterNames[9], MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        list.add(new FilterItem2(filterNames[10], MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        list.add(new FilterItem2(filterNames[11], MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        list.add(new FilterItem2(filterNames[12], MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));

        return list;
    }

    private void showCancelDialog() {
        DialogHelper.createDialog(getContext(), getString(R.string.dialog_tips), getString(R.string.cancel_all_changed),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // The cancel button does nothing here and keeps the current edits.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }, getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reselecting defaultSoundEffect through selectPosition fires the item
                        // click handler again, so the original effect is re-applied before
                        // playerHost.onBack.
                        dialog.dismiss();
                        effectAdapter.selectPosition(defaultSoundEffect);
                        playerHost.onBack();
                    }
                }, false, null).show();
    }

    // 上次选中Position
    private int lastSelectedPosition = 1;

    /**
     * 隐藏音调，显示音效
     */
    private void showEffectPanel() {
        viewPitch.setVisibility(View.GONE);
        viewEffect.setVisibility(View.VISIBLE);
        // Re-hides the bottom menu when bottomMenuGone is set; hostListener is told the menu is
        // hidden either way.
        showMenuBar();
        if (hostListener != null) {
            hostListener.setMenuHidden(true);
        }
    }

    /**
     * In the pitch panel this commits the slider value; otherwise it confirms the whole fragment.
     * If the slider was never moved, lastPitch is still NaN and the previously saved pitch is
     * kept. The NaN checks on savedPitch handle the case where none was ever saved.
     */
    public void confirmPitch() {
        if (isPitchPanelVisible()) {
            showEffectPanel();
            //保存退出
            if (!Float.isNaN(lastPitch)) {
                savedPitch = lastPitch;
            }

            // With a media object, only the object is updated. Otherwise the pitch is stored on
            // the editor and also applied to the player.
            if (mMediaObject != null) {
                mMediaObject.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, savedPitch);
            } else {
                // 主音乐调音效
                editorHost.getVideoEditor().setMusicPitch(savedPitch);
                playerHost.getVideoEditor().setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, savedPitch);
            }
        } else {
            playerHost.onSure();
        }
    }

    @Override
    public int handleBack() {
        if (isPitchPanelVisible()) {
            // Resets the slider to the committed pitch, so the panel shows that value the next
            // time it opens.
            int halfPitch;
            if (Float.isNaN(savedPitch)) {
                halfPitch = 0;
            } else {
                halfPitch = (int) (savedPitch * 100);
            }
            pitchSeekBar.setProgress(halfPitch);
            /**
             * 不保存退出
             */
            showEffectPanel();
            // Any saved pitch, zero included, is re-applied; NaN means none was ever saved.
            if (!Float.isNaN(savedPitch)) {
                if (mMediaObject != null) {
                    mMediaObject.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, savedPitch);
                } else {
                    playerHost.getVideoEditor().setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, savedPitch);
                }
            }
            // Returns -1 here, whereas the effect list returns the base class's value after
            // showing the cancel dialog.
            return -1;
        }
        // From the effect list, back asks for confirmation; the dialog's sure button restores the
        // earlier effect and leaves.
        showCancelDialog();
        return super.handleBack();
    }

    /**
     * Shows each FilterItem2 title and highlights selectedPosition. Both taps and selectPosition
     * redraw the whole list and report to itemClickListener.
     */
    class EffectAdapter extends BaseRVAdapter<EffectAdapter.EffectViewHolder> {

        /**
         * There is a single row layout, so the view type is always 0.
         */
        @Override
        public int getItemViewType(int position) {
            int result = 0;
            return result;
        }

        private List<FilterItem2> items = new ArrayList<FilterItem2>();
        private LayoutInflater inflater;

        public EffectAdapter(Context context) {
            super();
        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is created from the first parent's context and then reused.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View view = inflater.inflate(R.layout.item_music_effect_layout, parent, false);
            // Each row view gets one click listener, kept in its tag, so onBindViewHolder can
            // update the listener's position when the row is recycled.
            ItemClickListener listener = new ItemClickListener();
            view.setOnClickListener(listener);
            view.setTag(listener);
            return new EffectViewHolder(view);
        }

        /**
         * Unlike a tap, this ignores allowReselect and always calls the listener, so the effect is
         * applied again even if it is already selected.
         */
        public void selectPosition(int position) {
            selectedPosition = position;
            final OnItemClickListener<FilterItem2> listener;
            if ((listener = itemClickListener) != null) {
                listener.onItemClick(position, items.get(position));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(ArrayList<FilterItem2> swatches, int selectedPosition) {
            items.clear();
            // A null or empty list leaves the adapter empty.
            if (swatches != null && !swatches.isEmpty()) {
                items.addAll(swatches);
            }
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        public FilterItem2 getItem(int position) {
            return items.get(position);
        }

        /** A tap on the selected item counts again (the custom entry opens its pitch panel). */
        public void setAutoSelect(boolean autoSelect) {
            allowReselect = autoSelect;
        }

        public void setItemClickListener(OnItemClickListener<FilterItem2> listener) {
            setOnItemClickListener(listener);
        }


        @Override
        public void onBindViewHolder(EffectViewHolder holder, int position) {
            ((ItemClickListener) holder.itemView.getTag()).setPosition(position);
            final FilterItem2 item = getItem(position);
            holder.name.setText(item.getTitle());
            // The selected row gets both the selected state and the title bar color; all other
            // rows are gray.
            holder.root.setSelected(selectedPosition == position);
            if (selectedPosition == position) {
                holder.root.setBackColor(getContext().getResources().getColor(R.color.fragment_titlebar_bg));
            } else {
                holder.root.setBackColor(ContextCompat.getColor(getContext(), R.color.bg_gray));
            }
        }

        /**
         * 选择点击监听器
         *
         * @ClassName ItemClickListener
         */
        class ItemClickListener extends BaseItemClickListener {

            @Override
            public void onClick(View v) {
                // A tap on the selected row is dropped unless allowReselect, set through
                // setAutoSelect, is true.
                if (selectedPosition == position && !allowReselect) {
                    return;
                }

                // The selection is updated and redrawn before the listener runs, so the listener
                // sees the new selection.
                selectedPosition = position;
                notifyDataSetChanged();

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, items.get(position));
                }
            }
        }

        /**
         * Holds the title text and the bordered row view whose background marks the selection.
         */
        class EffectViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            ExtListItemStyle root;

            EffectViewHolder(View itemView) {
                super(itemView);
                name = findView(itemView, R.id.tv_name);
                root = findView(itemView, R.id.item_border);
            }
        }
    }


    /**
     * Called only after a non-custom effect is picked; the custom entry opens the pitch panel
     * instead.
     */
    public interface EffectListener {
        /**
         * 选择音效
         * **/
        void onEffectChosen();
    }
}
