/*
 * Lets the user set two volumes in the video editor, a voiceover or sound-mix level and the
 * original clip level, each on a 0–100 seek bar, and then keep or roll back the change. onAttach
 * takes the player, the volume controller and an optional volume host from the hosting context.
 * onCreateView records each starting level as a baseline and wires the bars so that dragging
 * writes straight into AudioInfo, SoundInfo or the VolumeController. Releasing a bar starts
 * playback if it is stopped and reports an analytics event. The cancel path compares current
 * levels with the baselines and, if they differ, asks before restoreAndExit writes the baselines
 * back.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.content.DialogInterface;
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

import com.dordavia.EventReporter;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.fragment.host.OnSelectListener;
import com.dordavia.model.EventRecord;
import com.dordavia.model.SoundInfo;
import com.dordavia.ui.ExtFilterSeekBar;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.EditorHost;
import com.dordavia.utils.VolumeController;

import java.util.Calendar;

import org.json.JSONObject;

public class AudioVolumeFragment extends BaseFragment {
    private ExtFilterSeekBar audioSeekBar;
    private ExtFilterSeekBar videoSeekBar;
    private PlayerController editor;
    private VolumeController volumeController;
    private AudioInfo audioInfo;
    private SoundInfo soundInfo;
    /**
     * Current voiceover mix level, kept in step with soundInfo only; it stays 0 when only
     * audioInfo is set.
     */
    private int mixFactor;
    /**
     * Voiceover level read when the view was created and used as the cancel baseline; if both
     * audioInfo and soundInfo are set, the soundInfo value wins because it is read second.
     */
    private int audioFactor;
    private OnSelectListener volumeHost;
    private VolumeListener callback;
    /**
     * Original clip level read from volumeController when the view was created, the second cancel
     * baseline.
     */
    private int originalFactor;
    private String category;
    private VideoEditActivity activity;
    /**
     * Timestamp in milliseconds supplied by setStartTime; analytics events report the time elapsed
     * since it.
     */
    private long startTime;

    public static AudioVolumeFragment newInstance() {
        Bundle args = new Bundle();
        AudioVolumeFragment fragment = new AudioVolumeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * When isFresh is false, the controller, the voiceover model, both seek bars and the editor's
     * stored original mix factor all return to the values read in onCreateView, and the host hears
     * the restored original level. Example: with a voiceover baseline of 80 and an original
     * baseline of 50, after dragging to 30 and 90 the bars go back to 80 and 50. In either case
     * callback.onBack then runs, so the caller leaves the panel.
     */
    private void restoreAndExit(boolean isFresh) {
        if (!isFresh) {
            volumeController.updateFactor(originalFactor);
            if (audioInfo != null) {
                audioInfo.setFactor(audioFactor);
            }
            if (soundInfo != null) {
                soundInfo.setMixFactor(audioFactor);
                mixFactor = audioFactor;
            }
            audioSeekBar.setProgress(audioFactor);
            videoSeekBar.setProgress(originalFactor);
            // Stores the controller's own value after the update rather than originalFactor
            // directly.
            editor.getEditData().setOriginalMixFactor(volumeController.getFactor());
            if (volumeHost != null) {
                volumeHost.onOriginalVolumeChanged(volumeController.getFactor());
            }
        }
        if (callback != null) callback.onBack();
    }

    public int getMixFactor() {
        return mixFactor;
    }

    /**
     * The cancel button leaves everything as it is; only the confirm button rolls back, through
     * restoreAndExit(false).
     */
    public void showCancelDialog() {
        DialogHelper.createDialog(context, context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreAndExit(false);
                dialog.dismiss();
            }
        }, false, null).show();
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }


    public void setCallback(VolumeListener callback) {
        this.callback = callback;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting context must implement both PlayerController and EditorHost, or these casts
        // throw ClassCastException; OnSelectListener is optional and volumeHost stays null without
        // it.
        editor = (PlayerController) context;
        volumeController = ((EditorHost) context).getVolumeController();
        this.editor = editor;
        if (context instanceof OnSelectListener) {
            this.volumeHost = (OnSelectListener) context;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audio_volume, container, false);
        audioSeekBar = findView(R.id.sbAudio);
        // Both bars run from 0 to 100, so every factor handled here is a percentage.
        audioSeekBar.setMax(100);
        activity = (VideoEditActivity) getHostActivity();
        if (audioInfo != null) {
            int volume = audioInfo.getFactor();
            audioFactor = volume;
            audioSeekBar.setProgress(audioFactor);
        }
        // Read after audioInfo, so when both models are set the SoundInfo level overrides both the
        // baseline and the bar position.
        if (soundInfo != null) {
            int factor = soundInfo.getMixFactor();
            audioFactor = factor;
            mixFactor = factor;
            audioSeekBar.setProgress(mixFactor);
        }
        // Posted so the label is filled in later on the UI thread, after this method has returned;
        // a bar at 75 shows "75%".
        audioSeekBar.post(new Runnable() {
            @Override
            public void run() {
                AppCompatTextView textView = findView(R.id.txt_voiceover_process);
                textView.setText(audioSeekBar.getProgress() + "%");
            }
        });
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Whether the most recent progress change came from a drag; onStopTrackingTouch
            // resumes playback only when it did.
            boolean fromUser;
            // Progress at touch-down, reported as the before value of the adjustment.
            private int startVolume;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.fromUser = fromUser;
                // Calls to setProgress from onCreateView or restoreAndExit pass fromUser false, so
                // they leave the models untouched.
                if (fromUser) {
                    AppCompatTextView textView = findView(R.id.txt_voiceover_process);
                    textView.setText(progress + "%");
                    if (audioInfo != null) {
                        audioInfo.setFactor(progress);
                    }

                    if (soundInfo != null) {
                        soundInfo.setMixFactor(progress);
                        mixFactor = progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startVolume = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Starts playback so the user hears the new level; an editor that is already
                // playing is left alone.
                if (fromUser) {
                    if (!editor.isPlaying()) {
                        editor.start();
                    }
                }
                // Report the volume adjustment as an analytics event
                try {
                    // A failure anywhere while building or sending the event is caught below, so
                    // it does not propagate out of the touch callback.
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject prop = new JSONObject();
                    prop.put("component_name", "audio");
                    prop.put("component_action", "volume_button_clicked");
                    prop.put("action", "try");
                    prop.put("component_category", category);
                    prop.put("component_item_selected", "voiceover");
                    JSONObject adjustments = new JSONObject();
                    adjustments.put("before", startVolume);
                    adjustments.put("after", seekBar.getProgress());
                    prop.put("adjustments", adjustments);
                    // Elapsed milliseconds since startTime: a start of 10000 and a release at
                    // 13500 give 3500.
                    prop.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    prop.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    eventRecord.setProperties(prop.toString());
                    Log.e("LogEvent", prop.toString());
                    EventReporter.getInstance().report(getContext(), eventRecord);
                } catch (Exception ignore) {
                }
            }
        });

        videoSeekBar = findView(R.id.sbarVideo);
        videoSeekBar.setMax(100);
        // The original clip baseline comes from the shared VolumeController rather than from a
        // setter.
        int volume = volumeController.getFactor();
        originalFactor = volume;
        videoSeekBar.setProgress(originalFactor);
        videoSeekBar.post(new Runnable() {
            @Override
            public void run() {
                AppCompatTextView textView = findView(R.id.txt_orignal_process);
                textView.setText(videoSeekBar.getProgress() + "%");
            }
        });
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean fromUser;
            private int startVolume;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.fromUser = fromUser;
                if (fromUser) {
                    AppCompatTextView textView = findView(R.id.txt_orignal_process);
                    textView.setText(progress + "%");
                    // Dragging applies the level at once through the controller and mirrors it
                    // into the edit data; cancelling relies on originalFactor to undo this.
                    volumeController.updateFactor(progress);
                    editor.getEditData().setOriginalMixFactor(volumeController.getFactor());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startVolume = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (fromUser) {
                    if (!editor.isPlaying()) {
                        editor.start();
                    }
                }
                // Report the volume adjustment as an analytics event
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject prop = new JSONObject();
                    prop.put("component_name", "audio");
                    prop.put("component_action", "volume_button_clicked");
                    prop.put("action", "try");
                    prop.put("component_category", category);
                    // Same event shape as the voiceover bar, told apart only by this item value.
                    prop.put("component_item_selected", "original");
                    JSONObject adjustments = new JSONObject();
                    adjustments.put("before", startVolume);
                    adjustments.put("after", seekBar.getProgress());
                    prop.put("adjustments", adjustments);
                    prop.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    prop.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    eventRecord.setProperties(prop.toString());
                    Log.e("LogEvent", prop.toString());
                    EventReporter.getInstance().report(getContext(), eventRecord);
                } catch (Exception ignore) {
                }

            }
        });
        ((TextView) findView(R.id.tvBottomTitle)).setText(R.string.volume);
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel takes the same path as a system back press.
                handleBack();
            }
        });
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming keeps the current levels without restoring any baseline, and tells
                // the host the final original level.
                if (callback != null) callback.onSure();
                if (volumeHost != null) volumeHost.onOriginalVolumeChanged(volumeController.getFactor());
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Leaves directly when both levels still match their baselines and asks first otherwise.
     * Example: a voiceover at 60 with baseline 60 and an original at 80 with baseline 100 brings
     * up the dialog. The voiceover model checked is audioInfo when set, else soundInfo; with
     * neither set, neither the callback nor the dialog runs. The return value is -1 in every case.
     */
    @Override
    public int handleBack() {
        if (audioInfo != null) {
            if (audioFactor == audioInfo.getFactor() && originalFactor == volumeController.getFactor()) {
                if (callback != null) callback.onBack();
            } else {
                showCancelDialog();
            }
        } else {
            if (soundInfo != null) {
                if (audioFactor == soundInfo.getMixFactor() && originalFactor == volumeController.getFactor()) {
                    if (callback != null) callback.onBack();
                } else {
                    showCancelDialog();
                }
            }
        }
        return -1;
    }

    /**
     * Implemented by the owner of this panel: onSure runs when the user keeps the changes, and
     * onBack runs after leaving unchanged or after a rollback.
     */
    public interface VolumeListener {
        void onSure();

        void onBack();
    }
}
