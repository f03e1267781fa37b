package com.dordavia.mvp.view;

import com.dordavia.model.MediaItem;

import java.util.List;

/**
 * A page of device media: told when loading starts and given the media loaded (each page takes
 * them under its own name).
 */
public interface MediaView {

    void showLoading();

    default void showItems(List<MediaItem> items) {
    }

    default void showMedia(List<MediaItem> items) {
    }
}
