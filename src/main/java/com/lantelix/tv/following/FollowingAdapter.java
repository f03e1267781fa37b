/*
 * Renders followed users for a RecyclerView, where a null entry in the shared list shows as a
 * loading spinner row. Each user row shows the name, an "@"-prefixed username, a badge icon chosen
 * from the badge string, a Glide-loaded profile picture and, when allowed, a follow or unfollow
 * button. Taps on the row or on the button go to the FollowingActionListener supplied by the
 * owner, together with the position and entry captured at bind time.
 */
package com.lantelix.tv.following;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.LoadingViewHolder;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;

public class FollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String type;
    /**
     * Held by reference; the owner changes it and then calls the notify methods.
     */
    private ArrayList<FollowUser> items;
    public FollowingActionListener listener;

    public FollowingAdapter(Context context,String type, ArrayList<FollowUser> items,FollowingActionListener listener){
        this.context = context;
        this.type = type;
        this.items = items;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives.
        return items==null?0:items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder gets type 1, which selects the loading layout; user entries get type
        // 0.
        if (items.get(position) == null) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_following, parent, false);
                    // Replaces the inflated params so the row fills the list width and wraps its
                    // height.
                    v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    viewHolder = new FollowingViewHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bind errors are printed and swallowed so one bad entry cannot crash the list.
        try {
            if(holder instanceof FollowingViewHolder) {
                bindFollowingItem((FollowingViewHolder)holder, position);
            }else {
                if (holder instanceof LoadingViewHolder) {
                    bindLoadingItem((LoadingViewHolder) holder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindLoadingItem(LoadingViewHolder viewHolder) {
        viewHolder.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called for both row taps and button taps; the view's id tells them apart.
     */
    public interface FollowingActionListener {
        void onItemAction(View view, int position, FollowUser user);
    }

    private void bindFollowingItem(FollowingViewHolder holder, int position){
       // Recycling is turned off for user rows, so a holder is never reused for a different entry
       // and no earlier listener or image carries over.
       holder.setIsRecyclable(false);
       FollowUser user = items.get(position);

        holder.nameText.setText(user.firstName+ " " +user.lastName);
        // A null badge becomes an empty string so the switch does not throw. Any unknown value,
        // null included, clears the icon.
        switch (user.badge == null ? "" : user.badge){
            case "gold":
                holder.verifiedIcon.setImageDrawable(context.getDrawable(R.drawable.verified_gold));
                break;
            case "blue":
                holder.verifiedIcon.setImageDrawable(context.getDrawable(R.drawable.verified_blue));
                break;
            case "green":
                holder.verifiedIcon.setImageDrawable(context.getDrawable(R.drawable.verified_green));
                break;
            case "orange":
                holder.verifiedIcon.setImageDrawable(context.getDrawable(R.drawable.verified_orange));
                break;
            default:
                holder.verifiedIcon.setImageDrawable(null);
                break;
        }
        // An empty picture path becomes the literal text "null" before wrapping. The placeholder
        // drawable shows until the request finishes, the memory cache stays on, and disk caching
        // is left to Glide's automatic strategy.
        com.dordavia.utils.glide.GlideApp.with(holder.userImage.getContext())
                .load(new StrippedUrl(TextUtils.isEmpty(user.profilePic) ? "null" : user.profilePic))
                .apply(RequestOptions.skipMemoryCacheOf(false))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder))
                .into(holder.userImage);

       holder.idText.setText(context.getResources().getString(R.string.at)+user.username);
        // The labels here are the literal strings "Follow" and "UnFollow". Both states use the
        // orange background with white text, and the button is hidden when showFollowButton is
        // false.
        if (user.showFollowButton) {
            holder.actionText.setVisibility(View.VISIBLE);
            if (!user.followed) {
                holder.actionText.setText("Follow");
                holder.actionText.setBackgroundColor(ContextCompat.getColor(context, R.color.orange_color));
                holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.actionText.setText("UnFollow");
                holder.actionText.setBackground(ContextCompat.getDrawable(context, R.color.orange_color));
                holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        } else {
            holder.actionText.setVisibility(View.GONE);
        }
        // Position and entry are fixed at bind time, so a tap reports the index the row had when
        // it was last bound.
        holder.bindClickListeners(position,items.get(position),listener);
   }

    class FollowingViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        ImageView userImage;
        TextView nameText,idText;
        TextView actionText;  //Text for Follow/Unfollow button
        ImageView verifiedIcon;

        public FollowingViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainlayout);
            userImage = (ImageView)itemView.findViewById(R.id.user_image);
            nameText = (TextView)itemView.findViewById(R.id.user_name);
            idText = (TextView)itemView.findViewById(R.id.user_id);
            actionText = (TextView)itemView.findViewById(R.id.action_txt);
            verifiedIcon = (ImageView) itemView.findViewById(R.id.img_verified);

        }
        /**
         * Both listeners pass the same position and entry; only the tapped view differs.
         */
        public void bindClickListeners(int position,FollowUser followingEntry,FollowingActionListener actionListener){
            mainLayout.setOnClickListener(view -> actionListener.onItemAction(view,position,followingEntry));
            actionText.setOnClickListener(view -> actionListener.onItemAction(view,position,followingEntry));
        }
    }
}
