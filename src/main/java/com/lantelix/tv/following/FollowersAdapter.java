/*
 * Renders a list of FollowUser entries for a RecyclerView, where a null entry in the shared list
 * stands for a loading row. Each user row shows the full name, an "@"-prefixed username, a badge
 * icon picked from the badge string, a profile image loaded through Glide, and a follow or
 * unfollow button when the entry allows it. Taps on the row or on the button go to the
 * FollowerActionListener given at construction, together with the position and entry captured when
 * the row was bound; the listener decides what happens.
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

public class FollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String type;
    /**
     * The list is held by reference. The owner adds and removes entries, including null loading
     * placeholders, and then calls the notify methods itself.
     */
    private ArrayList<FollowUser> items;
    public FollowerActionListener listener;

    public FollowersAdapter(Context context,String type, ArrayList<FollowUser> items,FollowerActionListener listener){
        this.context = context;
        this.type = type;
        this.items = items;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data does.
        return items==null?0:items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are placeholders for the spinner row. Type 1 selects the loading layout in
        // onCreateViewHolder, and type 0 selects a user row.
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
            // Replaces the inflated layout params so each user row spans the full list width and
            // wraps its height.
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new FollowerViewHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed. The row stays partly bound instead
        // of crashing the list.
        try {
            if(holder instanceof FollowerViewHolder) {
                bindFollowerItem((FollowerViewHolder)holder, position);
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
     * Both the row layout and the action button call this. The implementer tells them apart by the
     * view's id.
     */
    public interface FollowerActionListener {
        void onItemAction(View view,int position,FollowUser user);
    }

    private void bindFollowerItem(FollowerViewHolder holder,int position){
       // User rows are never recycled, so a holder is not reused for another entry and no listener
       // or image carries over from an earlier row.
       holder.setIsRecyclable(false);
       FollowUser user = items.get(position);

        holder.nameText.setText(user.firstName+ " "+user.lastName);
        // A null badge is mapped to an empty string so the switch does not throw. Any value other
        // than the four known colours, null included, clears the icon.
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
        // An empty profile path is replaced by the literal text "null" before it is wrapped in
        // StrippedUrl. The placeholder drawable shows while the request runs, the memory cache
        // stays on, and disk caching is left to Glide's automatic strategy.
        com.dordavia.utils.glide.GlideApp.with(holder.userImage.getContext())
                .load(new StrippedUrl(TextUtils.isEmpty(user.profilePic) ? "null" : user.profilePic))
                .apply(RequestOptions.skipMemoryCacheOf(false))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder))
                .into(holder.userImage);
       holder.idText.setText(context.getResources().getString(R.string.at)+user.username);
        // The button reads "follow" when the entry is not followed and "unfollow" when it is. Both
        // states use the orange background and white text, and the button is hidden when
        // showFollowButton is false.
        if (user.showFollowButton) {
            holder.actionText.setVisibility(View.VISIBLE);
            if (!user.followed) {
                holder.actionText.setText(context.getResources().getString(R.string.follow));
                holder.actionText.setBackgroundColor(ContextCompat.getColor(context, R.color.orange_color));
                holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.actionText.setText(context.getResources().getString(R.string.unfollow));
                holder.actionText.setBackground(ContextCompat.getDrawable(context, R.color.orange_color));
                holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        } else {
            holder.actionText.setVisibility(View.GONE);
        }
        // Position and entry are fixed when the row is bound, so the listener gets the index the
        // row had at that moment.
        holder.bindClickListeners(position,items.get(position),listener);
   }

    class FollowerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        ImageView userImage;
        TextView nameText,idText;
        TextView actionText;  //Text for Follow/Unfollow button
        ImageView verifiedIcon;

        public FollowerViewHolder(View itemView) {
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
        public void bindClickListeners(int position,FollowUser followerEntry,FollowerActionListener actionListener){
            mainLayout.setOnClickListener(view -> actionListener.onItemAction(view,position,followerEntry));
            actionText.setOnClickListener(view -> actionListener.onItemAction(view,position,followerEntry));
        }
    }
}
