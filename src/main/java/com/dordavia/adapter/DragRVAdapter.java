/*
 * Shows the scenes as a list of previews, each with an index, a duration, a media-type icon, a
 * remove button on the selected scene and a transition label. Previews come from a bitmap cache
 * keyed by a hash of the scene's media settings. On a cache miss, rendering is queued on a
 * two-thread pool, which draws a snapshot through VirtualVideo, stores it and posts a delayed
 * message. The handler then redraws the list, so the next bind finds the bitmap. The item click
 * listener must also be a SceneActionListener, because the transition, remove and type lookups
 * cast it. releaseThumbnails recycles the cached bitmaps, shuts the pool down and drops pending
 * redraws.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.utils.MiscUtils;
import com.dordavia.R;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.ui.ExtListItemView;
import com.dordavia.utils.ThumbConfig;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DragRVAdapter extends BaseRVAdapter<DragRVAdapter.VH> {
    private List<Scene> scenes = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, renderThumbnail redraws a scene even if the cache already holds its key.
     */
    private boolean forceRender = false;
    private boolean transitionsHidden = false;
    /**
     * Access is synchronized on the cache itself, because worker threads write it while the UI
     * thread reads it.
     */
    private SparseArray<Bitmap> thumbnailCache = new SparseArray<>();
    private ExecutorService executor = null;
    private String noneTitle;
    /**
     * The handler reacts only to this message code, and releaseThumbnails removes pending messages
     * with it.
     */
    private final int refreshWhat = 6;

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the adapter. notifyDataSetChanged runs there, not on the render threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                notifyDataSetChanged();
            }
        }
    };

    /**
     * scene click event
     *
     * @param <E>
     */
    public interface SceneActionListener<E> extends OnItemClickListener<E> {
        /**
         * These callbacks are reached only by casting itemClickListener, so the listener set on
         * this adapter must implement this interface.
         */
        void onTransitionClick(int pos);

        boolean isTextScene(int pos);

        void onRemoveClick(int pos);
    }

    public DragRVAdapter(final Context context, final List<Scene> scenes) {
        this.context = context;
        this.scenes = scenes;
        noneTitle = context.getString(R.string.nothing);
        // The first scene starts out selected.
        selectedPosition = 0;

    }

    /**
     * Sets the view's bitmap even on a miss, which clears it to null. Returns whether a cached
     * bitmap was found, so the caller knows to start a render.
     */
    private boolean bindThumbnail(ExtListItemView thumbnailView, int thumbnailKey) {
        Bitmap thumbnailBitmap = getCachedBitmap(thumbnailKey);
        thumbnailView.setBitmap(thumbnailBitmap);

        return thumbnailBitmap != null;
    }

    private Bitmap getCachedBitmap(int key) {
        Bitmap sceneThumbnail;
        synchronized (thumbnailCache) {
            sceneThumbnail = (Bitmap) thumbnailCache.get(key);
        }
        // A recycled bitmap counts as a miss, so it gets rendered again instead of drawn.
        if ((sceneThumbnail != null) && (!sceneThumbnail.isRecycled())) {
            return sceneThumbnail;
        }
        return null;
    }

    /**
     * The key changes whenever flip, angle, trim, snapshot time, media count or either object's
     * hashCode changes, so an edited scene misses the cache and gets a fresh thumbnail. The MD5
     * string is folded to an int with String.hashCode so it fits the SparseArray.
     */
    private int computeThumbnailKey(Scene scene) {
        // Reads the first media object, so the scene must hold at least one.
        MediaObject media = (MediaObject) scene.getAllMedia().get(0);

        String key = MD5.getMD5(media.hashCode() + "flip:" + media.getFlipType() + "angle: " + media.getAngle() + " trim:" + media.getTrimStart() + "<>" + media.getTrimEnd() + getSnapshotTime(scene) + "scene:" + scene.getAllMedia().size() + " _" + scene.hashCode());

        return key.hashCode();
    }

    /**
     * The snapshot is taken at 0.2 s, or earlier for shorter scenes: a 3 s scene gives 0.2, and a
     * 0.1 s scene gives 0.1.
     */
    private float getSnapshotTime(Scene scene) {
        return Math.min(0.2F, scene.getDuration());
    }

    /**
     * Created lazily on first need. After releaseThumbnails sets it to null, the next miss creates
     * a new pool.
     */
    private ExecutorService getExecutor() {
        if (this.executor == null) {

            synchronized (ExecutorService.class) {
                if (this.executor == null) {
                    this.executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return this.executor;
    }

    @WorkerThread
    private void renderThumbnail(Scene scene) {
        int thumbnailKey = computeThumbnailKey(scene);

        // thumbnails already rendered
        final Bitmap bmp;
        synchronized (thumbnailCache) {
            bmp = thumbnailCache.get(thumbnailKey);
        }
        // Another queued task may already have rendered this key, so only a redraw is scheduled.
        if (bmp != null && !forceRender) {
            handler.sendEmptyMessageDelayed(refreshWhat, 100);
            return;
        }

        // A square bitmap, thumbWidth on both sides.
        final Bitmap thumbnail = Bitmap.createBitmap(ThumbConfig.thumbWidth, ThumbConfig.thumbWidth, Bitmap.Config.ARGB_8888);

        VirtualVideo editor = new VirtualVideo();
        // A clone of the scene goes into a VirtualVideo built only for this snapshot. The last
        // argument to getSnapshot is true when the scene has more than one media object.
        editor.addScene(scene.clone());
        boolean operationSuccessful = editor.getSnapshot(context, getSnapshotTime(scene), thumbnail, scene.getAllMedia().size() > 1);

        // On failure, or when the cache is null, the bitmap is recycled at once and nothing is
        // cached, so the next bind of that scene tries again.
        if (operationSuccessful) {
            if (thumbnailCache != null) {
                synchronized (thumbnailCache) {
                    thumbnailCache.put(thumbnailKey, thumbnail);
                }
                handler.sendEmptyMessageDelayed(refreshWhat, 100);
            } else {
                thumbnail.recycle();
            }
        } else {
            thumbnail.recycle();
        }
        // Released on both branches once the snapshot attempt ends.
        editor.release();
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only when rows are rebound, because no refresh is triggered here.
     */
    public void setTransitionsHidden(boolean hidden) {
        transitionsHidden = hidden;
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    /**
     * Returns null for an index at or past the end.
     */
    public Scene getSceneAt(int index) {
        if (index < scenes.size()) {
            return scenes.get(index);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        ((DragItemClickListener) holder.preview.getTag()).setPosition(position);
        final Scene scene = scenes.get(position);
        // A null entry is drawn as the add-video button, with the index, remove control and
        // transition hidden.
        if (scene == null) {
            holder.preview.setBackgroundResource(R.drawable.edit_add_video_button);
            holder.indexText.setVisibility(View.INVISIBLE);
            holder.removeLayout.setVisibility(View.INVISIBLE);
            holder.setTransitionHidden(true);
        } else {
            // The last row never shows a transition: with 4 scenes, only rows 0 to 2 show a label,
            // and none do while transitions are hidden.
            if (!transitionsHidden && position < getItemCount() - 1) {
                holder.setTransitionHidden(false);
                Transition transition = scene.getTransition();
                // A missing transition and one titled with the none string both show the cached
                // noneTitle text.
                if (transition == null || transition.getTitle().equals(context.getResources().getString(R.string.none))) {
                    holder.transitionTitle.setText(noneTitle);
                } else {
                    holder.transitionTitle.setText(transition.getTitle());
                }
                holder.transitionTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SceneActionListener) itemClickListener).onTransitionClick(position);
                    }
                });
            } else {
                holder.setTransitionHidden(true);
            }

            int thumbnailKey = computeThumbnailKey(scene);

            // On a miss, the render runs on the pool. The row keeps no bitmap until the handler's
            // redraw rebinds it.
            if (!bindThumbnail(holder.preview, thumbnailKey)) {
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            renderThumbnail(scene);
                            // The pause after each render holds its pool thread, which spaces out
                            // renders when many rows miss at once. Exceptions from either step are
                            // dropped.
                            Thread.sleep(200);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            holder.preview.setSelected(selectedPosition == position);
            holder.removeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ((SceneActionListener) itemClickListener).onRemoveClick(position);
                }
            });

            // The index is shown one-based, so position 0 shows "1".
            holder.indexText.setText(Integer.toString(position + 1));
            float temSceneDuration = scene.getDuration();
            holder.durationText.setText(TimeFormatter.format(MiscUtils.s2ms(temSceneDuration), true, true));

            // Only the selected row shows the remove control and centres its duration.
            if (selectedPosition == position) {
                holder.durationText.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.removeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.removeLayout.setVisibility(View.INVISIBLE);
                holder.durationText.setGravity(Gravity.LEFT);
            }

            // The type icon is set only for single-media scenes. Rows with several media keep the
            // icon the view already showed.
            if (scene.getAllMedia().size() == 1) {
                if (((MediaObject) scene.getAllMedia().get(0)).getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    holder.typeIcon.setImageResource(R.drawable.edit_item_video);
                } else {
                    if (((SceneActionListener) itemClickListener).isTextScene(position))
                        holder.typeIcon.setImageResource(R.drawable.edit_item_text);
                    else
                        holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                }
            }
        }
    }

    class DragItemClickListener extends BaseRVAdapter<VH>.PositionClickListener {
        @Override
        public void onClick(View v) {
            // setSelectedPosition refreshes every row before the listener hears of the click. The
            // listener is called without a null check, so it must be set before clicks arrive.
            if (allowReselect || selectedPosition != position) {
                setSelectedPosition(position);
                itemClickListener.onItemClick(position, scenes.get(position));
            }
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        VH holder = new VH(inflater.inflate(R.layout.item_edit_priview, null));
        DragItemClickListener listener = new DragItemClickListener();
        // The listener is attached to, and stored as the tag of, the preview view rather than the
        // whole row, and onBindViewHolder reads it back from there.
        holder.preview.setOnClickListener(listener);
        holder.preview.setTag(listener);
        return holder;
    }

    /**
     * Call this once the list is no longer shown. Every cached bitmap is recycled and the cache is
     * emptied, and the pool is shut down so it accepts no new renders. Pending redraw messages are
     * removed so none fires afterwards.
     */
    public void releaseThumbnails() {
        synchronized (thumbnailCache) {
            if (thumbnailCache != null && thumbnailCache.size() > 0) {
                for (int i = 0; i < thumbnailCache.size(); ++i) {
                    Bitmap b = thumbnailCache.valueAt(i);
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                thumbnailCache.clear();
            }
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        handler.removeMessages(refreshWhat);
    }

    public static class VH extends RecyclerView.ViewHolder {
        ExtListItemView preview;
        ImageView typeIcon;
        TextView indexText;
        TextView durationText;
        RelativeLayout removeLayout;
        View transitionLayout;
        TextView transitionTitle;

        public VH(View itemView) {
            super(itemView);
            preview = (ExtListItemView) TimeUtils.findView(itemView, R.id.ivItemExt);
            indexText = (TextView) TimeUtils.findView(itemView, R.id.tvItemNum1);
            typeIcon = (ImageView) TimeUtils.findView(itemView, R.id.ivItemType);
            durationText = (TextView) TimeUtils.findView(itemView, R.id.tvDuration);
            removeLayout = (RelativeLayout) TimeUtils.findView(itemView, R.id.rlRemove);
            transitionTitle = (TextView) TimeUtils.findView(itemView, R.id.tvTransitionTitle);
            transitionLayout = TimeUtils.findView(itemView, R.id.transitionLayout);
        }

        public void setTransitionHidden(boolean hidden) {
            if (hidden) {
                transitionLayout.setVisibility(View.GONE);
            } else {
                transitionLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
