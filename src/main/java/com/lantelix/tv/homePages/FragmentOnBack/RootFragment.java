package com.lantelix.tv.homePages.FragmentOnBack;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base fragment that passes back presses to its child fragments.
 */
public class RootFragment extends Fragment implements BackPressHandler {
    @Override
    public boolean onBackPressed() {
        return onBackPressed2();
    }

    /** The back press as subclasses override it; by default it goes to the child fragments. */
    public boolean onBackPressed2() {
        // A new handler is made per call, so no state carries between presses.
        return new FragmentBackHandler(this).onBackPressed();
    }

    /** The activity this fragment is attached to. */
    protected FragmentActivity getHostActivity() {
        return requireActivity();
    }
}
