/*
 * Lookup filter fragment that supplies its layout and builds instances whose arguments carry the
 * resource path and a flag for hiding the bottom menu.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.dordavia.R;

public class FilterFragmentLookup extends  AbstractFilterFragmentLookup {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_lookup_base_layout;
    }


    public static FilterFragmentLookup newInstance(String resPath, boolean isGoneBottomMenu) {
        FilterFragmentLookup fragmentVideoEffect = new FilterFragmentLookup();
        Bundle bundle = new Bundle();
        // A null or empty path is stored as an empty string; any other path is trimmed, so " a/b "
        // becomes "a/b".
        bundle.putString("param_url", TextUtils.isEmpty(resPath) ? "" : resPath.trim());
        bundle.putBoolean("param_gone_bottom_menu", isGoneBottomMenu);
        fragmentVideoEffect.setArguments(bundle);
        return fragmentVideoEffect;
    }
}
