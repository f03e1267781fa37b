package com.dordavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseV4Fragment extends Fragment {

    protected View rootView;
    protected String fragmentName = this.toString();
    protected Context context;
    protected String tag = "BaseV4Fragment";

    /**
     * utility method to find a subview in onCreateView(rootView)
     *
     * @return a view found
     */
    public <T extends View> T findView(int id) {
        // Unlike findViewOrNull, this expects the subclass to have set rootView first.
        return rootView.findViewById(id);
    }

    /**
     * Returns null while rootView is unset, for example before the view is inflated.
     */
    /**
     * The activity the fragment is attached to, null when detached.
     */
    public Activity getHostActivity() {
        return isAdded() ? getActivity() : null;
    }

    /**
     * The attached context, null when detached.
     */
    public Context getHostContext() {
        return isAdded() ? getContext() : null;
    }

    public View findViewOrNull(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }
}
