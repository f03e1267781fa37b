/*
 * Runs when the follow control on a trending-user row is tapped. It marks the row's
 * TrendingUserModel as followed, notifies the model's observers, and then reports the stored state
 * to the adapter's listener. The adapter builds a fresh one on each bind and calls it through
 * invoke.
 */
package com.lantelix.tv.adapter;

import com.lantelix.tv.listeners.TrendingUserListener;
import com.lantelix.tv.models.TrendingUserModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class FollowClickAction extends Lambda implements Function0 {
    final TrendingUserModel model;
    final TrendingUserAdapter adapter;

    FollowClickAction(TrendingUserModel trendingUserModel, TrendingUserAdapter trendingUserAdapter) {
        // Arity 0 matches Function0: the action takes no arguments.
        super(0);
        this.model = trendingUserModel;
        this.adapter = trendingUserAdapter;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        this.model.setFollowed(true);
        this.model.notifyChange();
        // The value passed on is read back from the model, not assumed. If getFollowed gives null
        // or there is no listener, nothing is reported.
        Boolean it = this.model.getFollowed();
        if (it != null) {
            boolean it_param = it;
            TrendingUserModel model = this.model;
            TrendingUserListener listener = this.adapter.getListener();
            if (listener != null) {
                listener.onFollowChanged(model, it_param);
            }
        }
    }
}
