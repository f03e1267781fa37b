/*
 * A screen for reordering, adding and deleting the scenes of a project, shown as a horizontal drag
 * list whose last entry is a null placeholder for the add tile. Scenes come either from setScenes
 * or from DataHolder, and a copy is kept in backupScenes. Adding media opens a picker, and
 * onActivityResult turns each picked item into its own scene placed before the placeholder.
 * Confirming strips the placeholder and hands the new order to the host VideoEditActivity and to
 * DataHolder; cancelling first asks for confirmation when media was added. Picker adds, drags,
 * confirms and cancels are reported as analytics events with the time spent since the view was
 * created.
 */
package com.dordavia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.SortMediaAdapter;
import com.dordavia.api.SdkEntry;
import com.dordavia.EventReporter;
import com.dordavia.listener.RecycItemTouchHelperCallback;
import com.dordavia.model.ExtPicInfo;
import com.dordavia.model.VideoOb;
import com.dordavia.model.EventRecord;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.DataHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class SortMediaFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * The working list; after onCreateView it always ends with the null placeholder, and it is the
     * same list object that setScenes received.
     */
    private List<Scene> scenes;
    /**
     * Copy of the entries as given, taken before the placeholder is appended.
     */
    private List<Scene> backupScenes = new ArrayList<>();
    private SortMediaAdapter sortAdapter;
    /**
     * Chooses the picker mode in onAddClick: 0, 1 and 2 each open a different picker, and any
     * other value opens nothing.
     */
    private int mediaType = 0;
    VideoEditActivity editActivity;
    /**
     * Set only when picked media is added; drags and deletes leave it false, so only added media
     * makes cancelling ask for confirmation.
     */
    boolean hasChanges = false;
    long startTimeMillis = 0;

    /**
     * Stores a VideoOb tag whose three start/end pairs all hold the media's current trim range, so
     * the clip starts out untrimmed from that range.
     */
    private void tagMediaObject(MediaObject media, int isExtPic, ExtPicInfo extPicInfo) {
        VideoOb ob = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(),
                media.getTrimStart(), media.getTrimEnd(), isExtPic, extPicInfo,
                0);
        media.setTag(ob);
    }

    /**
     * Reports a reorder cancel; any failure while building or sending the event is swallowed.
     */
    private void sendCancelLog() {
        try {
            EventRecord eventRecord = new EventRecord();
            eventRecord.setScreenName("video_editor_activity");
            JSONObject jsonObjectEvent = new JSONObject();
            jsonObjectEvent.put("component_name", "reorder");
            jsonObjectEvent.put("action", "cancel");
            Calendar cal = Calendar.getInstance();
            long endTime = cal.getTimeInMillis();
            long timeSpent = endTime - startTimeMillis;
            jsonObjectEvent.put("time_spent", timeSpent);
            jsonObjectEvent.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
            eventRecord.setEventData(jsonObjectEvent.toString());
            Log.e("LogEvent", jsonObjectEvent.toString());
            EventReporter.getInstance().sendEvent(getContext(), eventRecord);
        } catch (Exception e) {

        }
    }

    /**
     * Drag and drop comes from the ItemTouchHelper attached at the end; the listener handles
     * deletes, adds and move logging.
     */
    private void setupRecyclerView() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        sortAdapter = new SortMediaAdapter();
        sortAdapter.setScenes(scenes);
        sortAdapter.setListener(new SortMediaAdapter.SortMediaListener() {
            @Override
            public void onItemDeleted(int pos) {
                // Deletion needs more than two entries, which means at least two real scenes plus
                // the placeholder, and a position before the placeholder. For example, with A, B
                // and the placeholder, deleting A at position 0 passes (3 > 2, 0 < 2), while with
                // only A and the placeholder the toast shows instead.
                if (scenes.size() > 2 && pos >= 0 && pos < scenes.size() - 1) {
                    scenes.remove(pos);
                    sortAdapter.removeScene(pos);
                } else {
                    showToast(getString(R.string.just_only_one_scene));
                }
            }

            @Override
            public void onAddClick(int pos) {
                // With a custom album configured, the limit and media type below are not used.
                if (SdkEntry.getSdkService().getUIConfig().useCustomAlbum) {
                    EventReporter.getInstance()
                            .openCustomAlbum(getHostActivity());
                } else {
                    // A limit of 0 or less means no limit, passed on as -1. The count includes the
                    // placeholder, which is not counted: a limit of 10 with 6 entries gives 5.
                    int count = SdkEntry.getSdkService().getUIConfig().mediaCountLimit;
                    int selectable = -1;
                    if (count > 0) {
                        selectable = count - (scenes.size() - 1);
                    }
                    // A limit that is already reached shows the limit message instead of opening
                    // the picker.
                    if (selectable == 0) {
                        showToast(getString(R.string.media_un_exceed_num, count));
                    } else {
                        if (mediaType == 0) {
                            SelectMediaActivity.appendMedia(getHostActivity(), false, selectable, 1);
                        } else if (mediaType == 1) {
                            SelectMediaActivity.appendMediaWithType(getHostActivity(), false, false, 1, selectable, 1);
                        } else if (mediaType == 2) {
                            SelectMediaActivity.appendMediaWithType(getHostActivity(), true, false, 2, selectable, 1);
                        }
                    }
                }
            }

            @Override
            public void onDragStarted() {

            }

            @Override
            public void onDragFinished() {

            }

            // Each move is logged as a reorder attempt with its start and end positions; the list
            // order itself is kept by the adapter.
            @Override
            public void onItemMoved(int initialPosition, int finalPosition) {
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setScreenName("video_editor_activity");
                    JSONObject jsonObjectEvent = new JSONObject();
                    jsonObjectEvent.put("component_name", "reorder");
                    jsonObjectEvent.put("action", "try");
                    JSONObject adjustmentsJsonObject = new JSONObject();
                    adjustmentsJsonObject.put("before", initialPosition);
                    adjustmentsJsonObject.put("after", finalPosition);
                    jsonObjectEvent.put("adjustments", adjustmentsJsonObject);
                    Calendar cal = Calendar.getInstance();
                    long endTime = cal.getTimeInMillis();
                    long timeSpent = endTime - startTimeMillis;
                    jsonObjectEvent.put("time_spent", timeSpent);
                    jsonObjectEvent.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    eventRecord.setEventData(jsonObjectEvent.toString());
                    Log.e("LogEvent", jsonObjectEvent.toString());
                    EventReporter.getInstance().sendEvent(getContext(), eventRecord);
                } catch (Exception e) {

                }
            }
        });
        recyclerView.setAdapter(sortAdapter);
        // Drag is switched on explicitly, so long-press dragging reorders the adapter's scenes.
        RecycItemTouchHelperCallback callback = new RecycItemTouchHelperCallback(sortAdapter, false);
        callback.setDragEnabled(true);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
    }

    private void setupTitleAndButtons() {
        ((TextView) findViewLegacy(R.id.tvBottomTitle)).setText("Re-Order Clips");
        // Confirm: the order is rebuilt from the adapter, and the trailing placeholder is removed
        // before the list goes to DataHolder and to the host.
        findView(R.id.btnRightMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scenes.clear();
                backupScenes.clear();
                scenes.addAll(sortAdapter.getScenes());
                // The placeholder is always the last entry, because added scenes are inserted
                // before it.
                scenes.remove(scenes.size() - 1);
                DataHolder.getInstance().put("intent_extra_scene", scenes);
                editActivity.onSortMediaResult(scenes, 0);
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setScreenName("video_editor_activity");
                    JSONObject jsonObjectEvent = new JSONObject();
                    jsonObjectEvent.put("component_name", "reorder");
                    jsonObjectEvent.put("action", "select");
                    Calendar cal = Calendar.getInstance();
                    long endTime = cal.getTimeInMillis();
                    long timeSpent = endTime - startTimeMillis;
                    jsonObjectEvent.put("time_spent", timeSpent);
                    jsonObjectEvent.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    eventRecord.setEventData(jsonObjectEvent.toString());
                    Log.e("LogEvent", jsonObjectEvent.toString());
                    EventReporter.getInstance().sendEvent(getContext(), eventRecord);
                } catch (Exception e) {

                }
            }
        });
        findView(R.id.sort_prompt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public static SortMediaFragment newInstance() {
        Bundle args = new Bundle();
        SortMediaFragment fragment = new SortMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the confirming button clears hasChanges and calls cancelEdit again, which then takes
     * the no-changes branch and finishes the cancel.
     */
    private void showDiscardDialog() {

        DialogHelper.createDialog(getHostActivity(), context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                }
                , context.getString(R.string.sure), (dialog, which) -> {
                    hasChanges = false;
                    cancelEdit();
                    dialog.dismiss();
                }
                , false, null).show();
    }

    /**
     * With unsaved added media this only shows the dialog. Otherwise both lists are cleared first,
     * so DataHolder and onSortMediaResult receive the emptied backup list.
     */
    public void cancelEdit() {
        if (hasChanges) {
            showDiscardDialog();
        } else {
            scenes.clear();
            backupScenes.clear();
            DataHolder.getInstance().put("intent_extra_scene", backupScenes);
            sendCancelLog();
            editActivity.onSortMediaResult(backupScenes, 0);
        }
    }

    /**
     * Keeps a reference to the caller's list, so the placeholder added in onCreateView and later
     * edits also appear in that list.
     */
    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
        backupScenes.clear();
        backupScenes.addAll(scenes);
    }

    public void setMediaType(int type) {
        mediaType = type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is handled; other results leave the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            hasChanges = true;
            ArrayList<MediaObject> medias = data.getParcelableArrayListExtra("extra_media_list");
            int isExtPic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
            int size = medias.size();
            // The list is rebuilt from the adapter so that drags and deletes made so far are kept
            // before new scenes are inserted.
            scenes.clear();
            scenes.addAll(sortAdapter.getScenes());
            for (int i = 0; i < size; i++) {
                MediaObject media = medias.get(i);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(media);
                // Each new scene goes just before the placeholder: A, B and the placeholder, plus
                // picks C and D, give A, B, C, D and then the placeholder.
                scenes.add(scenes.size() - 1, scene);
                // The ext-pic info is read only when the flag is 1; otherwise the tag gets null.
                if (isExtPic == 1) {
                    ExtPicInfo extPicInfo = data.getParcelableExtra("extra_ext_pic_info");
                    tagMediaObject(media, isExtPic, extPicInfo);
                } else {
                    tagMediaObject(media, isExtPic, null);
                }
            }
            sortAdapter.setScenes(scenes);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sort_media, container, false);
        // DataHolder is used only when setScenes was not called first; the backup is filled before
        // the placeholder is added, so it holds real scenes only.
        if (scenes == null) {
            scenes = DataHolder.getInstance().get("intent_extra_scene");
            backupScenes.clear();
            backupScenes.addAll(DataHolder.getInstance().get("intent_extra_scene"));
        }
        // Trailing placeholder entry used by the adapter for the add item
        scenes.add(null);
        recyclerView = (RecyclerView) findView(R.id.rvDrag);
        // A recreated view starts with no pending changes.
        hasChanges = false;
        setupTitleAndButtons();
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Assumes onCreateView ran, since sortAdapter is created there.
        sortAdapter.clearThumbnailCache();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the host is a VideoEditActivity; the result and the analytics calls rely on it.
        editActivity = (VideoEditActivity) this.getHostActivity();
        Calendar cal = Calendar.getInstance();
        // Starting point for time_spent in every event this screen sends.
        startTimeMillis = cal.getTimeInMillis();
    }
}
