/*
 * Delegates a back press to a fragment's child fragments. With a null fragment or an empty child
 * back stack it reports false. Otherwise it asks the fragment at index 0 of the child manager; if
 * that fragment declines, the child back stack is popped immediately. Either way it returns true.
 */
package com.lantelix.tv.homePages.FragmentOnBack;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentBackHandler implements BackPressHandler{
    private Fragment fragment;
    public FragmentBackHandler(Fragment fragment){
        this.fragment = fragment;
    }
    @Override
    public boolean onBackPressed() {
        if (fragment==null) return false;
        if (fragment.getChildFragmentManager().getBackStackEntryCount()==0) return  false;
        FragmentManager fm = fragment.getChildFragmentManager();
        // The cast throws ClassCastException if that child does not implement BackPressHandler.
        BackPressHandler topFragmentBackHandler = (BackPressHandler) fm.getFragments().get(0);
        if (!topFragmentBackHandler.onBackPressed()) {
            //top fragment does not handle back
            fm.popBackStackImmediate();
        }
        return true;
    }
}
