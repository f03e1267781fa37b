package com.dordavia.mvp.view;

import com.dordavia.model.TransitionItem;

import java.util.List;

/**
 * What the transition catalogue's loader tells its panel: loading, the loaded groups, a failure
 * (a string to show) and an item whose download ended (to apply).
 */
public interface TransitionViewCallback<T> {

    void onLoading();

    void onDataLoaded(List<T> result);

    void onLoadError(int loadType, int stringId);

    void onItemSelected(int position, TransitionItem item);
}
