/*
 * Shows a list of videos in a RecyclerView, with an optional trailing spinner row while more items
 * load. The adapter keeps the caller's list reference, so addVideos, addLoadingItem and
 * removeLoadingItem change that list in place and then notify the view. While hasLoadingItem is
 * set, getItemViewType maps the last row to the loading layout. Each video row forwards clicks to
 * the listener only for files of at most 200 MB.
 */
package com.lantelix.tv.videoEditor.UserGallery;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.LocalSounds.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserGalleryAdapter extends RecyclerView.Adapter<BaseViewHolder> {

  private ArrayList<VideoItem> videos;
  private OnVideoClickListener listener;

  public Context context;

  public UserGalleryAdapter(Context context, ArrayList<VideoItem> videos, OnVideoClickListener listener) {
    this.context = context;
    this.videos = videos;
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return videos == null ? 0 : videos.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Type 0 is the spinner row and type 1 is a video row; onCreateViewHolder builds its holders
    // from exactly these two values.
    return hasLoadingItem && position == videos.size() - 1 ? 0 : 1;
  }

  public void addVideos(List<VideoItem> videoItems) {
    this.videos.addAll(videoItems);
    notifyDataSetChanged();
  }

  /**
   * Set while the placeholder appended by addLoadingItem is expected to be the last list entry.
   */
  private boolean hasLoadingItem = false;

  public void addLoadingItem() {
    hasLoadingItem = true;
    // The placeholder is an empty VideoItem whose row is typed as loading, so VideoViewHolder
    // never reads its empty fields.
    videos.add(new VideoItem());
    notifyItemInserted(videos.size() - 1);
  }

  public VideoItem getVideo(int position) {
    return videos.get(position);
  }

  @Override
  public void onBindViewHolder(@NonNull  BaseViewHolder holder, int position) {
    holder.bind(position);
  }

  @Override
  public  BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {

      case 0:
        return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_loading, parent, false));
      case 1:
        return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_gallery_layout, parent, false));
    }

    return null;
  }

  /**
   * Removes whatever is last in the list, so call it before addVideos while the placeholder is
   * still last; on an empty list getVideo throws.
   */
  public void removeLoadingItem() {
    hasLoadingItem = false;
    int position = videos.size() - 1;
    VideoItem item = getVideo(position);
    if (item != null) {
      videos.remove(position);
      notifyItemRemoved(position);
    }
  }

  private class VideoViewHolder extends BaseViewHolder {
    TextView titleView;
    TextView durationView;
    ImageView thumbView;

    VideoViewHolder(View view) {
      super(view);
      titleView = view.findViewById(R.id.view_txt);
      durationView = view.findViewById(R.id.duration);
      thumbView = view.findViewById(R.id.thumb_image);
    }

    @Override
    public void bind(int position) {
      super.bind(position);

      VideoItem item = videos.get(position);
      Log.i("VideoTime","value: " + item.getDurationText());
      titleView.setText(item.getDurationText());

      // thumbPath holds the video's own file path from loadVideos, so Glide is handed the video
      // file itself.
      Glide.with(context).load(item.thumbPath).into(thumbView);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // item.size is a byte count, and two integer divisions floor it to MB, so 210,000,000
            // bytes becomes 200 and is still accepted.
            long size = Long.parseLong(item.size)/1024/1024;
            if (size <= 200) {
              listener.onVideoClick(position, item, v);
            } else {
              FirebaseCrashlytics.getInstance().recordException(new Exception("File Size: " + Long.parseLong(item.size)/1024/1024 + " MB & File Duration: " + item.getDurationText()));
              Toast.makeText(context,"Video size should be less than 200 MB.",Toast.LENGTH_SHORT).show();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }

        }
      });
    }

    @Override
    protected void onBindData() {
    }
  }

  public class LoadingViewHolder extends BaseViewHolder {
    private ProgressBar progressBar;

    public LoadingViewHolder(View itemView) {
      super(itemView);
      progressBar = itemView.findViewById(R.id.progressBar);
    }

    @Override
    protected void onBindData() {

    }
  }

  public interface OnVideoClickListener {
    void onVideoClick(int pos, VideoItem item, View view);
  }
}
