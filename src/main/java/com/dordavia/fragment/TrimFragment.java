/*
 * Shows a volume slider in the shared filter-strength layout, starting at 50, and reports it
 * through VolumeListener. onVolumeChanged fires during user drags, and onVolumeConfirmed receives
 * the current value when the confirm button is pressed.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dordavia.R;

public class TrimFragment extends BaseFragment {
    private TextView titleView;
    private SeekBar volumeSeekbar;
    private int defaultVolume = 50;

    /**
     * 音量调节
     */
    public interface VolumeListener {
        void onVolumeChanged(int progress);
        void onVolumeConfirmed(int progress);
    }

    private VolumeListener volumeListener;

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.filter_sbar_layout, null);
        findView(R.id.strengthLayout).setVisibility(View.VISIBLE);

        setupViews();
        return rootView;
    }

    private void setupViews() {
        titleView = (TextView) findView(R.id.tvDialogTitle);
        titleView.setText(R.string.media_volume);

        volumeSeekbar = (SeekBar) findView(R.id.sbarStrength);
        // The progress is set before the listener is attached, and onProgressChanged passes on
        // only user changes, so the initial 50 is never reported as a change.
        volumeSeekbar.setProgress(defaultVolume);

        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && volumeListener != null) {
                    volumeListener.onVolumeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Confirm reports the bar's current value even if the user never moved it.
        findView(R.id.btnDialogSure).setOnClickListener(v -> {
            if (volumeListener != null) {
                volumeListener.onVolumeConfirmed(volumeSeekbar.getProgress());
            }
        });
    }
}
