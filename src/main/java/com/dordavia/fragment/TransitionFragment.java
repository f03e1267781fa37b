/*
 * Lets the user pick a video transition from categorized lists, tune its duration, and push the
 * result to the hosting editor through the AnalyticsEvent callback. TransitionLoader fetches the
 * category groups from the two URLs passed to setUrls, which must be set before the view is
 * created. onDataLoaded stores the groups, and populateSortList fills the category strip and,
 * after a delay, the item strip. Item, category, random and apply-to-all controls all lead into
 * applyTransitions, which builds the Transition list and hands it to the host. The confirm, back
 * and apply-all paths reset the shared selection indices before leaving.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.AnalyticsEvent;
import com.dordavia.EventReporter;
import com.dordavia.adapter.SortAdapter;
import com.dordavia.adapter.TransitionAdapter;
import com.dordavia.catalog.EditorSession;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.ISortApi;
import com.dordavia.model.TransitionTagInfo;
import com.dordavia.model.bean.TypeBean;
import com.dordavia.model.TypeGroup;
import com.dordavia.model.TransitionItem;
import com.dordavia.model.EventRecord;
import com.dordavia.mvp.presenter.TransitionLoader;
import com.dordavia.mvp.view.TransitionViewCallback;
import com.dordavia.ui.ParallaxRecyclerView;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.TransitionFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class TransitionFragment extends BaseFragment implements TransitionViewCallback<TypeGroup<TransitionItem>> {

    /**
     * Loader endpoints from setUrls; onCreateView warns if either is empty, and onViewCreated
     * passes both to loadData.
     */
    private String jsonUrl, url;
    VideoEditActivity activity;
    /**
     * Seek bar positions captured at touch start and stop, as strings, for the "adjustments" part
     * of reported events.
     */
    String startProgress, endProgress;
    /**
     * Current transition length in seconds, kept within minDuration to minDuration + durationRange
     * by the seek bar mapping.
     */
    private float duration;
    /**
     * selectedSortPosition is the highlighted category, with -1 for none; selectedPosition is the
     * tapped item inside it.
     */
    private int selectedSortPosition, selectedPosition;

    private TransitionAdapter adapter;
    private AnalyticsEvent callback;
    private TransitionLoader loader;
    private RecyclerView sortRecycler;
    private SortAdapter sortAdapter;
    private String selectedTypeId;
    private ParallaxRecyclerView transitionList;
    private CheckBox randomCheckBox;
    private ExtTextView randomButton;
    private TextView durationText;
    private SeekBar durationSeekBar;
    /**
     * Duration at creation time, restored to the host when the user backs out.
     */
    private float originalDuration;


    /**
     * Category groups from the loader; null until onDataLoaded, and cleared in onDestroy.
     */
    private List<TypeGroup<TransitionItem>> groups = null;


    /**
     * applyToAll sends applyCount copies instead of one; randomEnabled makes applyTransitions draw
     * random items.
     */
    private boolean applyToAll = false, randomEnabled = false;
    /**
     * Number of transitions produced when applying to all, set by the host through setApplyCount.
     */
    private int applyCount = 1;
    /**
     * Set to false just before the code unchecks the random box itself, so the change listener
     * updates randomEnabled but skips re-applying; the listener sets it back to true.
     */
    private boolean suppressCheck = true;
    private Transition transition;
    /**
     * Category and item indices taken from the incoming transition's TransitionTagInfo, used to
     * preselect them; -1 means no item.
     */
    private int savedSortIndex = 0, savedItemIndex = -1;
    boolean applyAllRequested = false;
    /**
     * Moment the view was created, in milliseconds; reportEvent sends the elapsed time as
     * time_spent.
     */
    long startTime = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AnalyticsEvent, otherwise this cast throws
        // ClassCastException.
        callback = (AnalyticsEvent) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragmentName = "TransitionFragment";
        super.onCreate(savedInstanceState);
        // Paired with the release in onDestroy.
        EditorSession.getInstance().init(getContext());
        tag = getString(R.string.transition);
        applyToAll = false;
        if (adapter == null) adapter = new TransitionAdapter(getContext());
        // With no transition given through setTransition, start from an empty one lasting one
        // second.
        if (transition == null) {
            transition = new Transition(TransitionType.TRANSITION_NULL);
            transition.setDuration(1f);
        }
        if (TextUtils.isEmpty(transition.getTitle()))
            transition.setTitle(getString(R.string.none));
        // Keeps the starting duration so the back paths can undo seek bar changes.
        originalDuration = duration = transition.getDuration();
        loader = new TransitionLoader<>(getContext());
        loader.setViewCallback(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transition, container, false);
        // A missing URL only shows a message and hides the loading dialog; view setup still goes
        // on.
        if (TextUtils.isEmpty(jsonUrl) || TextUtils.isEmpty(url)) {
            showToastRes(R.string.net_url_error);
            DialogHelper.dismissLoadingDialog();
        }
        initViews();
        transitionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        transitionList.setAdapter(adapter);
        // Dragging past the start of the item strip moves to the previous category, and past the
        // end to the next.
        transitionList.setListener(new ParallaxRecyclerView.OverscrollListener() {
            @Override
            public void onOverscrollStart() {
                sortAdapter.selectPrevious();
            }

            @Override
            public void onOverscrollEnd() {
                sortAdapter.selectNext();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(int position, Object item) {
                // Item 0 of the first category is the blank placeholder that populateSortList
                // inserts, so tapping it clears the transition to "None" and disables the seek
                // bar.
                if (position == 0 && selectedSortPosition == 0) {
                    randomEnabled = false;
                    randomButton.setSelected(false);
                    resetToNone();
                    applyTransitions();
                    adapter.selectPosition(-1);
                    setSeekBarState(R.color.seekbar_color, false);
                } else {
                    if (position != -1) {
                        selectedPosition = position;
                        savedSortIndex = selectedSortPosition;
                        adapter.setAppliedIndex(savedSortIndex);
                        // Unticking the random box here goes through suppressCheck, so its
                        // listener does not apply item 0 on top of this tap.
                        if (randomCheckBox.isChecked()) {
                            suppressCheck = false;
                            randomCheckBox.setChecked(false);
                        }
                        randomEnabled = false;
                        randomButton.setSelected(false);
                        // May start a download instead of applying; in that case nothing changes
                        // until a transition can be built.
                        applyTransitionAt(position);
                        sortAdapter.selectByCode(selectedTypeId);
                        setSeekBarState(R.color.seekbar_progreess_color, true);

                    }
                }

                try {
                    // Analytics only; any failure in finding the type or name is ignored so the
                    // tap still works.
                    String typeId = selectedSortPosition >= 0 ? sortAdapter.getItem(selectedSortPosition).getCode() : "";
                    String typeName = selectedPosition >= 0 ? adapter.getItem(selectedPosition).getName() : "None";
                    reportEvent("", "try", typeId, typeName,
                            "", "", "");
                } catch (Exception e) {
                }
            }
        });


        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter();
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // Position -1 is a cleared category selection, treated as choosing "None".
                selectedSortPosition = position;
                if (position == -1) {
                    randomEnabled = false;
                    randomButton.setSelected(false);
                    resetToNone();
                    applyTransitions();
                    adapter.selectPosition(-1);
                } else {
                    selectedTypeId = (String) item;
                    // Swaps the item strip to the tapped category's items and keeps
                    // selectedPosition as the highlighted index; findGroup must find the id, or
                    // getItems fails.
                    adapter.setPendingIndex(selectedSortPosition);
                    adapter.setItems(findGroup(selectedTypeId).getItems(), selectedPosition);
                    transitionList.scrollToPosition(0);
                }
                try {
                    String typeId = sortAdapter.getItem(position).getCode();
                    reportEvent("", "try", typeId, "",
                            "", "", "");
                } catch (Exception e) {
                }
            }
        });
        // A transition that was created here earlier carries a TransitionTagInfo tag, which
        // restores the category and item that produced it.
        Object tag = transition.getTag();
        if (tag instanceof TransitionTagInfo) {
            TransitionTagInfo info = (TransitionTagInfo) tag;
            savedSortIndex = info.getSortIndex();
            savedItemIndex = info.getItemIndex();
            selectedPosition = info.getItemIndex();
            adapter.setAppliedIndex(savedSortIndex);
            adapter.setSelectedPosition(savedItemIndex);
        } else {
            savedSortIndex = 0;
            savedItemIndex = -1;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels and releases the loader again, because onDestroy can run even if onDestroyView
        // already did this.
        loader.cancel();
        loader.release();
        if (adapter != null) adapter.reset();
        adapter = null;
        super.onDestroy();
        EditorSession.getInstance().release();
        loader = null;
        // Drops the group lists so the item data is not kept after the fragment ends.
        if (groups != null) {
            groups.clear();
            groups = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pending retry of loadHandler so it does not touch views that no longer exist.
        loadHandler.removeMessages(loadMessage);
        loader.cancel();
        loader.release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (VideoEditActivity) getHostActivity();
        startTime = Calendar.getInstance().getTimeInMillis();
        // Starts the async fetch, whose result arrives in onDataLoaded. populateSortList on the
        // next line returns at once while groups is still null.
        loader.loadData(jsonUrl, url);

        populateSortList();
        // Posted so getMax is read once the bar is laid out; for example a duration of 1.0 with
        // max 100 gives 100 × 0.9 / 1.9 ≈ 47.
        durationSeekBar.post(new Runnable() {
            @Override
            public void run() {
                durationSeekBar.setProgress((int) (durationSeekBar.getMax() * (duration - minDuration) / durationRange));
            }
        });
    }

    @Override
    public void onLoadError(int loadType, int stringId) {
        showToastRes(stringId);
    }

    @Override
    public void onItemSelected(int position, TransitionItem data) {
        applyTransitionAt(position);
    }

    @Override
    public void onLoading() {
        DialogHelper.showLoadingRes(context, R.string.isloading);
    }

    @Override
    public int handleBack() {
        // Leaving without confirming clears the selection, unticks random and apply-to-all, and
        // sends the original duration back to the host.
        savedSortIndex = 0;
        savedItemIndex = -1;
        selectedSortPosition = -1;
        selectedPosition = -1;
        if (randomCheckBox.isChecked()) {
            suppressCheck = false;
            randomCheckBox.setChecked(false);
        }


        CheckBox applyAll = findView(R.id.cbTransitionApplyToAll);
        applyAll.setChecked(false);
        callback.applyDuration(originalDuration, applyToAll);
        durationText.setText(getString(R.string.long_s, durationFormat.format(originalDuration)));
        callback.onBack();
        // Returns 1 once the host has been told to go back.
        return 1;


    }

    private final int loadMessage = 0x65;
    // Retries every second until the group's items have been loaded
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == loadMessage) {
                TypeGroup<TransitionItem> group = groups.get(msg.arg1);
                selectedTypeId = group.getBean().getId();
                sortAdapter.selectByCode(selectedTypeId);
                if (group.getItems() != null && group.getItems().size() > 0) {
                    refreshTransitionList(group.getItems());
                } else {
                    Message message = loadHandler.obtainMessage(loadMessage, msg.arg1, msg.arg1);
                    loadHandler.sendMessageDelayed(message, 1000);
                }
            }
        }
    };


    /**
     * Builds the empty "None" transition, tagged with its title so that a later
     * refreshTransitionList can match it by name.
     */
    private Transition createNoneTransition() {
        Transition transition = new Transition(TransitionType.TRANSITION_NULL);
        transition.setTitle(getString(R.string.none));
        TransitionTagInfo tagInfo = new TransitionTagInfo();
        tagInfo.setName(transition.getTitle());
        transition.setTag(tagInfo);
        return transition;
    }

    /**
     * Last list built in random mode; emptied by each applyTransitions and filled again only when
     * random is on.
     */
    private ArrayList<Transition> randomTransitions = new ArrayList<>();

    /**
     * Apply-to-all draws applyCount independent random items, with repeats allowed; otherwise it
     * draws one. collectPlayableItems never returns an empty list, so nextInt always gets a
     * positive bound.
     */
    private ArrayList<Transition> createRandomTransitions() {
        ArrayList<Transition> list = new ArrayList<>();
        List<TransitionItem> playableItems = collectPlayableItems();
        Random random = new Random();
        int size = playableItems.size();
        if (applyToAll) {
            for (int apply = 0; apply < applyCount; ++apply) {
                TransitionItem randomItem = playableItems.get(random.nextInt(size));
                list.add(TransitionFactory.getInstance().createFromItem(getContext(), randomItem, callback.getCurrentMode()));
            }
        } else {
            TransitionItem randomItem = playableItems.get(random.nextInt(size));
            list.add(TransitionFactory.getInstance().createFromItem(getContext(), randomItem, callback.getCurrentMode()));
        }
        return list;
    }

    /**
     * Passes the current category and item indices so the new transition can record where it came
     * from.
     */
    private Transition createTransition(TransitionItem mediaItem) {
        return TransitionFactory.getInstance().createFromItemAt(
                getContext(),
                mediaItem,
                selectedSortPosition,
                selectedPosition,
                callback.getCurrentMode());
    }

    /**
     * Linear search by type id, returning null when no group matches.
     */
    private TypeGroup<TransitionItem> findGroup(String id) {
        int n = groups.size();
        for (int i = 0; i < n; i++) {
            TypeGroup<TransitionItem> g = groups.get(i);
            if (g.getBean().getId().equals(id)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Returns null when no transition can be built yet. An item without a local path is used
     * directly only if it is downloaded or has source type -1; otherwise, with no network it shows
     * a message, and with a network it starts a download.
     */
    private Transition getTransitionAt(int pos) {
        TransitionItem ti = adapter.getItem(pos);
        if (ti == null) return null;
        if (ti.getLocalPath() == null) {
            if (ti.isDownloaded(getContext()) || ti.getSourceType()==-1) {
                Transition t = createTransition(ti);
                return t;
            }
            if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                showToastRes(R.string.please_check_network);
                return null;
            }
            loader.download(getContext(), pos, ti);
            return null;
        } else {
            Transition t = createTransition(ti);
            return t;
        }

    }

    /**
     * Needs groups to be loaded; the placeholder added at the head of the first group is the
     * "None" entry that the item click handler checks for.
     */
    private void populateSortList() {
        if (groups == null || groups.size() <= 0) return;
        groups.get(0).getItems().add(0, new TransitionItem(0, "", ""));
        final ArrayList<ISortApi> list = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            TypeBean type = groups.get(i).getBean();
            ISortApi sort = new ISortApi();
            sort.setName(type.getName());
            sort.setId(type.getId());
            list.add(sort);

        }

        sortAdapter.setItems(list, savedSortIndex);
        // A negative saved index falls back to the first category.
        final int categoryPosition = savedSortIndex >= 0 ? savedSortIndex : 0;
        final TypeGroup<TransitionItem> group = groups.get(categoryPosition);
        selectedTypeId = group.getBean().getId();
        sortAdapter.selectByCode(selectedTypeId);
        // Fills the item strip 700 ms later rather than at once; if the items are still empty,
        // refreshTransitionList leaves the strip unchanged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                refreshTransitionList(group.getItems());

            }
        }, 700);
    }


    private void initViews() {
        sortRecycler = (RecyclerView) findView(R.id.sort_transition);
        transitionList = (ParallaxRecyclerView) findView(R.id.gridview_transition);
        randomCheckBox = findView(R.id.cbRandomTransition);
        randomButton = findView(R.id.btn_random);
        durationText = findView(R.id.tvTransitionDuration);
        durationSeekBar = findView(R.id.sbTransitionTime);
        // The duration bar starts disabled and grey until an actual transition is chosen.
        setSeekBarState(R.color.seekbar_color, false);
        if (!TextUtils.isEmpty(url)) {
            DialogHelper.showLoadingRes(getContext(), R.string.isloading);
        }
        // Ticking selects no item and applies random transitions; unticking applies item 0, the
        // "None" placeholder in the first category.
        randomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                randomEnabled = isChecked;
                if (!suppressCheck) {
                    suppressCheck = true;
                    return;
                }
                if (isChecked) {
                    adapter.selectPosition(-1);
                    applyTransitions();
                } else {
                    applyTransitionAt(0);
                }

            }
        });
        // Toggles random mode. Turning it off clears the item selection, resets to "None", selects
        // category code "0" and applies that; the suppressCheck check makes a pending programmatic
        // uncheck swallow this click.
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomEnabled = !randomEnabled;
                if (!suppressCheck) {
                    suppressCheck = true;
                    return;
                }
                if (randomEnabled) {
                    sortAdapter.clearSelection();
                    adapter.selectPosition(-1);
                    applyTransitions();
                    randomButton.setSelected(true);
                } else {
                    adapter.selectPosition(-1);
                    resetToNone();
                    sortAdapter.selectByCode("0");
                    applyTransitions();
                    randomButton.setSelected(false);
                }

            }
        });
        // Only records the choice; it takes effect at the next apply or confirm.
        CheckBox applyAll = findView(R.id.cbTransitionApplyToAll);
        applyAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyToAll = isChecked;
            }
        });
        try {
            // Confirm: clears selection state, and if apply-to-all is ticked sends applyCount
            // clones of the first random transition, or else of the current one, then the chosen
            // duration.
            findView(R.id.btnRightMain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savedSortIndex = 0;
                    savedItemIndex = -1;
                    selectedSortPosition = -1;
                    selectedPosition = -1;
                    if (randomCheckBox.isChecked()) {
                        suppressCheck = false;
                        randomCheckBox.setChecked(false);
                    }

                    // With apply-to-all ticked, every gap takes the choice at the duration shown.
                    if (applyToAll) {
                        if (randomTransitions.size() > 1) {
                            ArrayList<Transition> ts = new ArrayList<>();
                            Transition t = null;
                            if (randomTransitions.size() > 0) {
                                t = randomTransitions.get(0);
                            } else {
                                t = transition;
                            }
                            // Clones so that each gap gets its own object; a null source becomes a
                            // fresh "None" transition.
                            for (int n = 0; n < applyCount; ++n) ts.add(t != null ? (Transition) t.clone() : createNoneTransition());
                            callback.setTransitions(ts, applyToAll);
                        } else {
                            ArrayList<Transition> ts = new ArrayList<>();
                            Transition t = null;
                            if (randomTransitions.size() > 0) {
                                t = randomTransitions.get(0);
                            } else {
                                t = transition;
                            }
                            for (int n = 0; n < applyCount; ++n) ts.add(t != null ? (Transition) t.clone() : createNoneTransition());
                            callback.setTransitions(ts, applyToAll);
                        }
                        callback.applyDuration(duration, applyToAll);
                    }
                    // Resets apply-to-all so that reopening the panel starts with a single target.
                    applyToAll = false;
                    callback.onSure();
                }
            });
            // Closes the panel through the activity without sending anything further.
            findView(R.id.btnLeftMain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoEditActivity videoEditActivity = ((VideoEditActivity) getHostActivity());
                    videoEditActivity.resetEditPanel();
                    videoEditActivity.switchEditMenu(0);
                }
            });
        } catch (Exception e) {
        }

        // Back: reports a "select" event with the seek bar positions, then undoes state exactly as
        // handleBack does.
        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String typeId = selectedSortPosition >= 0 ? sortAdapter.getItem(selectedSortPosition).getCode() : "";
                    String typeName = selectedPosition >= 0 ? adapter.getItem(selectedPosition).getName() : "None";
                    reportEvent("", "select", typeId, typeName,
                            "", startProgress, endProgress);
                } catch (Exception e) {
                }

                savedSortIndex = 0;
                savedItemIndex = -1;
                selectedSortPosition = -1;
                selectedPosition = -1;
                if (randomCheckBox.isChecked()) {
                    suppressCheck = false;
                    randomCheckBox.setChecked(false);
                }


                CheckBox applyAll = findView(R.id.cbTransitionApplyToAll);
                applyAll.setChecked(false);
                callback.applyDuration(originalDuration, applyToAll);
                durationText.setText(getString(R.string.long_s, durationFormat.format(originalDuration)));
                callback.onBack();
            }
        });

        // Maps progress linearly onto the duration range, so with max 100 a progress of 50 gives
        // 0.5 × 1.9 + 0.1 = 1.05, shown as "1.05".
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags change the duration; the programmatic setProgress in
                // onViewCreated leaves it as it is.
                if (fromUser) {
                    float progressValue = progress / (0.0f + seekBar.getMax());
                    final double value = progressValue * durationRange + minDuration;
                    durationText.setText(getString(R.string.long_s, durationFormat.format(value)));
                    duration = (float) value;

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startProgress = (seekBar.getProgress()) + "";
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The host gets the new duration only when the drag ends, not on each step.
                callback.applyDuration(duration, applyToAll);
                endProgress = (seekBar.getProgress()) + "";
                try {
                    String typeId = selectedSortPosition >= 0 ? sortAdapter.getItem(selectedSortPosition).getCode() : "";
                    String typeName = selectedPosition >= 0 ? adapter.getItem(selectedPosition).getName() : "None";
                    reportEvent("", "try", typeId, typeName,
                            "", startProgress, endProgress);
                } catch (Exception e) {
                }
            }
        });
        double value = duration;
        durationText.setText(getString(R.string.long_s, durationFormat.format(value)));


    }

    /**
     * Durations range from 0.1 s to 2.0 s; the format gives two decimals with at least one integer
     * digit.
     */
    private static final float minDuration = 0.1f,  durationRange = 1.9f;
    private final DecimalFormat durationFormat = new DecimalFormat("##0.00");

    /**
     * Leaves the selection and the host unchanged when getTransitionAt returns null, for example
     * while a download runs.
     */
    private void applyTransitionAt(int pos) {
        Transition t = getTransitionAt(pos);
        if (t != null) {
            transition = t;
            adapter.selectPosition(pos);
            applyTransitions();
        }
    }

    /**
     * Collects items from all groups that can be used right away: source type -1, or already
     * downloaded. When none qualify it returns a single null so that random drawing still has a
     * bound of 1.
     */
    private List<TransitionItem> collectPlayableItems() {
        List<TransitionItem> out = new ArrayList<>();
        int n = groups.size();
        for (int gi = 0; gi < n; gi++) {
            TypeGroup<TransitionItem> g = groups.get(gi);
            if (g.getItems() != null && g.getItems().size() > 0) {
                int m = g.getItems().size();
                for (int i = 0; i < m; i++) {
                    TransitionItem ti = g.getItems().get(i);
                    if (ti.getSourceType() == -1 || ti.isDownloaded(getContext())) {
                        out.add(ti);

                    }
                }
            }
        }
        if (out.size() == 0) out.add(null);
        return out;
    }

    /**
     * In fixed mode every slot holds the same transition object, and in random mode each is
     * separately created. All non-null ones get the current duration before the list goes to the
     * host.
     */
    private void applyTransitions() {
        ArrayList<Transition> transitions;
        if (randomEnabled) {
            transitions = createRandomTransitions();
        } else {
            transitions = new ArrayList<Transition>();
            // Falls back to "None" so the host never receives a null in fixed mode.
            if (transition == null) resetToNone();

            if (applyToAll) {
                for (int n = 0; n < applyCount; n++) transitions.add(transition);
            } else transitions.add(transition);
        }
        for (Transition t : transitions) {
            if (t != null) t.setDuration(duration);
        }
        randomTransitions.clear();
        if (randomEnabled) randomTransitions.addAll(transitions);
        callback.setTransitions(transitions, applyToAll);
    }


    /**
     * Builds one analytics JSON record; empty arguments are left out, before and after are added
     * only as a pair, and any failure drops the event without an error.
     */
    private void reportEvent(String value, String component_action, String component_category, String component_item_selected,
                             String quality, String before, String after) {
        try {
            EventRecord event = new EventRecord();
            event.setPageName("video_editor_activity");
            final String componentName = "split";
            JSONObject data = new JSONObject();
            data.put("component_name", componentName);
            if (!value.equalsIgnoreCase(""))
                data.put("component_action", value);
            if (!component_action.equalsIgnoreCase(""))
                data.put("action", component_action);
            if (!component_category.equalsIgnoreCase(""))
                data.put("component_category", component_category);
            if (!component_item_selected.equalsIgnoreCase(""))
                data.put("component_item_selected", component_item_selected);
            if (!quality.equalsIgnoreCase(""))
                data.put("transition time", "" + quality);
            if (!before.equalsIgnoreCase("") && !after.equalsIgnoreCase("")) {
                JSONObject adjustment = new JSONObject();
                adjustment.put("before", before);
                adjustment.put("after", after);
                data.put("adjustments", adjustment);
            }

            data.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);

            event.setContent(data.toString());
            Log.e("LogEvent", data.toString());
            EventReporter.getInstance().report(getContext(), event);
        } catch (Exception ex) {

        }
    }

    private void refreshTransitionList(List<TransitionItem> items) {

        // Chooses the item to highlight: none for the "None" transition, otherwise the saved
        // index, or the first item whose id or name equals the transition's tag.
        int index = savedItemIndex;
        if (transition.getTitle().equals(context.getResources().getString(R.string.none))) {
            index = -1;
            savedItemIndex = -1;
        }
        if (items != null && items.size() > 0) {
            if (transition != null) {
                Object tag = transition.getTag();
                if (tag != null) {
                    for (int i = 0, len = items.size(); i < len; i++) {
                        TransitionItem item = items.get(i);
                        if (tag.equals(item.getId()) || tag.equals(item.getName())) {
                            index = i;
                            break;
                        }
                    }
                }
            }
            DialogHelper.dismissLoadingDialog();
            if (adapter != null) {
                adapter.setItems(items, index);
                // Scrolls so that two items show before the chosen one, for example index 5
                // scrolls to 3.
                if (index > 2)
                    transitionList.scrollToPosition(index - 2);
            }
        }
        // Index 0 is the "None" placeholder, so only a later saved item turns the duration bar on.
        if (savedItemIndex > 0) {
            setSeekBarState(R.color.seekbar_progreess_color, true);
        }
    }

    /**
     * Tints the thumb with the given colour resource and the progress with one of two fixed
     * colours, depending on whether the bar is enabled.
     */
    private void setSeekBarState(int seekbar_color, boolean enabled) {
        durationSeekBar.getThumb().setColorFilter(getResources().getColor(seekbar_color), PorterDuff.Mode.SRC_ATOP);
        durationSeekBar.setEnabled(enabled);
        if (enabled) {
            durationSeekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#E2485A")));
        } else {
            durationSeekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#686868")));
        }
        durationSeekBar.invalidate(); // To update

    }

    private void resetToNone() {
        transition = createNoneTransition();
    }


    /**
     * Public apply-to-all: reports a "select" event, forces applyToAll, clears the selection,
     * sends applyCount clones of the first random or current transition and confirms. Unlike the
     * confirm button, it does not resend the duration.
     */
    public void applyAllTransitions() {
        try {
            String typeId = selectedSortPosition >= 0 ? sortAdapter.getItem(selectedSortPosition).getCode() : "";
            String typeName = selectedPosition >= 0 ? adapter.getItem(selectedPosition).getName() : "None";
            reportEvent("", "select", typeId, typeName,
                    "", startProgress, endProgress);
        } catch (Exception e) {
        }


        // Set here; no code in this class reads it afterwards.
        applyAllRequested = true;


        applyToAll = true;
        savedSortIndex = 0;
        savedItemIndex = -1;
        selectedSortPosition = -1;
        selectedPosition = -1;
        if (randomCheckBox.isChecked()) {
            suppressCheck = false;
            randomCheckBox.setChecked(false);
        }

        if (applyToAll) {
            if (randomTransitions.size() > 1) {
                ArrayList<Transition> ts = new ArrayList<>();
                Transition t = null;
                if (randomTransitions.size() > 0) {
                    t = randomTransitions.get(0);
                } else {
                    t = transition;
                }
                for (int n = 0; n < applyCount; ++n) ts.add(t != null ? (Transition) t.clone() : createNoneTransition());
                callback.setTransitions(ts, applyToAll);
            } else {
                ArrayList<Transition> ts = new ArrayList<>();
                Transition t = null;
                if (randomTransitions.size() > 0) {
                    t = randomTransitions.get(0);
                } else {
                    t = transition;
                }
                for (int n = 0; n < applyCount; ++n) ts.add(t != null ? (Transition) t.clone() : createNoneTransition());
                callback.setTransitions(ts, applyToAll);
            }
        }
        callback.onSure();


    }

    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    @Override
    public void onDataLoaded(List<TypeGroup<TransitionItem>> result) {
        // Replaces any previous groups, then builds the category strip now that data exists.
        this.groups = result;
        populateSortList();


    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    /**
     * Must be called before the view is created, because onCreateView checks these and
     * onViewCreated loads from them.
     */
    public void setUrls(String jsonUrl, String url) {
        this.jsonUrl = jsonUrl;
        this.url = url;
    }
}
