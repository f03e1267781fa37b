/*
 * Lets the user choose an output aspect ratio from six radio buttons, applying each change at once
 * through the host's PlayerController and moving playback back to position 0. When the views are
 * built it reads the current ratio from the host's editor state, checks the matching button and
 * keeps its id as selectedId. Confirm stores the checked button as the new selectedId; cancel
 * checks selectedId again before calling onBack. The host must implement both PlayerController and
 * EditorHost. After each change the group stays disabled for 800 ms.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordavia.R;
import com.dordavia.PlayerController;
import com.dordavia.utils.EditorHost;
import com.dordavia.utils.PlaybackUtils;

public class ProportionFragment extends BaseFragment {
    private PlayerController listener;
    /**
     * The last confirmed button; cancel returns the group to it.
     */
    private int selectedId = R.id.rbProportionOri;
    private RadioGroup radioGroup;
    /**
     * Set before initViews checks the starting button so that this programmatic check does not
     * apply a ratio; the first callback clears it.
     */
    private boolean ignoreCheckChange;
    private EditorHost proportionProvider;

    private void initViews() {
        ignoreCheckChange = true; // 忽略首次的 check 状态改变
        radioGroup = (RadioGroup) findView(R.id.rgProportionLine1);
        ((TextView) findView(R.id.tvBottomTitle)).setText(R.string.more_orientation);
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming stores the checked button so a later cancel goes back to it.
                selectedId = radioGroup.getCheckedRadioButtonId();
                listener.onSure();
            }
        });
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId of -1 (group cleared) is skipped like the initial event and also
                // clears the flag.
                if (ignoreCheckChange || checkedId == -1) {
                    ignoreCheckChange = false;
                    return;
                }
                // Each child is disabled too, so no button can be tapped until enableGroupRunnable
                // runs.
                disableGroup();
                RadioButton radioButton = (RadioButton) findView(checkedId);
                if (radioButton.isChecked()) {
                    applyProportion(checkedId);
                }
                // Turns the buttons back on 800 ms later.
                radioGroup.postDelayed(enableGroupRunnable, 800);
            }
        });
        // Matched by exact float equality against the same constants applyProportion writes: 16/9
        // stored as 1.7777778f finds the 16:9 button. Any other stored value falls back to the
        // original button.
        float proportionAsp = proportionProvider.getEditorState().getProportionAsp();
        if (proportionAsp == 0f) {
            selectedId = R.id.rbProportionOri;
            ((RadioButton) findView(R.id.rbProportionOri)).setSelected(true);
        } else if (proportionAsp == 1.0f) {
            selectedId = R.id.rbProportion1x1;
            ((RadioButton) findView(R.id.rbProportion1x1)).setSelected(true);
        } else if (proportionAsp == 1.7777778f) {
            selectedId = R.id.rbProportion169;
            ((RadioButton) findView(R.id.rbProportion169)).setSelected(true);
        } else if (proportionAsp == 0.5625f) {
            selectedId = R.id.rbProportion916;
            ((RadioButton) findView(R.id.rbProportion916)).setSelected(true);
        } else if (proportionAsp == 0.75f) {
            selectedId = R.id.rbProportion34;
            ((RadioButton) findView(R.id.rbProportion34)).setSelected(true);
        } else if (proportionAsp == 1.3333334f) {
            selectedId = R.id.rbProportion43;
            ((RadioButton) findView(R.id.rbProportion43)).setSelected(true);
        } else {
            selectedId = R.id.rbProportionOri;
            ((RadioButton) findView(R.id.rbProportionOri)).setSelected(true);
        }
        ((RadioButton) findView(selectedId)).setChecked(true);
    }

    /**
     * The selected flag (highlight) is handled apart from the checked state: all flags are
     * cleared, then only the new button's is set. An id outside the six leaves nothing highlighted
     * and sends ratio 0.
     */
    private void applyProportion(int newSelectedId) {
        float ratio = 0f;
        clearSelectedStates();
        if (newSelectedId == R.id.rbProportionOri) {
            ratio = 0f;
            ((RadioButton) findView(R.id.rbProportionOri)).setSelected(true);
        } else if (newSelectedId == R.id.rbProportion1x1) {
            ratio = 1.0f;
            ((RadioButton) findView(R.id.rbProportion1x1)).setSelected(true);
        } else if (newSelectedId == R.id.rbProportion169) {
            ratio = 1.7777778f;
            ((RadioButton) findView(R.id.rbProportion169)).setSelected(true);
        } else if (newSelectedId == R.id.rbProportion916) {
            ratio = 0.5625f;
            ((RadioButton) findView(R.id.rbProportion916)).setSelected(true);
        } else if (newSelectedId == R.id.rbProportion34) {
            ratio = 0.75f;
            ((RadioButton) findView(R.id.rbProportion34)).setSelected(true);
        } else if (newSelectedId == R.id.rbProportion43) {
            ratio = 1.3333334f;
            ((RadioButton) findView(R.id.rbProportion43)).setSelected(true);
        }
        // After the host gets the new ratio, playback goes back to position 0 and the player is
        // refreshed.
        listener.onProportionChanged(ratio);
        PlaybackUtils.getInstance().setPosition(0);
        PlaybackUtils.refreshPlayer();
    }

    private void disableGroup() {
        radioGroup.setEnabled(false);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }

    private Runnable enableGroupRunnable = new Runnable() {
        @Override
        public void run() {
            radioGroup.setEnabled(true);
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                radioGroup.getChildAt(i).setEnabled(true);
            }
        }
    };

    /**
     * Clears only the selected flags; the group's checked button is unchanged.
     */
    private void clearSelectedStates() {
        ((RadioButton) findView(R.id.rbProportionOri)).setSelected(false);
        ((RadioButton) findView(R.id.rbProportion1x1)).setSelected(false);
        ((RadioButton) findView(R.id.rbProportion169)).setSelected(false);
        ((RadioButton) findView(R.id.rbProportion916)).setSelected(false);
        ((RadioButton) findView(R.id.rbProportion34)).setSelected(false);
        ((RadioButton) findView(R.id.rbProportion43)).setSelected(false);
    }

    /**
     * If the user moved from Ori to 1x1, re-checking Ori fires the change listener (the flag is
     * already false), so ratio 0 is applied again before onBack. If the same button is still
     * checked, no callback fires.
     */
    public void cancel() {
        ((RadioButton) findView(selectedId)).setChecked(true);
        listener.onBack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host does not implement these interfaces.
        listener = (PlayerController) context;
        proportionProvider = (EditorHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_proportion, container, false);
        // initViews looks up views through rootView, so it runs only after the layout is inflated.
        initViews();
        return rootView;
    }
}
