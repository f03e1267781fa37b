/*
 * Runs when a user's thumbnail is tapped and passes that user's model to the adapter's listener,
 * doing nothing if the listener is null. The model is fixed when the adapter binds the row.
 */
package com.lantelix.tv.adapter;

import com.lantelix.tv.listeners.TrendingUserListener;
import com.lantelix.tv.models.TrendingUserModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class ThumbnailClickAction extends Lambda implements Function0 {
    final TrendingUserAdapter adapter;
    final TrendingUserModel model;

    ThumbnailClickAction(TrendingUserAdapter trendingUserAdapter, TrendingUserModel trendingUserModel) {
        super(0);
        this.adapter = trendingUserAdapter;
        this.model = trendingUserModel;
    }

    @Override
    public Object invoke() {
        // Returns Unit because Function0 must return a value.
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        TrendingUserListener listener = this.adapter.getListener();
        if (listener != null) {
            listener.onUserClicked(this.model);
        }
    }
}
