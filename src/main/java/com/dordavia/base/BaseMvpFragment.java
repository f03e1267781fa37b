package com.dordavia.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dordavia.mvp.presenter.MediaPresenter;
import com.dordavia.mvp.view.MediaView;

/**
 * A page whose data a presenter loads: the presenter is made with the fragment, gets the page
 * once its view stands and starts loading; it lets go of the page with it.
 */
public abstract class BaseMvpFragment<P extends MediaPresenter<MediaView>> extends BaseFragment {

    /** Whether the page is busy loading and whether it takes taps. */
    public static class PageState {
        private boolean busy;
        private boolean enabled;

        public void setBusy(boolean busy) {
            this.busy = busy;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    protected View rootView;
    protected String tag = getClass().getSimpleName();
    protected final PageState host = new PageState();
    protected final PageState helper = host;
    protected P presenter;

    public abstract P createPresenter();

    /** The page's own view setup, for pages that name it so. */
    public void initView(View view) {
    }

    @Override
    public void initViews(View contentView) {
        initView(contentView);
    }

    public Activity getHostActivity() {
        return isAdded() ? getActivity() : null;
    }

    public Context getHostContext() {
        return isAdded() ? getContext() : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this instanceof MediaView) {
            presenter.attachView((MediaView) this);
            presenter.loadMedia();
        }
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
