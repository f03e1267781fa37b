/*
 * Fragment whose whole view is a single TextView built in code, with no layout inflated. Back
 * presses go through RootFragment to its child fragment manager, which holds no back stack entries
 * here, so they are reported as unhandled.
 */
package com.lantelix.tv.homePages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantelix.tv.R;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;

public class BlankFragment extends RootFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView tv = new TextView(requireContext());
        tv.setText(R.string.hello_blank_fragment);
        return tv;
    }
}
