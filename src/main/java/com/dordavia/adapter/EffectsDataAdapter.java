/*
 * Drives a RecyclerView of effect items. A tap either hands an already local effect to the
 * EditHost, grabs a video frame for freeze-frame effects, or starts a download whose progress and
 * result come back through DownloadListener. One selected position and one progress value are
 * shared by all rows, and every download, failure and apply path rewrites them before refreshing.
 * Row highlighting also requires targetValue to equal targetId. setHost must be called before a
 * tap or download completes, because applying and snapshotting go through the host's player and
 * video.
 */
package com.dordavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dordavia.R;
import com.dordavia.api.SdkEntry;
import com.dordavia.catalog.EffectCatalogCache;
import com.dordavia.model.EffectItem;
import com.dordavia.ui.ExtRoundRectSimpleDraweeView;
import com.dordavia.utils.BitmapSaver;
import com.dordavia.utils.EffectManager;
import com.dordavia.utils.PathUtils;
import com.dordavia.utils.TimeUtils;
import com.dordavia.utils.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.EffectViewHolder> {
    private ArrayList<EffectItem> items = new ArrayList<>();
    /**
     * Active downloads keyed by adapter position, created on the first download; DownloadListener
     * removes an entry on finish, failure or cancel.
     */
    SparseArray<DownLoadUtils> downloaders = null;
    /**
     * A single progress value, drawn only on the selected row: 100 means done, 0 marks a failure,
     * and values in between come from onDownloadProgress.
     */
    private int progress = 100;
    private int normalColor;
    private int selectedColor;

    public void setTargetId(int mTargetId) {
        this.targetId = mTargetId;
    }

    private int targetId;//目标ID
    private EditHost host;
    /**
     * -1 turns off the lazy re-resolve of the selection in updateItemState.
     */
    private int targetValue;//目标值ID
    private int snapshotWidth;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter; snapshot callbacks use it to apply effects on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };


    public void setHost(EditHost host) {
        this.host = host;
    }

    public void setEditInfo(int snapshotWidth, int targetValue) {
        this.snapshotWidth = snapshotWidth;
        this.targetValue = targetValue;
        Log.e("EditInfo", "setVal " + snapshotWidth + " " + targetValue);
        // Clearing first matters: updateCheckedIndex keeps the old selection when nothing matches,
        // so without reset a stale row could stay selected.
        reset();
        updateCheckedIndex();
    }

    /**
     * Selects the last item whose filter id equals snapshotWidth. With no match, selectedPosition is left
     * as it was.
     */
    public void updateCheckedIndex() {
        Log.e("EditInfo", "setVal2 " + snapshotWidth + " " + targetValue);
        try {
            for (int i = 0; i < items.size(); i++) {
                // There is no break, so with filter ids [4, 9, 4] and snapshotWidth 4 the
                // selection ends at index 2.
                if (snapshotWidth == items.get(i).getFilterId()) {
                    selectedPosition = i;
                    Log.e("EditInfo", "LastCheck changed " + selectedPosition + " , " + targetValue);
                }
            }
        } catch (Exception e) {
        }
    }

    public void setTargetValue(int mTargetValue) {
        this.targetValue = mTargetValue;
    }

    private void startDownload(Context context, int position, EffectItem item) {
        if (downloaders == null) {
            downloaders = new SparseArray<>();
        }
        // At most one download runs per position, and a second tap while it runs only logs. The
        // target file is named by the MD5 of the URL, so one URL maps to one file.
        if (downloaders.get(position) == null) {
            DownLoadUtils downloader = new DownLoadUtils(context, position, item.getUrl(), getDownloadPath(item.getUrl()));
            downloader.DownFile(new DownloadListener(this, context));
            // 将下载任务存放到集合中
            downloaders.put(position, downloader);
        } else {
            Log.e(TAG, "download " + item.getUrl() + "  is mDownloading");
        }
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        TextView caption;
        ExtRoundRectSimpleDraweeView image;


        ImageView selectedMark;
        Object tag;


        public EffectViewHolder(View itemView) {
            super(itemView);
            caption = (TextView) TimeUtils.findView(itemView, R.id.tvItemCaption);
            image = (ExtRoundRectSimpleDraweeView) TimeUtils.findView(itemView, R.id.ivItemImage);
            selectedMark = (ImageView) TimeUtils.findView(itemView, R.id.mImgSelected);
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    Context context;

    public EffectsDataAdapter(Context context) {
        this.context = context;
        Resources resources = context.getResources();

        // Colors are resolved once here. Rows use normalColor for the selected caption and
        // selectedColor for all the others.
        selectedColor = resources.getColor(R.color.seekbar_color);
        normalColor = resources.getColor(R.color.white);


    }

    public void setData(ArrayList<EffectItem> list, int mCheckedIndex) {
        // A null or empty list leaves the adapter empty; the selection is not touched, and only
        // progress returns to 100.
        items.clear();
        if (null != list && list.size() > 0)
            items.addAll(list);

        progress = 100;
        notifyDataSetChanged();
    }

    public EffectItem getEffectAt(int index) {
        // An index out of range, such as -1 or getItemCount(), yields null instead of throwing.
        if (index < 0 || index > getItemCount() - 1) {
            return null;
        }
        return items.get(index);
    }


    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        final EffectItem item = items.get(position);
        final ItemClickListener listener = (ItemClickListener) holder.getTag();
        // Holders are recycled, so the shared listener must learn the new position on every bind.
        listener.setPosition(position);

        holder.caption.setText(item.getName());

        // Time-effect items keep a drawable resource id as text in the icon field; a non-numeric
        // icon there would make parseInt throw.
        if (context.getString(R.string.effcet_time).equals(item.getType())) {
            GlideImageLoader.loadResource(holder.image, Integer.parseInt(item.getIcon()));
        } else {
            GlideImageLoader.loadUrl(holder.image, item.getIcon());

        }
        if (selectedPosition == position) {
            holder.caption.setTextColor(normalColor);
            holder.image.setChecked(true);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.caption.setTextColor(selectedColor);
            holder.image.setChecked(false);
            holder.selectedMark.setVisibility(View.GONE);
        }
        // This runs last, so its targetValue/targetId check decides the final look over the
        // styling just applied.
        updateItemState(holder, position);


    }


    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a full bind. The handled payloads are "check" from clicks and the
        // position string from onDownloadProgress; both redraw only the state, and only the first
        // payload is read.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            final String payload = (String) payloads.get(0);
            if ("check".equals(payload)) {
                updateItemState(holder, position);
            } else if (String.valueOf(position).equals(payload)) {
                updateItemState(holder, position);
            }
        }
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_item, parent, false);
        EffectViewHolder holder = new EffectViewHolder(itemView);
        ItemClickListener listener = new ItemClickListener();
        holder.image.setOnClickListener(listener);
        holder.setTag(listener);
        return holder;
    }

    private void updateItemState(EffectViewHolder holder, int position) {
        // Re-resolves the selection lazily when a target value is set and nothing is selected yet.
        if (targetValue != -1 && selectedPosition == -1)
            updateCheckedIndex();

        // Even the selected position stays plain while targetValue differs from targetId, and
        // non-selected rows always show full progress.
        if (targetValue == targetId && position == selectedPosition) {
            holder.image.setProgress(progress);
            holder.image.setChecked(true);
            holder.caption.setTextColor(normalColor);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.image.setProgress(100);
            holder.image.setChecked(false);
            holder.caption.setTextColor(selectedColor);
            holder.selectedMark.setVisibility(View.GONE);

        }
    }

    /**
     * 动效保存
     */
    final void applyEffect(EffectItem item, long downLoadId, int position, String path, boolean persist) {
        // Order matters: the effect is applied to the host's player, recorded, optionally cached,
        // the list refreshed and the row marked done, and only then is the host told. persist is
        // true from the download path and false when a local freeze-frame is tapped again.
        EffectManager.getInstance().apply(context, item, host.getPlayer(), path);

        //保存纪录
        EffectManager.getInstance().addEffect(item.getUrl(), item.getId());

        if (persist) {//本地动效资源增加到缓存内
            EffectCatalogCache.getInstance().add(item);
        }
        // 把新添加的动效刷新到列表里
        EffectManager.getInstance().refresh(items);
        //下载完成
        onDownloadDone(position);

        host.onEffectSelected(position, path);
    }

    /**
     * 下载完成
     */
    private void onDownloadDone(int position) {
        selectedPosition = position;
        progress = 100;
        notifyDataSetChanged();
    }


    /**
     * 下载失败
     */
    final void onDownloadFailed(int position) {
        // The failed row becomes selected with progress 0, so it shows an empty progress state.
        selectedPosition = position;
        progress = 0;
        notifyDataSetChanged();
        TimeUtils.showToast(context, R.string.please_check_network);

    }


    interface PathCallback {
        void onResult(String path);
    }

    /**
     * 下载进度
     */
    final void onDownloadProgress(int position, int progress) {
        selectedPosition = position;
        this.progress = progress;
        // This is a partial update. For example, position 3 at 40% sends payload "3", which the
        // payload bind matches and answers with updateItemState alone.
        notifyItemRangeChanged(position, 1, "" + position);
    }

    private String getDownloadPath(String url) {
        return PathUtils.getDownloadDir() + "/" + MD5.getMD5(url);
    }

    public static final boolean isFreezeFrame(String effectName) {
        // Throws on a null type, and matches only these two exact names.
        return effectName.equals("定格") || effectName.equals("Freeze-Frame");
    }

    /**
     * 获取某一帧的图片
     *
     * @param callback 返回图片的路径
     */
    final void captureSnapshot(final PathCallback callback) {
        ThreadPoolUtils.executeEx(new Runnable() {
            public void run() {
                String path = null;
                VirtualVideo video = host.getVideo();
                // The snapshot time is kept inside the clip: with duration 10 and position 12 it
                // becomes 9.95, and with position 0 it becomes 0.1.
                float t = Math.max(0.1f, Math.min(
                        host.getPlayer().getDuration() - 0.05f,
                        host.getPlayer().getCurrentPosition()));
                float videoWeHr = 1;
                try {
                    // This is width over height. If reading the player fails, the ratio stays 1
                    // and a square bitmap is used.
                    videoWeHr = host.getPlayer().getVideoWidth() / (host.getPlayer().getVideoHeight() + 0.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int videoWH = SdkEntry.getSdkService().getExportConfig().getVideoMaxWH();
                // The longer side equals the export limit: with a limit of 1280, 2000x1000 gives
                // 1280x640 and 1000x2000 gives 640x1280.
                int width = videoWeHr > 1 ? videoWH : (int) (videoWH * videoWeHr);
                int height = (int) (width / videoWeHr);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // path stays null when the grab fails; the bitmap is still recycled and the
                // callback still runs.
                if (video.getSnapshot(context, t, bitmap, true)) {
                    path = PathUtils.createTempFilePath("temp_ding_ge", "jpg");
                    BitmapSaver.saveBitmap(bitmap, path, false);
                }
                bitmap.recycle();
                callback.onResult(path);
            }
        });
    }


    class ItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // Acts only on a different row, or on the same row when reselecting is allowed.
            if (selectedPosition != position || allowReselect) {
                int oldChecked = selectedPosition;
                selectedPosition = position;
                // Both the old and the new row get the "check" payload, so only their states
                // redraw.
                notifyItemChanged(oldChecked, "check");
                notifyItemChanged(position, "check");
                // 点击条目作用
                final EffectItem item = getEffectAt(position);
                // A local copy exists here. Freeze-frame effects need a fresh frame and are
                // applied with persist false, while other effects go straight to the host without
                // applyEffect.
                if (FileUtils.isExist(item.getPath())) {
                    if (isFreezeFrame(item.getType())) {
                        captureSnapshot(new PathCallback() {
                            @Override
                            public void onResult(final String path) {
                                // The snapshot callback may arrive after the page has closed, so
                                // it stops there; otherwise the apply is posted to the handler's
                                // thread.
                                if (((Activity) context).isDestroyed()) return;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyEffect(item, 0, position, path, false);

                                    }
                                });

                            }
                        });
                    } else {
                        host.onEffectSelected(position, null);
                    }
                } else {

                    // These two time effects, matched by name, skip downloading and go straight to
                    // the host.
                    if (item.getName().equals(context.getString(R.string.effect_time_slow)) ||
                            item.getName().equals(context.getString(R.string.effect_time_repeat))) {
                        host.onEffectSelected(position, null);
                    } else {
                        startDownload(v.getContext(), position, item);
                    }
                }


            }
        }
    }


    /**
     * 更新--activity编辑与合成接口
     */
    public interface EditHost {
        /**
         * Source of freeze-frame snapshots.
         */
        VirtualVideo getVideo();

        /**
         * Receives the chosen position and the snapshot path, or null when no snapshot was taken.
         */
        void onEffectSelected(int position, String path);

        /**
         * Read for duration, position and video size, and used as the target of applied effects.
         */
        VirtualVideoView getPlayer();
    }



    static final String TAG = "EffectsDataAdapter";

    /** Drops the selection, so the next match is resolved afresh. */
    public void reset() {
        selectedPosition = -1;
    }

    /** Whether a tapped item stays chosen; when not, every tap on it counts again. */
    public void setSelectable(boolean selectable) {
        allowReselect = !selectable;
    }

    public void setEnableSelect(boolean selectable) {
        setSelectable(selectable);
    }

    public void clearChecked() {
        clearSelection();
    }
}
