/*
 * Feeds a draggable grid of scenes in which the last position is always drawn as an "add" tile.
 * Every other position shows its scene's first media with a 1-based number, the duration, a type
 * icon and a cover. The DragSortListener callbacks reorder the scenes list in place and refuse any
 * move that touches the last position. Drags, moves, delete requests and add taps are all reported
 * to one SortMediaListener. Covers are cached as JPEG files in the temp directory; a missing cover
 * is rendered on a background thread shared by every instance, saved, then loaded if the holder
 * still shows the same media.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dordavia.R;
import com.dordavia.listener.DragSortListener;
import com.dordavia.model.VideoOb;
import com.dordavia.ui.ExtRoundRectSimpleDraweeView;
import com.dordavia.utils.BitmapSaver;
import com.dordavia.utils.PathUtils;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.glide.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName SortMediaAdapter
 * @Description 排序资源适配器
 */
public class SortMediaAdapter extends RecyclerView.Adapter<SortMediaAdapter.MediaViewHolder> implements DragSortListener {
    /**
     * Static, so every adapter instance shares it: one worker thread with a 100-slot queue renders
     * covers one at a time in submission order.
     */
    private static final ThreadPoolExecutor executor;
    private static final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(100);

    static {
        // A task that arrives while the queue is full is dropped silently. Its row gets a new
        // attempt when it is bound again and the cover file is still missing.
        RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler() {

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // 队列已满时直接丢弃任务
            }
        };
        // 单线程生成封面
        executor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, workQueue, rejectedHandler);
    }

    /**
     * Always the adapter's own list: setScenes copies into it, and getScenes returns this same
     * instance.
     */
    private List<Scene> scenes;
    private Context context;
    private LayoutInflater inflater;
    private SortMediaListener listener;
    /**
     * The position most recently long-pressed, recorded by the long-click listeners in
     * onBindViewHolder and read by isSelectable. It stays -1 until the first long press.
     */
    private int selectedPosition;
    private boolean dragEnabled = false;
    /**
     * Set in onDragStart only when a drag starts at position 2. onDragEnd reads and resets it;
     * only then does it redraw everything and call onDragFinished.
     */
    private boolean dataChanged;


    /**
     * onItemDeleted is fired both by the delete button and by a long press. onItemMoved is fired
     * once for each accepted move, and onAddClick by the add tile.
     */
    public interface SortMediaListener {
        void onItemDeleted(int position);

        void onDragStarted();

        void onDragFinished();

        void onItemMoved(int fromPosition, int toPosition);

        void onAddClick(int position);
    }

    public SortMediaAdapter() {
        scenes = new ArrayList<>();
        selectedPosition = -1;
        dataChanged = false;
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder, int position) {

        if (position == 2) {
            dataChanged = true;
        }

        // Shows the drag overlay and vibrates for 50 ms. Any failure getting or using the vibrator
        // is swallowed so the drag still proceeds.
        if (viewHolder != null) {
            MediaViewHolder ee = (SortMediaAdapter.MediaViewHolder) viewHolder;
            ee.dragLayout.setVisibility(View.VISIBLE);
            try {
                Context ctx = viewHolder.itemView.getContext();
                Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                if (null != vibrator) vibrator.vibrate(50);
            } catch (Exception e) {

            }
        }
        if (listener != null) {
            listener.onDragStarted();
        }
    }

    @Override
    public boolean onItemLongPress(int position) {
        // A long press is reported as a delete request, and the call returns true.
        if (listener != null) {
            listener.onItemDeleted(position);
        }
        return true;
    }

    @Override
    public boolean isSelectable() {
        // Returns false only when the last long-pressed position is the trailing add tile.
        return selectedPosition != scenes.size() - 1;
    }

    @Override
    public void onDragEnd(RecyclerView.ViewHolder viewHolder) {

        // The overlay is hidden on every drag end, but the full redraw and onDragFinished happen
        // only after a drag that set dataChanged.
        if (dataChanged) {
            notifyDataSetChanged();
            dataChanged = false;
            if (listener != null) {
                listener.onDragFinished();
            }
        }

        if (viewHolder != null) {
            MediaViewHolder ee = (SortMediaAdapter.MediaViewHolder) viewHolder;
            ee.dragLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Kept in the add button's tag; onBindViewHolder updates its position on every bind.
     */
    class AddClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAddClick(position);
            }
        }
    }

    /**
     * Attached only to the delete button. A tap forwards the bound position to onItemDeleted.
     */
    class ItemClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemDeleted(position);
            }
        }
    }

    @Override
    public boolean isDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move from or onto the last position is refused, which keeps the add tile at the end.
        if (fromPosition == scenes.size() - 1 || toPosition == scenes.size() - 1)
            return false;
        // Adjacent swaps shift the items in between by one step instead of exchanging the two
        // ends. For example, moving 0 to 3 in [A,B,C,D,+] swaps 0-1, 1-2 and 2-3, giving
        // [B,C,D,A,+].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(scenes, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(scenes, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        if (listener != null) {
            listener.onItemMoved(fromPosition, toPosition);
        }
        return true;
    }


    @Override
    public int getItemCount() {
        return scenes.size();
    }

    /**
     * Whatever scene is last in the list is drawn as the add tile, never as media. A null or empty
     * list leaves the grid with no cells at all.
     */
    public void setScenes(List<Scene> scenes) {
        this.scenes.clear();
        if (scenes != null && scenes.size() > 0)
            this.scenes.addAll(scenes);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it skip the adapter's notify calls.
     */
    public List<Scene> getScenes() {
        return scenes;
    }


    /**
     * Takes the first media of the scene and expects every scene to hold at least one. The range
     * check also admits the last position, the add tile.
     */
    public MediaObject getMedia(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {

            return scenes.get(position).getAllMedia().get(0);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, final int position) {
        ((AddClickListener) holder.addButton.getTag()).setPosition(position);
        holder.previewFrame.setAspectRatio(1);

        // The last position shows only the add button and skips all media binding.
        if (position >= scenes.size() - 1) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.dataLayout.setVisibility(View.GONE);
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.dataLayout.setVisibility(View.VISIBLE);

            ((ItemClickListener) holder.deleteButton.getTag()).setPosition(position);
            // Numbers are 1-based, so position 0 shows "1".
            holder.mediaNumText.setText(Integer.toString(position + 1));

            final MediaObject media = getMedia(position);
            if (media != null) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(TimeFormatter.formatDuration(media.getDuration()));
                holder.typeIcon.setVisibility(View.VISIBLE);

                // Video media get the video icon. Other media get the text icon when tagged with a
                // VideoOb whose isExtPic is 1, and the image icon otherwise.
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    holder.typeIcon.setImageResource(R.drawable.edit_item_video);
                } else {
                    Object object = media.getTag();
                    if (object instanceof VideoOb) {
                        VideoOb videoOb = (VideoOb) object;
                        if (videoOb != null && videoOb.isExtPic == 1) {
                            holder.typeIcon.setImageResource(R.drawable.edit_item_text);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                        }
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                    }
                }

                // The file name hashes the media's hashCode, angle and clip rectangle. A change to
                // any of these yields a new cover file instead of reusing the old one.
                String coverName = "temp_cover_" + MD5.getMD5(media.hashCode() + "_" + media.getAngle() + "_" + media.getClipRectF()) + ".jpg";

                final String coverPath = new File(new File(PathUtils.getTempDir()), coverName).getAbsolutePath();
                if (!FileUtils.isExist(coverPath)) {
                    // 真的去取封面
                    executor.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

                        @Override
                        public void onBackground() {

                            // Builds a throwaway one-scene video holding only this media so that a
                            // frame can be taken from it.
                            VirtualVideo tmpVirtualVideo = new VirtualVideo();
                            Scene videoScene = VirtualVideo.createScene();
                            videoScene.addMedia(media);
                            tmpVirtualVideo.addScene(videoScene);

                            // The width is fixed at 200 and the height follows the media's aspect
                            // ratio. For example, 1920x1080 gives 200 / 1.777… = 112 after the int
                            // cast.
                            int w = 200;
                            int h = (int) (w / ((media.getWidth() + 0.0f) / media.getHeight()));

                            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                            // The snapshot is taken at 0.2f. The file is written only when the
                            // snapshot succeeds, and the bitmap is recycled either way.
                            boolean ret = tmpVirtualVideo.getSnapshot(holder.coverView.getContext(), 0.2f, bmp);
                            if (ret) {
                                BitmapSaver.saveBitmap(bmp, coverPath, false);

                            }
                            bmp.recycle();
                        }

                        @Override
                        public void onEnd() {
                            // The holder may have been rebound to another item meanwhile.
                            if (SortMediaAdapter.this.getMedia(holder.getAdapterPosition()) != media) {
                                return;
                            }
                            // When no cover file was saved, the media's own path is passed to the
                            // loader instead.
                            if (!FileUtils.isExist(coverPath)) {
                                SortMediaAdapter.this.loadCover(holder.coverView, media.getMediaPath());
                            } else {
                                SortMediaAdapter.this.loadCover(holder.coverView, coverPath);
                            }
                        }
                    });
                } else {
                    loadCover(holder.coverView, coverPath);
                }
            }

        }

        // Both long-click listeners record the pressed position and return false, so the press is
        // not consumed here.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedPosition = position;
                return false;
            }
        });

        holder.addButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedPosition = position;
                return false;
            }
        });

    }

    private void loadCover(ImageView iv, String path) {
        // Every cover, whether a cached file or a raw media path, goes through this one thumbnail
        // load with the placeholder drawable.
        GlideImageLoader.loadThumbnail(iv, path, true, 150, 150, 10, R.drawable.placeholder);


    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The inflater is created from the first parent and reused for every later holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View v = inflater.inflate(R.layout.item_sort_media, viewGroup, false);
        MediaViewHolder vh = new MediaViewHolder(v);
        // Each holder gets its own delete and add listeners, stored in the button tags so that
        // onBindViewHolder can update their positions.
        ItemClickListener itemClickListener = new ItemClickListener();
        vh.deleteButton.setOnClickListener(itemClickListener);
        vh.deleteButton.setTag(itemClickListener);

        AddClickListener addClickListener = new AddClickListener();
        vh.addButton.setOnClickListener(addClickListener);
        vh.addButton.setTag(addClickListener);
        // Overwritten with the latest parent's context each time a holder is created.
        context = viewGroup.getContext();
        return vh;
    }

    public void clearThumbnailCache() {
        // Works on the static executor, so it affects cover work queued by every instance.
        executor.purge();
    }

    public void removeScene(int pos) {
        // The last position is excluded so the add tile cannot be removed, and an out-of-range pos
        // is ignored.
        if (pos >= 0 && pos < scenes.size() - 1) {
            scenes.remove(pos);
            notifyDataSetChanged();
        }
    }

    public void setListener(SortMediaListener listener) {
        this.listener = listener;
    }

    /**
     * Read back through the isDragEnabled override.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * dragLayout is the overlay that is visible only between onDragStart and onDragEnd.
     * deleteButton and addButton carry their listeners in their tags.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        PreviewFrameLayout previewFrame;
        ExtRoundRectSimpleDraweeView coverView;
        ImageView typeIcon;
        View deleteButton;
        TextView mediaNumText;
        TextView durationText;
        View bottomLayout;
        RelativeLayout dataLayout;
        ImageView addButton;
        FrameLayout dragLayout;

        MediaViewHolder(View view) {
            super(view);
            bottomLayout = view.findViewById(R.id.buttomLayout);
            typeIcon = view.findViewById(R.id.ivItemType);
            previewFrame = view.findViewById(R.id.previewFrame);
            deleteButton = view.findViewById(R.id.part_delete);
            durationText = view.findViewById(R.id.item_duration);
            mediaNumText = view.findViewById(R.id.tv_media_num);
            coverView = view.findViewById(R.id.cover);
            dragLayout = view.findViewById(R.id.fl_drag);
            dataLayout = view.findViewById(R.id.rl_data);
            addButton = view.findViewById(R.id.btn_add);
        }

    }
}
