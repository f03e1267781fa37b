/*
 * Editing panel with two modes, rotate and flip, each with its own row of buttons. Taps go to a
 * RotateListener and each action is logged as an analytics event. onCreateView finds the views,
 * checks the rotate radio, tells a VideoEditActivity host that a sub-editor is shown, and wires
 * the clicks. onViewCreated then stores the activity and the start time that trackEvent reads.
 * confirmEdit calls onSure and closes the editor; requestCancel asks for confirmation before
 * calling onBack and closing.
 */
package com.dordavia.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.EventReporter;
import com.dordavia.model.EventRecord;
import com.dordavia.utils.DialogHelper;

import java.util.Calendar;

import org.json.JSONObject;

public class RotateFragment extends BaseFragment {

    private LinearLayout rotatePanel, flipPanel;
    private AppCompatTextView clockwiseText, anticlockwiseText;
    private AppCompatTextView horizontalText, verticalText;
    private RadioGroup modeGroup;
    private AppCompatRadioButton rotateRadio, flipRadio;

    /**
     * Must be set through setRotateListener before the action buttons are tapped, because their
     * handlers call it without a null check.
     */
    private RotateListener rotateListener;
    /**
     * Set in onViewCreated. trackEvent reads the current clip index from it.
     */
    VideoEditActivity activity;

    private void initViews() {
        rotatePanel = (LinearLayout) findView(R.id.llrotate);
        flipPanel = (LinearLayout) findView(R.id.llflip);
        clockwiseText = (AppCompatTextView) findView(R.id.clockwise);
        anticlockwiseText = (AppCompatTextView) findView(R.id.anticlockwise);
        horizontalText = (AppCompatTextView) findView(R.id.txt_horizontal);
        verticalText = (AppCompatTextView) findView(R.id.txt_vertical);
        rotateRadio = (AppCompatRadioButton) findView(R.id.rdrotate);
        flipRadio = (AppCompatRadioButton) findView(R.id.rdflip);
        modeGroup = (RadioGroup) findView(R.id.rdCanvasradioGrp);
        // Posted to the group's message queue, so the radios are checked after this method
        // returns, not at once.
        modeGroup.post(new Runnable() {
            @Override
            public void run() {
                rotateRadio.setChecked(true);
                flipRadio.setChecked(false);
            }
        });

        // Does anything only when the host is a VideoEditActivity.
        refreshActivityState();
    }

    private void bindListeners() {
        rotateRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radios are set by hand and the panels toggled together, so exactly one panel
                // shows at a time.
                rotateRadio.setChecked(true);
                flipRadio.setChecked(false);
                rotatePanel.setVisibility(View.VISIBLE);
                flipPanel.setVisibility(View.GONE);
                trackEvent("try", "rotate", "");
            }
        });
        flipRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateRadio.setChecked(false);
                flipRadio.setChecked(true);
                rotatePanel.setVisibility(View.GONE);
                flipPanel.setVisibility(View.VISIBLE);
                trackEvent("try", "flip", "");

            }
        });

        clockwiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateListener.rotateClockwise();
                trackEvent("try", "rotate", "clockwise");
            }
        });
        anticlockwiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateListener.rotateAnticlockwise();
                trackEvent("try", "rotate", "anticlockwise");

            }
        });
        horizontalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateListener.flipHorizontal();
                trackEvent("try", "flip", "horizontal");

            }
        });
        verticalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateListener.flipVertical();
                trackEvent("try", "flip", "vertical");

            }
        });
    }

    public static RotateFragment newInstance() {
        Bundle args = new Bundle();
        RotateFragment fragment = new RotateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface RotateListener {
        void rotateClockwise();

        void flipVertical();

        void flipHorizontal();

        void rotateAnticlockwise();

        void onSure();

        void onBack();
    }

    /**
     * Time in millis when the view was created. trackEvent reports the time elapsed since then.
     */
    long startTime = 0;

    /**
     * Builds a JSON event, leaving out category or selected item when they are empty strings. For
     * example, a view created at 10000 ms and a tap at 13500 ms gives time_spent 3500. Any
     * exception is swallowed, so a failed build only drops that event.
     */
    private void trackEvent(String action, String category, String itemselected) {
        try {
            EventRecord mEventRecod = new EventRecord();
            mEventRecod.setScreenName("video_editor_activity");
            JSONObject jsonEvent = new JSONObject();
            jsonEvent.put("component_name", "rotate");
            jsonEvent.put("action", action);
            if (!category.equalsIgnoreCase("")) {
                jsonEvent.put("component_category", category);
            }
            if (!itemselected.equalsIgnoreCase("")) {
                jsonEvent.put("component_item_selected", itemselected);
            }

            long endtime = Calendar.getInstance().getTimeInMillis();
            long time_spent = endtime - startTime;
            jsonEvent.put("time_spent", time_spent);
            // The clip index is sent as a string.
            jsonEvent.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
            mEventRecod.setEventData(jsonEvent.toString());
            Log.e("LogEvent", jsonEvent.toString());
            EventReporter.getInstance().logEvent(getContext(), mEventRecod);
        } catch (Exception e) {
        }
    }

    public void closeEditor() {
        // Closes the sub-editor only when the host is a VideoEditActivity; for any other host this
        // does nothing.
        if (getBaseActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getBaseActivity()).closeSubEditor();
        }
    }

    public void requestCancel() {
        showCancelDialog();

    }

    public void confirmEdit() {
        // With no listener set, confirming does nothing: there is no onSure call, no close and no
        // event.
        if (null != rotateListener) {
            rotateListener.onSure();
            closeEditor();
            trackEvent("Select", "", "");

        }
    }

    public void showCancelDialog() {
        DialogHelper.createDialog(this.context, context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    // The sure button logs the cancel, reverts through onBack and closes the
                    // editor, but only when a listener is set. The cancel button's handler does
                    // nothing.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (rotateListener != null) {
                            trackEvent("cancel", "", "");

                            rotateListener.onBack();
                            closeEditor();

                        }
                    }
                }, false, null).show();

    }

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rotate, container, false);
        initViews();
        bindListeners();
        return rootView;
    }

    public void refreshActivityState() {
        if (getBaseActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getBaseActivity()).onSubEditorShown();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the host is not a VideoEditActivity. The start time resets
        // each time the view is created.
        activity = (VideoEditActivity) getBaseActivity();
        long endtime = Calendar.getInstance().getTimeInMillis();
        startTime = endtime;
    }

}
