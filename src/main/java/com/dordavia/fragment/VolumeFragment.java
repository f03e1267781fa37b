/*
 * Lets the user set an audio mix level, either for the current clip through the host's volume
 * controller or for the first media object of the host's scene. setUseScene chooses between the
 * two and must be called before the view is built. The host context has to be a SceneListProvider,
 * a PlayerController and an EditorHost. onAttach records the starting level in mixFactor, and in
 * scene mode onCreateView replaces it with the scene's value. Each drag applies its value at once.
 * Cancel restores mixFactor, asking first if the level changed. Confirm hands off to onSure, and
 * every action reports an event with the elapsed time and the clip index.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.PlayerController;
import com.dordavia.EventReporter;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.model.EventRecord;
import com.dordavia.ui.ExtFilterSeekBar;
import com.dordavia.utils.EditorHost;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.VolumeController;

import java.util.Calendar;

import org.json.JSONObject;

public class VolumeFragment extends BaseFragment {
    private PlayerController callback;
    private ExtFilterSeekBar seekBar;
    private VolumeController volumeController;
    private Scene scene;
    private AppCompatTextView progressText;
    /**
     * When false, edits go to the current clip through volumeController. When true, they go to the
     * first media object of the scene.
     */
    private boolean useScene = false;
    /**
     * The level in effect on entry. Cancel restores this value and compares the live level against
     * it.
     */
    private int mixFactor;

    private SceneListProvider sceneProvider;
    private VideoEditActivity activity;
    /**
     * Wall-clock milliseconds, set in onViewCreated. Each event's time_spent is the current time
     * minus this value.
     */
    long startTime = 0;

    /**
     * The arguments bundle stays empty, so the edit target has to be set afterwards through
     * setUseScene.
     */
    public static VolumeFragment newInstance() {
        Bundle args = new Bundle();
        VolumeFragment fragment = new VolumeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Unless keep is set, restores the volume that was in effect when the fragment was attached
    private void onBack(boolean keep) {
        // In the shown code the only call is onBack(false) from the confirm dialog, so the restore
        // branch is the path that runs.
        if (!keep) {
            if (!useScene) {
                // The starting factor goes back through the controller first, and then the
                // controller's value is copied into the clip so that both agree.
                volumeController.setFactor(mixFactor);
                callback.getCurrentClip().setOriginalMixFactor(volumeController.getFactor());
            } else {
                // Scene mode restores the first media object only. An empty media list throws
                // here, before callback.onBack is reached.
                MediaObject mediaObject = scene.getAllMedia().get(0);
                mediaObject.setMixFactor(mixFactor);
            }
        }
        callback.onBack();
    }

    private void showCancelConfirm() {
        // Shows no dialog when the fragment is not active, so cancel does nothing then.
        if (!active) {
            return;
        }
        // The negative button does nothing. The positive one reports a cancel event, restores the
        // starting level, returns and dismisses the dialog.
        DialogHelper.createDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel),
                (dialog, which) -> {

                },
                context.getString(R.string.sure), (dialog, which) -> {
                    // Any exception while building or reporting the event is swallowed, so the
                    // restore below still runs.
                    try {
                        EventRecord eventRecord = new EventRecord();
                        eventRecord.setSource("video_editor_activity");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("component_name", "volume");
                        jsonObject.put("action", "cancel");
                        jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                        jsonObject.put("clip_index", Integer.toString(activity.getClipIndex()));
                        eventRecord.setPayload(jsonObject.toString());
                        Log.e("LogEvent", jsonObject.toString());
                        EventReporter.getInstance().report(getContext(), eventRecord);
                    } catch (Exception e) {

                    }

                    onBack(false);
                    dialog.dismiss();
                }, false, null).show();
    }

    public void onCancelClicked() {
        if (getHostActivity() == null) {
            return;
        }
        // Compares against the source that holds the live value in each mode. For example,
        // entering at 60 and dragging to 80 gives 60 != 80, so the dialog shows. Dragging back to
        // 60 skips it.
        int curValue = useScene ? seekBar.getProgress() : volumeController.getFactor();
        if (mixFactor != curValue) {
            showCancelConfirm();
        } else {

            // Nothing changed, so the cancel is reported and the fragment returns without
            // restoring, since the level is already the starting one.
            try {
                EventRecord eventRecord = new EventRecord();
                eventRecord.setSource("video_editor_activity");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("component_name", "volume");
                jsonObject.put("action", "cancel");
                jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                jsonObject.put("clip_index", Integer.toString(activity.getClipIndex()));
                eventRecord.setPayload(jsonObject.toString());
                Log.e("LogEvent", jsonObject.toString());
                EventReporter.getInstance().report(getContext(), eventRecord);
            } catch (Exception e) {
            }
            callback.onBack();
        }
    }

    public void setUseScene(boolean useScene) {
        this.useScene = useScene;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast throws ClassCastException if the host context lacks that interface.
        sceneProvider = (SceneListProvider) context;
        callback = (PlayerController) context;
        volumeController = ((EditorHost) context).getVolumeController();
        // This is captured from the controller even in scene mode. onCreateView then overwrites it
        // with the scene's value.
        mixFactor = volumeController.getFactor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_volume, container, false);

        activity = (VideoEditActivity) getHostActivity();
        seekBar = (ExtFilterSeekBar) findView(R.id.sb_factor);
        progressText = (AppCompatTextView) findView(R.id.txt_volume_process);
        // With a maximum of 100, the progress and the shown percentage are the same number.
        seekBar.setMax(100);

        if (useScene) {
            scene = sceneProvider.getScene();
            // If the scene has no media, the error is printed, the bar keeps its default progress,
            // and mixFactor stays at the controller's value from onAttach.
            try {
                MediaObject mediaObject = scene.getAllMedia().get(0);
                mixFactor = mediaObject.getMixFactor();
                seekBar.setProgress(mixFactor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            seekBar.setProgress(volumeController.getFactor());
        }
        // Runs later on the view's message queue, labelling whatever progress was set above, for
        // example 60 becomes "60%".
        seekBar.post(() -> progressText.setText(seekBar.getProgress() + "%"));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int startProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are applied, so setting the progress from code
                // never alters the media.
                if (fromUser) {
                    progressText.setText(progress + "%");
                    if (useScene) {
                        // The scene is fetched again on every change instead of reusing the field.
                        scene = sceneProvider.getScene();
                        MediaObject mediaObject = scene.getAllMedia().get(0);
                        mediaObject.setMixFactor(progress);
                    } else {
                        volumeController.setFactor(progress);
                        callback.getCurrentClip().setOriginalMixFactor(volumeController.getFactor());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holds the level at the start of the drag, which becomes the event's "before"
                // value.
                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setSource("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "volume");
                    JSONObject payloadJson = new JSONObject();
                    payloadJson.put("before", startProgress);
                    payloadJson.put("after", seekBar.getProgress());
                    jsonObject.put("adjustments", payloadJson);
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(activity.getClipIndex()));
                    eventRecord.setPayload(jsonObject.toString());
                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().report(getContext(), eventRecord);
                } catch (Exception e) {
                }

                // Calls the controller's start once the drag ends, after the adjustment event is
                // reported.
                callback.start();
            }
        });
        ((AppCompatTextView) findView(R.id.tv_volume)).setText(R.string.videoVoice);
        ((TextView) findView(R.id.tvBottomTitle)).setText(R.string.volume);
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm keeps the applied level. onSure runs first, the select event is reported
                // after it, and mixFactor is not restored.
                callback.onSure();
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setSource("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "volume");
                    jsonObject.put("action", "select");
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(activity.getClipIndex()));
                    eventRecord.setPayload(jsonObject.toString());
                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().report(getContext(), eventRecord);
                } catch (Exception e) {

                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the clock that every later event measures time_spent from.
        startTime = Calendar.getInstance().getTimeInMillis();
    }

}
