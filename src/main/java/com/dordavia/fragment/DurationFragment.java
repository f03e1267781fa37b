/*
 * Lets the user pick a photo's display duration on a ruler seek bar and hands it to the host
 * activity. The scene given through setScene supplies the starting value when the view is created,
 * and a posted runnable then fills in the bar and label. Dragging updates only the label, and the
 * value is kept when the drag stops. The confirm button passes that value and the apply-to-all
 * checkbox to the host, while cancel calls the host's back handling.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvaza.models.Scene;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.ui.RulerSeekbar;

import java.text.DecimalFormat;

/**
 * 时长设置Fragment
 */
public class DurationFragment extends BaseFragment {

    private String  tag2 = "DurationFragment";
    /**
     * 时长
     */
    private TextView durationText;
    private RulerSeekbar rulerSeekbar;
    private CheckBox cbApplyAll;
    private Scene scene;
    private TextView titleText;
    private ImageView cancelButton;
    private ImageView sureButton;
    private boolean isChanged = false;

    public static DurationFragment newInstance() {
        Bundle args = new Bundle();
        DurationFragment fragment = new DurationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(){
        cbApplyAll = findView(R.id.cbDurationApplyToAll);
        durationText = findView(R.id.tvCurDuration);
        rulerSeekbar = findView(R.id.dragViewDuration);
        rulerSeekbar.setOnSeekListener(seekListener);
        // The bar runs from 0 to 100, which toProgress and toDuration map onto 0.1 to 8.0 seconds.
        rulerSeekbar.setMax(100);
        // Posted so it runs after onCreateView has read the scene's duration, which happens only
        // after initViews returns.
        rulerSeekbar.post(new Runnable() {
            @Override
            public void run() {
                updateDurationText(duration);
                rulerSeekbar.setProgress(toProgress(duration,rulerSeekbar.getMax()));
            }
        });
        titleText = findView(R.id.tvBottomTitle);
        titleText.setText(R.string.photo_duration);
        cancelButton = findView(R.id.ivCancel);
        // The host must implement PlayerController for this cast.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PlayerController) getHostActivity()).onBack();
            }
        });
        sureButton = findView(R.id.ivSure);
        // The host must be a VideoEditActivity; it receives the stored duration and whether to
        // apply it to every photo.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VideoEditActivity) getHostActivity()).setPhotoDuration(duration, cbApplyAll.isChecked());
            }
        });
    }

    private void updateDurationText(float duration){
        // Two decimals with a seconds suffix: 4.05 shows as 4.05秒 and 0.1 as 0.10秒.
        durationText.setText(FORMAT.format(duration)+"秒");
    }

    private final DecimalFormat FORMAT = new DecimalFormat("##0.00");

    private float duration;
    private final float minDuration = 0.1f;
    /**
     * Holds the span 7.9, not the top value: progress 0 is 0.1 seconds and full progress is 0.1 +
     * 7.9 = 8.0.
     */
    private final float maxDuration = 8.0f-0.1f;

    private float toProgress(float duration,int max){
        // Inverse of toDuration: 4.05 seconds on a bar of 100 gives 100 × 3.95 / 7.9 = 50.
        return max*(duration-0.1f)/maxDuration;
    }

    private float toDuration(float progress,int max){
        // Progress 50 of 100 gives 7.9 × 0.5 + 0.1 = 4.05 seconds.
        return maxDuration*progress/max+0.1f;
    }

    private RulerSeekbar.OnSeekListener seekListener = new RulerSeekbar.OnSeekListener() {
        @Override
        public void onSeekStart(float progress, int max) {
            updateDurationText(toDuration(progress,max));
        }

        @Override
        public void onSeeking(float progress, int max) {
            updateDurationText(toDuration(progress,max));
        }

        @Override
        public void onSeekStop(float progress, int max) {
            // Only the end of a drag changes the stored duration that the confirm button sends.
            duration = toDuration(progress,max);
        }
    };

    public void setScene(Scene scene){
        this.scene = scene;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_duration,container,false);
        initViews();
        // setScene must have been called first, since the scene is read here; the runnable posted
        // in initViews picks up this value.
        duration = scene.getDuration();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
