/*
 * Scroll listener for endless lists: after each scroll it asks the subclass to loadMore once the
 * last item is in view, unless isLastPage or isLoading says not to.
 */
package com.lantelix.tv.audioGallery.LocalSounds;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    @NonNull
    private LinearLayoutManager layoutManager;

    public RecyclerViewScrollListener(@NonNull LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    protected abstract void loadMore();
    public abstract boolean isLastPage();
    public abstract boolean isLoading();


    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // When the visible count plus the first visible position reaches the total, the end of the
        // list is on screen; for example, 5 rows from position 15 of 20 gives 20 >= 20. This check
        // runs on every scroll event, so isLoading must turn true as soon as loadMore starts, or
        // loadMore is called again and again.
        if (!isLastPage() && !isLoading() && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
            loadMore();
        }


        int PAGE_SIZE = 10;
        Log.i("OnScroll", "liTotalItemCount: " + totalItemCount);
        Log.i("OnScroll", "lastVisibleItem: " + lastVisibleItemPosition);
        Log.i("OnScroll", "PAGE_SIZE: " + PAGE_SIZE);

        if (!isLastPage()) {
            int nextPosition = lastVisibleItemPosition + PAGE_SIZE;
            if (totalItemCount <= nextPosition) {
                // result is not used
                isLoading();
            }
        }
    }
}
