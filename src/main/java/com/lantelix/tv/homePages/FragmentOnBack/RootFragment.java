package com.lantelix.tv.homePages.FragmentOnBack;

import androidx.fragment.app.Fragment;

/**
 * Base fragment that passes back presses to its child fragments.
 */
public class RootFragment extends Fragment implements BackPressHandler {
    @Override
    public boolean onBackPressed() {
        // A new handler is made per call, so no state carries between presses.
        return new FragmentBackHandler(this).onBackPressed();
    }
}
