/*
 * Lists share-capable activities in a RecyclerView, one cell per ResolveInfo, showing its icon,
 * application label and activity label. Taps on a cell or its labels go to the ShareItemListener
 * passed to the constructor, together with the position and ResolveInfo bound to that cell.
 */
package com.lantelix.tv.videoInteraction;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

import java.util.List;

public class VideoShareAdapter extends RecyclerView.Adapter<VideoShareAdapter.ShareViewHolder> {
    public Context context;
    private List<ResolveInfo> items;
    private ShareItemListener listener;
    String tag;

    public VideoShareAdapter(Context context, List<ResolveInfo> items, String tag, ShareItemListener listener) {
        this.context = context;
        // Stored as given, not copied, so getItemCount reads the caller's list.
        this.items = items;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ShareViewHolder holder, final int position) {
        ResolveInfo item = items.get(position);
        // Holders marked non-recyclable are not returned to RecyclerView's pool for reuse at other
        // positions.
        holder.setIsRecyclable(false);
        try {


            PackageManager pm = context.getPackageManager();

            // Click listeners are bound before the label lookups, so a cell stays tappable even if
            // one of those lookups throws.
            holder.bindClickListeners(position, item, listener);
            holder.iconView.setImageDrawable(item.loadIcon(pm));
            holder.subtitleView.setText(item.loadLabel(pm));
            // The title uses the application label and the subtitle the activity's own label;
            // getApplicationInfo throws if the package is gone, and the catch then leaves the
            // title as the layout set it.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(item.activityInfo.packageName, PackageManager.GET_META_DATA);
            holder.titleView.setText(String.valueOf(pm.getApplicationLabel(applicationInfo)));
            holder.titleView.setVisibility(View.VISIBLE);
            // Labels that match ignoring case, such as Mail and mail, hide the subtitle so the
            // name does not show twice.
            if (holder.titleView.getText().toString().equalsIgnoreCase(holder.subtitleView.getText().toString())) {
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public VideoShareAdapter.ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the item root's layout parameters from XML are not applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_layout, null);
        return new VideoShareAdapter.ShareViewHolder(itemView);
    }

    class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView, subtitleView;

        public ShareViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.image);
            titleView = view.findViewById(R.id.tv_title);
            subtitleView = view.findViewById(R.id.tv_sub_title);
        }


        /**
         * All three views report the same position and item, captured at bind time; the listener
         * is called directly, so it must not be null.
         */
        public void bindClickListeners(final int position, final ResolveInfo item, final ShareItemListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });

            subtitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });
        }
    }

    /**
     * Receives the bound position, the ResolveInfo and the view that was tapped.
     */
    public interface ShareItemListener {
        public void onItemClick(int position, ResolveInfo item, View v);
    }
}
