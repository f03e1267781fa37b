/*
 * Inflates getLayoutId's layout into contentView as the view is created, runs initViews on it
 * before returning it, and answers findView lookups from it.
 */
package com.dordavia.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A fragment built from a layout id: the layout is inflated as contentView, then initViews sets
 * its views up.
 */
public abstract class BaseFragment extends Fragment {

    protected String fragmentName = getClass().getSimpleName();
    protected View contentView;

    public abstract int getLayoutId();

    public abstract void initViews(View contentView);

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Returns null until onCreateView has run; the cast is unchecked, so asking for the wrong
        // view type fails only where the caller uses the result.
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        initViews(contentView);
        return contentView;
    }
}
