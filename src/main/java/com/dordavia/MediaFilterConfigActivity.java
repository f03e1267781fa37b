/*
 * Reads the six values from the extras into param and hands the toning fragment a clone of them as
 * its original values. param itself is what getCurrentMediaParam exposes to the fragment. Cancel
 * closes the screen with no result. Sure reads the six values back from param and returns each one
 * under its key. Nothing is previewed here, so the three toning callbacks do nothing.
 */
package com.dordavia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dordavia.fragment.FilterConfigFragment;
import com.dordavia.utils.IMediaParamImp;
import com.dordavia.utils.MediaParamController;

/**
 * The stand-alone toning screen: adjusts the colour values it is opened with (extras
 * "brightness", "contrast", "saturation", "sharpen", "white", "vignette"; absent = not set) and
 * returns them, under the same names, on sure.
 */
public class MediaFilterConfigActivity extends AppCompatActivity implements MediaParamController {

    /**
     * The order matters: index i pairs a key with the setter call and the slot of the out array at
     * that same index.
     */
    private static final String[] KEYS = {"brightness", "contrast", "saturation", "sharpen", "white", "vignette"};

    private final IMediaParamImp param = new IMediaParamImp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.media_filter_config_container);
        setContentView(container);
        float[] values = new float[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            // NaN marks an extra the caller did not pass, and it goes to the setter as it is.
            values[i] = getIntent().getFloatExtra(KEYS[i], Float.NaN);
        }
        param.setBrightness(values[0]);
        param.setContrast(values[1]);
        param.setSaturation(values[2]);
        param.setSharpen(values[3]);
        param.setWhite(values[4]);
        param.setVignette(values[5]);
        FilterConfigFragment toning = FilterConfigFragment.newInstance();
        // The fragment keeps the clone as its original values, apart from param, which is the
        // object that sure reads.
        toning.setOriginalParam(param.clone());
        toning.setActionCallback(new FilterConfigFragment.ActionCallback() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSure() {
                float[] out = {param.getBrightness(), param.getContrast(), param.getSaturation(),
                        param.getSharpen(), param.getWhite(), param.getVignette()};
                Intent result = new Intent();
                // Each of the six keys is written back, whether or not it was passed in.
                for (int i = 0; i < KEYS.length; i++) {
                    result.putExtra(KEYS[i], out[i]);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.media_filter_config_container, toning).commit();
    }

    @Override
    public IMediaParamImp getCurrentMediaParam() {
        return param;
    }

    /**
     * These three are empty: this screen has no preview to update while a value is dragged or
     * committed.
     */
    @Override
    public void onToningStart(int titleRes, float value) {
    }

    @Override
    public void onToningChanged(float value) {
    }

    @Override
    public void onToningCommit() {
    }
}
