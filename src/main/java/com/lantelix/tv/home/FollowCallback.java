/*
 * Callback for a follow request: delivers a result bundle, messages and refresh state.
 */
package com.lantelix.tv.home;

import android.os.Bundle;

public interface FollowCallback {

    public void onResult(Bundle result);

    public void showMessage(String message);

    public void setRefreshing(boolean refreshing);

}
