/*
 * Lets the user pick one of three frame proportions and writes the choice straight to the host
 * activity through EditorCallback. onAttach stores the activity. onCreateView checks the radio
 * button that matches the editor's current proportion. One click listener, shared by the three
 * buttons, then sets the new value.
 */
package com.dordavia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dordavia.R;
import com.dordavia.EditorCallback;

public class QuikSettingFragment extends BaseFragment {

    private EditorCallback editor;

    public static QuikSettingFragment newInstance() {
        return new QuikSettingFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Throws ClassCastException if the host activity does not implement EditorCallback.
        editor = (EditorCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quik_setting_layout, null);
        RadioGroup mProGroup = (RadioGroup) rootView.findViewById(R.id.mProGroup);
        rootView.findViewById(R.id.tvProportion169).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tvProportion).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tvProportion916).setOnClickListener(clickListener);
        // The floats are compared exactly, so only the values 1 and 0.56666666f written by the
        // click listener match here. Any other value, including 16/9 (about 1.7778), checks the
        // 16:9 button.
        if (editor.getProportion() == 1) {
            mProGroup.check(R.id.tvProportion);
        } else if (editor.getProportion() == 0.56666666f) {
            mProGroup.check(R.id.tvProportion916);
        } else {
            mProGroup.check(R.id.tvProportion169);
        }
        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tvProportion169) {
                editor.setProportion(16f / 9f);
            } else if (id == R.id.tvProportion) {
                editor.setProportion(1);
            } else {
                editor.setProportion(0.56666666f);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public int handleBack() {
        return 1;
    }
}
