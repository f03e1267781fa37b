/*
 * Shows one page of face items in a grid, downloads a face that is not yet on disk when its cell
 * is tapped, and reports the chosen face's path and absolute index to an OnFaceSelectedListener.
 * Grid positions are page-relative; adding pageIndex * pageSize turns them into list indices,
 * while selectedIndex holds an absolute index. startDownload records a DownloadState under a
 * URL-hash key in downloads. The download callbacks post messages to the handler, which finds the
 * cell again through the GridView passed to setGridView and updates its progress, hides its
 * download layer or restores it. The finished and canceled branches remove the key.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.alvaza.base.cache.ImageResizer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dordavia.R;
import com.dordavia.callback.OnFaceSelectedListener;
import com.dordavia.manager.FaceInfo;
import com.dordavia.ui.CircleImageView;
import com.dordavia.ui.CircleProgressBarView;
import com.dordavia.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FaceGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ImageResizer imageResizer;
    private int borderColor = 0;
    private int pageIndex = 0;
    private int pageSize = 1;
    private int selectedIndex = 0;
    private OnFaceSelectedListener onFaceSelectedListener;
    private ArrayList<FaceInfo> faces;
    private GridView gridView;
    /**
     * Keyed by the URL hash from startDownload. An entry lives until the handler's finished or
     * canceled branch removes it, or until cancelAllDownloads clears the map.
     */
    private HashMap<Long, DownloadState> downloads = new HashMap<Long, DownloadState>();
    /**
     * Page-relative positions with a download in flight, so a second tap on the same cell does not
     * start a second download.
     */
    private ArrayList<Integer> downloadingPositions = new ArrayList<Integer>();
    /**
     * Message codes sent from the download callbacks and read by the handler.
     */
    private final int MSG_PROGRESS = 2;
    private final int MSG_FINISHED = 3;
    private final int MSG_CANCELED = 4;

    /**
     * The faces list is kept by reference, so changes the caller makes to it show on the next
     * notifyDataSetChanged.
     */
    public FaceGridAdapter(Context context, ImageResizer imageResizer, ArrayList<FaceInfo> faces, int pageIndex, int pageSize) {
        this.context = context;
        borderColor = context.getResources().getColor(R.color.main_orange);
        inflater = LayoutInflater.from(this.context);
        this.imageResizer = imageResizer;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.faces = faces;
        downloads.clear();
    }

    /**
     * Maps an adapter position to a child index among the visible cells. For example, first
     * visible 6 and position 9 give child 3. getChildAt returns null for a cell that is off
     * screen. The catch covers a gridView that setGridView has not set yet.
     */
    private View getVisibleItemView(int position) {
        try {
            return gridView.getChildAt(position - gridView.getFirstVisiblePosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a page-relative position to a list index. For example, pageIndex 2, pageSize 8 and
     * position 3 give 19.
     */
    private int toAbsolutePosition(int position) {
        return position + pageIndex * pageSize;
    }
    /**
     * The image view may be null when the cell is not visible; the listener is still told the path
     * and index.
     */
    private void applyFace(CircleImageView imageView, String path, int position) {
        if (imageView != null)
            imageView.setChecked(true);
        if (onFaceSelectedListener != null)
            onFaceSelectedListener.onFaceSelected(path, position);
    }

    /**
     * Created once per inflated cell and kept in the cell's tag so recycled cells skip the
     * findViewById calls.
     */
    private class FaceViewHolder {
        private CircleImageView faceImage;
        private ImageView stateView;
        private FrameLayout itemLayout;
        private CircleProgressBarView progressView;
    }

    /**
     * One instance per recycled cell; getView rebinds it on every bind so a tap acts on the cell's
     * current position and views.
     */
    private class DownloadClickListener implements View.OnClickListener {
        private int position;
        private ImageView stateView;
        private CircleProgressBarView progressView;

        public void bind(int position, ImageView stateView, CircleProgressBarView progressView) {
            this.position = position;
            this.stateView = stateView;
            this.progressView = progressView;
        }

        @Override
        public void onClick(View v) {
            startDownload(position, stateView, progressView);
        }
    }

    /**
     * Rebound on every bind like DownloadClickListener; position is page-relative and is converted
     * when the face is selected.
     */
    private class ImageClickListener implements View.OnClickListener {
        private int position;
        private CircleImageView imageView;

        public void bind(int position, CircleImageView imageView) {
            this.position = position;
            this.imageView = imageView;
        }

        @Override
        public void onClick(View v) {
            // The new absolute index is stored first, so applyFace receives it.
            selectedIndex = toAbsolutePosition(position);
            applyFace(imageView, getItem(position).getPath(), selectedIndex);
            // Redraws the grid so getView unchecks the previous cell and checks the new one by
            // comparing absolute indices.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns early in order: when more than three downloads are tracked (a fourth may start, a
     * fifth may not), when CoreUtils reports 0 for the network (with a toast), and when this
     * position is already downloading.
     */
    private void startDownload(final int position, ImageView stateView, CircleProgressBarView progressView) {
        if (downloads.size() > 3)
            return;
        Context con = stateView.getContext();
        if (CoreUtils.checkNetworkInfo(con) == 0) {
            TimeUtils.showToast(stateView.getContext(), R.string.please_check_network);
            return;
        }
        for (int pos : downloadingPositions) {
            if (pos == position) {
                return;
            }
        }
        final FaceInfo face = getItem(position);
        downloadingPositions.add(position);
        // The key is the URL's int hashCode widened to long, so two URLs with equal hashes share
        // one map entry.
        long key = face.getUrl().hashCode();
        DownLoadUtils downloadtask = new DownLoadUtils(con, key, face.getUrl(), "");
        downloadtask.setMethod(false);
        downloadtask.DownFile(new IDownFileListener() {

            @Override
            public void onProgress(long id, int progress) {
                // Only the stored progress is updated here; drawing happens in the handler's
                // thread, which reads it back.
                DownloadState state = downloads.get(id);
                if (state != null) {
                    state.setProgress(progress);
                    downloads.put(id, state);
                    handler.obtainMessage(MSG_PROGRESS, Long.valueOf(id)).sendToTarget();
                }
            }

            @Override
            public void Finished(long id, String filename) {
                // Set here so the MSG_FINISHED branch passes this face's absolute index to
                // applyFace.
                selectedIndex = toAbsolutePosition(position);
                // remove(Integer) removes by value; remove(int) would remove by list index.
                downloadingPositions.remove(Integer.valueOf(position));
                File f1 = new File(filename);
                File f2 = new File(face.getPath());
                // Moves the downloaded file from the downloader's filename to the face's own path.
                f1.renameTo(f2);
                // The id goes out as a String here but as a Long for progress; the handler parses
                // msg.obj.toString(), so both forms work.
                handler.obtainMessage(MSG_FINISHED, String.valueOf(id)).sendToTarget();
            }

            @Override
            public void Canceled(long id) {
                downloadingPositions.remove(Integer.valueOf(position));
                handler.obtainMessage(MSG_CANCELED, String.valueOf(id)).sendToTarget();
            }
        });

        // The entry starts at progress 0, and the tapped cell switches from its state icon to the
        // progress view at once.
        DownloadState state = new DownloadState(position, 0);
        downloads.put(key, state);
        stateView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(0);
    }

    @Override
    public int getCount() {
        // Example with 10 faces and pageSize 8: page 0 gives 8 because 10 > 8, and page 1 gives 10
        // - 8 = 2 because 10 <= 16.
        int faceSize = faces.size();
        if (faceSize <= (pageIndex + 1) * pageSize) {
            return faceSize - (pageIndex * pageSize);
        }
        return pageSize;
    }

    @Override
    public FaceInfo getItem(int position) {
        // position is page-relative and is shifted to the absolute list index.
        return faces.get(position + pageIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + pageIndex * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaceViewHolder holder;
        DownloadClickListener downloadListener;
        ImageClickListener imageListener;
        // Only a new cell creates a holder and listeners; recycled cells fetch them from the tags.
        if (convertView == null) {
            holder = new FaceViewHolder();
            convertView = inflater.inflate(R.layout.face_filter_list_item_jben, null);
            holder.faceImage = (CircleImageView) convertView.findViewById(R.id.ivItemImage);
            holder.stateView = (ImageView) convertView.findViewById(R.id.down_state);
            holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.down_item_layout);
            holder.progressView = (CircleProgressBarView) convertView.findViewById(R.id.down_pbar);
            downloadListener = new DownloadClickListener();
            holder.itemLayout.setOnClickListener(downloadListener);
            // The download listener is attached to itemLayout but stored on stateView's tag, which
            // is where the recycled branch reads it back.
            holder.stateView.setTag(downloadListener);
            imageListener = new ImageClickListener();
            holder.faceImage.setOnClickListener(imageListener);
            holder.faceImage.setTag(imageListener);
            convertView.setTag(holder);
        } else {
            holder = (FaceViewHolder) convertView.getTag();
            downloadListener = (DownloadClickListener) holder.stateView.getTag();
            imageListener = (ImageClickListener) holder.faceImage.getTag();
        }
        holder.faceImage.setBorderColor(borderColor);
        holder.faceImage.setBorderWeight(4);
        FaceInfo item = getItem(position);
        if (item != null) {
            // A first slot whose path equals the marker "111" is drawn from a drawable resource id
            // stored as text in its icon, with no download layer.
            if (position == 0 && item.getPath().equals("111")) {
                holder.itemLayout.setVisibility(View.GONE);
                holder.faceImage.setImageResource(Integer.parseInt(item.getIcon()));
            } else {
                // Faces on disk hide the download layer. Others show the state icon and hide the
                // progress view, which also resets a recycled cell that was showing progress.
                if (item.isExists()) {
                    holder.itemLayout.setVisibility(View.GONE);
                } else {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                }
                imageResizer.loadImage(item.getIcon(), holder.faceImage);
            }
            // selectedIndex is absolute, so only the matching cell on this page is checked.
            if (selectedIndex == toAbsolutePosition(position)) {
                holder.faceImage.setChecked(true);
            } else {
                holder.faceImage.setChecked(false);
            }
            // Rebinds the reused listeners to this cell's position and views.
            downloadListener.bind(position, holder.stateView, holder.progressView);
            imageListener.bind(position, holder.faceImage);
        }
        return convertView;
    }

    /**
     * Clearing the map first makes any later finished or canceled messages find no key and do
     * nothing.
     */
    public void cancelAllDownloads() {
        if (downloads != null && downloads.size() > 0) {
            downloads.clear();
            DownLoadUtils.forceCancelAll();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnFaceSelectedListener(OnFaceSelectedListener onFaceSelectedListener) {
        this.onFaceSelectedListener = onFaceSelectedListener;
    }

    /**
     * Must be called before downloads can update cells, because the handler locates cells through
     * this GridView.
     */
    public void setGridView(GridView gridView) {
        this.gridView = gridView;
        notifyDataSetChanged();
    }

    /**
     * The time of the last progress drawing, shared by all downloads.
     */
    private long lastUpdateTime = System.currentTimeMillis();

    /**
     * Handler() binds to the Looper of the thread that creates the adapter, so the posted
     * callbacks update views on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // lastUpdateTime moves only when a message is drawn. With messages every 200 ms, a
            // drawing at 0 s is next followed by the first message after 1.5 s; values in between
            // are never drawn.
            if (msg.what == MSG_PROGRESS) {
                // 限制进度刷新频率
                if (System.currentTimeMillis() - lastUpdateTime > 1500) {
                    long key = Long.parseLong(msg.obj.toString());
                    DownloadState state = downloads.get(key);
                    if (state != null) {
                        // The stored position is page-relative, so the cell lookup uses the page
                        // shown now.
                        View view = getVisibleItemView(state.getPosition());
                        if (view != null) {
                            FrameLayout itemLayout = (FrameLayout) view.findViewById(R.id.down_item_layout);
                            if (itemLayout != null) {
                                ImageView stateView = (ImageView) view.findViewById(R.id.down_state);
                                CircleProgressBarView progressView = (CircleProgressBarView) view.findViewById(R.id.down_pbar);
                                itemLayout.setVisibility(View.VISIBLE);
                                stateView.setVisibility(View.GONE);
                                progressView.setVisibility(View.VISIBLE);
                                progressView.setProgress(state.getProgress());
                            }
                        }
                    }
                    lastUpdateTime = System.currentTimeMillis();
                }
            } else if (msg.what == MSG_FINISHED) {
                long key = Long.parseLong(msg.obj.toString());
                // A key removed by cancelAllDownloads or an earlier message makes this branch do
                // nothing.
                if (downloads.containsKey(key)) {
                    DownloadState state = downloads.get(key);
                    if (state != null) {
                        View view = getVisibleItemView(state.getPosition());
                        CircleImageView imageView = null;
                        if (view != null) {
                            FrameLayout itemLayout = (FrameLayout) view.findViewById(R.id.down_item_layout);
                            if (itemLayout != null) {
                                itemLayout.setVisibility(View.GONE);
                            }
                            imageView = (CircleImageView) view.findViewById(R.id.ivItemImage);
                        }
                        // selectedIndex was set by the Finished callback to this face's absolute
                        // index.
                        applyFace(imageView, getItem(state.getPosition()).getPath(), FaceGridAdapter.this.selectedIndex);
                        // The redraw checks the new face and hides its layer through isExists.
                        notifyDataSetChanged();
                    }
                    downloads.remove(key);
                }
            } else if (msg.what == MSG_CANCELED) {
                long key = Long.parseLong(msg.obj.toString());
                if (downloads.containsKey(key)) {
                    DownloadState state = downloads.get(key);
                    if (state != null) {
                        View view = getVisibleItemView(state.getPosition());
                        if (view != null) {
                            FrameLayout itemLayout = (FrameLayout) view.findViewById(R.id.down_item_layout);
                            if (itemLayout != null) {
                                itemLayout.setVisibility(View.VISIBLE);
                                ImageView stateView = (ImageView) view.findViewById(R.id.down_state);
                                CircleProgressBarView progressView = (CircleProgressBarView) view.findViewById(R.id.down_pbar);
                                itemLayout.setVisibility(View.VISIBLE);
                                stateView.setVisibility(View.VISIBLE);
                                progressView.setVisibility(View.GONE);
                            }
                        }
                        // The redraw restores the download layer for cells not currently visible
                        // too.
                        notifyDataSetChanged();
                    }
                    downloads.remove(key);
                }
            }
        }
    };

    /**
     * Page-relative position and latest progress of one download, read by the handler when
     * drawing.
     */
    private class DownloadState {
        private int position;
        private int progress;

        public DownloadState(int position, int progress) {
            this.position = position;
            this.progress = progress;
        }

        public int getPosition() {
            return position;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public String toString() {
            return new StringBuilder().append("LineProgress [position=").append(position).append(", progress=").append(progress).append("]").toString();
        }
    }
}
