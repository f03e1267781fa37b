/*
 * Receives download callbacks for effect items and routes them back into EffectsDataAdapter,
 * treating each download id as the adapter position the download was started for. Progress,
 * failure and cancellation update the adapter's shared selection and progress state. Completion
 * unzips the archive, points the item at the extracted folder and applies it, capturing a snapshot
 * first for freeze-frame effects. Each finish, failure or cancel removes that position's entry
 * from downloaders, which lets startDownload begin a new download there.
 */
package com.dordavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.dordavia.R;
import com.dordavia.model.EffectItem;
import com.dordavia.utils.PathUtils;
import com.dordavia.utils.TimeUtils;

import java.io.File;
import java.io.IOException;

class DownloadListener implements IDownListener {
    final EffectsDataAdapter adapter;
    final Context context;

    DownloadListener(EffectsDataAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onProgress(long downLoadId, int progress) {
        adapter.onDownloadProgress((int) downLoadId, progress);

    }

    @Override
    public void Canceled(long downLoadId) {
        Log.e(adapter.TAG, "Canceled: xxx" + downLoadId);
        // 下载失败
        adapter.onDownloadFailed((int) downLoadId);
        if (null != adapter.downloaders) {
            // 删除任务
            adapter.downloaders.remove((int) downLoadId);
        }

    }

    @Override
    public void Finished(long downLoadId, String path) {
        // The entry is dropped before the destroyed-page check, so even a discarded result frees
        // the position. The adapter's context must be an Activity or the cast throws.
        if (null != adapter.downloaders) {
            // 下载完成，删除任务
            adapter.downloaders.remove((int) downLoadId);
        }
        // 页面被关闭，避免发送消息
        if (((Activity) adapter.context).isDestroyed()) {
            return;
        }

        // Unzips into a folder named by the hash of the download path. On IOException nothing is
        // applied, and the download is reported as failed.
        try {
            //特效
            final String dst = FileUtils.unzip(path, new File(PathUtils.getDownloadDir(),
                    String.valueOf(path.hashCode())).getAbsolutePath());
            //根据下载的id查找下载集合中的item，并获得其下载路径
            final EffectItem item = adapter.getEffectAt((int) downLoadId);
            // A stale id outside the list gives null, so nothing is applied, although the archive
            // has already been extracted.
            if (null != item) {
                item.setPath(dst);//集合中的路径进行更新，此时路径为解压路径
                // 定格
                final boolean freeze = EffectsDataAdapter.isFreezeFrame(item.getType());
                // Freeze-frame items need a frame grab first. DownloadedEffectCallback carries the
                // item and position through the asynchronous capture and posts the apply to the
                // handler. Other items are applied at once with no snapshot path.
                if (freeze) {
                    adapter.captureSnapshot(new DownloadedEffectCallback(this, item, downLoadId, (int) downLoadId));
                } else {
                    adapter.applyEffect(item, downLoadId, (int) downLoadId, null, true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // 解压失败
            adapter.onDownloadFailed((int) downLoadId);
        }
    }

    @Override
    public void onFailed(long downLoadId, int errorCode) {

        // 下载失败
        adapter.onDownloadFailed((int) downLoadId);

        if (errorCode == -1) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        if (null != adapter.downloaders) {
            // 删除任务
            adapter.downloaders.remove((int) downLoadId);
        }

    }
}
