/*
 * Carries a downloaded freeze-frame item, its download id and its position through
 * captureSnapshot. When the snapshot path arrives and the Activity is still alive, it posts an
 * ApplyEffectTask to the adapter's handler, even if the path is null.
 */
package com.dordavia.adapter;

import android.app.Activity;

import com.dordavia.model.EffectItem;

class DownloadedEffectCallback implements EffectsDataAdapter.PathCallback {
    final DownloadListener listener;
    final EffectItem item;
    final long id;
    final int index;

    DownloadedEffectCallback(DownloadListener listener, EffectItem item, long id, int index) {
        this.listener = listener;
        this.item = item;
        this.id = id;
        this.index = index;
    }

    @Override
    public void onResult(final String path) {
        // 页面被关闭，避免发送消息
        if (((Activity) listener.adapter.context).isDestroyed()) {
            return;
        }
        listener.adapter.handler.post(new ApplyEffectTask(this, path));
    }
}
