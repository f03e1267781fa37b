package com.dordavia.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.adapter.BaseRVAdapter;

/**
 * Keeps a horizontal list of timeline items in step with playback: when the user scrolls the
 * list, the item that comes under the list's centre gives the time (its start) that the listener
 * seeks to. Scrolls made by code (the fragments follow playback with them) are not reported, so
 * the two never drive each other in a loop.
 */
public class ScrollPlaybackSync {

    public interface ProgressListener {
        void onProgress(int timeMs);
    }

    private final RecyclerView list;
    private final LinearLayoutManager layoutManager;
    private final BaseRVAdapter<?> adapter;
    private final ProgressListener listener;
    private boolean userScrolling;
    private int lastTime = -1;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userScrolling = true;
                lastTime = -1;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (userScrolling) {
                    report();
                }
                userScrolling = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (userScrolling) {
                report();
            }
        }
    };

    public ScrollPlaybackSync(RecyclerView list, LinearLayoutManager layoutManager, BaseRVAdapter<?> adapter,
                              ProgressListener listener) {
        this.list = list;
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.listener = listener;
    }

    public void start() {
        list.removeOnScrollListener(scrollListener);
        list.addOnScrollListener(scrollListener);
    }

    public void attach() {
        start();
    }

    public void stop() {
        list.removeOnScrollListener(scrollListener);
        userScrolling = false;
    }

    public void detach() {
        stop();
    }

    public void release() {
        stop();
    }

    /**
     * The row under the list's horizontal centre, or -1.
     */
    int centerPosition() {
        float center = list.getWidth() / 2f;
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        for (int i = first; i <= last; i++) {
            View child = layoutManager.findViewByPosition(i);
            if (child != null && child.getLeft() <= center && center < child.getRight()) {
                return i;
            }
        }
        // the centre falls in a gap or past the ends: the nearer end
        View firstView = layoutManager.findViewByPosition(first);
        return firstView != null && center < firstView.getLeft() ? first : last;
    }

    private void report() {
        int position = centerPosition();
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
            return;
        }
        int time = adapter.getItemTime(position);
        if (time >= 0 && time != lastTime) {
            lastTime = time;
            listener.onProgress(time);
        }
    }
}
