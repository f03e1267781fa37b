/*
 * Runnable posted to the adapter's handler that applies a freshly downloaded effect with the
 * captured snapshot path, with catalog persistence turned on.
 */
package com.dordavia.adapter;

class ApplyEffectTask implements Runnable {
    final DownloadedEffectCallback callback;
    final String path;

    ApplyEffectTask(DownloadedEffectCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void run() {
        callback.listener.adapter.applyEffect(callback.item,
                callback.id, callback.index, path, true);
    }
}
