/*
 * Binds a list of UserFollowerData to RecyclerView rows showing the name, avatar, three counts and
 * a follow or unfollow button. onCreateViewHolder inflates a row and caches its views;
 * onBindViewHolder fills them and calls bind to attach click handlers. Every click is forwarded to
 * the FollowActionListener. A tap on the button also flips the item's followed flag in the shared
 * list and rebinds that row so the label switches.
 */
package com.lantelix.tv.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;

public class UserFollowingAdapter extends RecyclerView.Adapter<UserFollowingAdapter.UserViewHolder> {

    /**
     * This is the caller's own list, not a copy, so follow toggles made here are visible to
     * whoever passed it in.
     */
    ArrayList<UserFollowerData> users;
    String userId;

    public Context context;
    public FollowActionListener listener;

    public UserFollowingAdapter(Context context, String userId, ArrayList<UserFollowerData> users, FollowActionListener listener) {
        this.context=context;
        this.userId =userId;
        this.users = users;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder viewHolder, final int position) {

        UserFollowerData object = (UserFollowerData) users.get(position);

        String first_name=object.firstName;
        // Null, empty or the literal text "null" all become empty; for example a null first name
        // with last name "Doe" shows " Doe", and two empty names show a single space.
        if(first_name == null || first_name.equalsIgnoreCase("null") || first_name.equalsIgnoreCase("")){
            first_name="";
        }
        String last_name=object.lastName;
        if(last_name == null || last_name.equalsIgnoreCase("null") || last_name.equalsIgnoreCase("")){
            last_name="";
        }
        viewHolder.userName.setText(first_name+" "+last_name);
        try {

            // A null or empty profilePic is replaced by the text "null" so the load still gets a
            // non-null value; the placeholder shows until the image arrives, and any exception is
            // printed so the counts below are still bound.
            com.dordavia.utils.glide.GlideApp.with(viewHolder.userImage.getContext())
                    .load(new StrippedUrl(!TextUtils.isEmpty(object.profilePic) ? object.profilePic : "null"))
                    .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .placeholder(R.drawable.profile_image_placeholder)
                    .into(viewHolder.userImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Concatenating with "" turns the int into text; passing a bare int to setText would be
        // read as a string resource id.
        viewHolder.videoCount.setText(""+object.totalVideoCount);
        viewHolder.fanCount.setText(""+object.followerCount);
        viewHolder.followCount.setText(""+object.followingCount);

        viewHolder.videoTitle.setText(context.getResources().getString(R.string.videos));
        viewHolder.followersTitle.setText(context.getResources().getString(R.string.followers));
        viewHolder.followingTitle.setText(context.getResources().getString(R.string.following));

        // Holders are recycled, so visibility and label are reset on every bind instead of
        // trusting the previous row's state.
        viewHolder.actionText.setVisibility(View.VISIBLE);

        // Both states use an orange background and white text; only the label differs, though the
        // first sets a color and the second a drawable built from the color resource.
        if (!object.followed) {
            viewHolder.actionText.setText(context.getResources().getString(R.string.follow));
            viewHolder.actionText.setBackgroundColor(ContextCompat.getColor(context,R.color.orange_color));
            viewHolder.actionText.setTextColor(ContextCompat.getColor(context,R.color.white));

        }else {
            viewHolder.actionText.setText(context.getResources().getString(R.string.unfollow));
            viewHolder.actionText.setBackground(ContextCompat.getDrawable(context,R.color.orange_color));
            viewHolder.actionText.setTextColor(ContextCompat.getColor(context,R.color.white));
        }
        // Listeners are reattached on each bind so they capture this row's current position and
        // item.
        viewHolder.bind(position, users.get(position),listener);
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving RecyclerView to add the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_following_user,
                parent,
                false
        );

        return new UserViewHolder(view);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;

        TextView userName;
        TextView actionText;
        TextView videoTitle,followersTitle,followingTitle;
        TextView videoCount, fanCount, followCount;

        /**
         * Views are looked up once per holder here, not on every bind.
         */
        public UserViewHolder(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.user_image);
            userName = itemView.findViewById(R.id.user_name);
            actionText = itemView.findViewById(R.id.action_txt);

            videoTitle = itemView.findViewById(R.id.tv_title_video);
            followersTitle = itemView.findViewById(R.id.tv_title_followers);
            followingTitle = itemView.findViewById(R.id.tv_title_following);

            videoTitle = itemView.findViewById(R.id.tv_title_video);
            videoCount = itemView.findViewById(R.id.video_count_txt);
            fanCount = itemView.findViewById(R.id.fan_count_txt);
            followCount = itemView.findViewById(R.id.follow_count_txt);
        }

        /**
         * The listener is called before the flag flips, so it sees the old state: an unfollowed
         * user arrives with followed false, then becomes true and the row redraws with the
         * unfollow label.
         */
        public void bind(int position, UserFollowerData object, FollowActionListener listener) {

            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(v, position,object);

                    if (!object.followed) {
                        object.followed = true;
                        // Removing and re-adding the same object at the same index keeps the list
                        // size and order; the net change is only the flag.
                        users.remove(position);
                        users.add(position, object);
                    } else if (object.followed) {
                        object.followed = false;
                        users.remove(position);
                        users.add(position, object);
                    }

                    // Rebinds just this row so the button label and colors follow the new flag.
                    notifyItemChanged(position);
                }
            });
            // Avatar and whole-row taps only notify the listener and leave the follow state
            // unchanged.
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(v, position,object);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(v, position,object);
                }
            });
        }
    }

    /**
     * The clicked view is passed so one callback can tell the button, avatar and row apart.
     */
    public interface FollowActionListener {
        void onItemAction(View view, int position,UserFollowerData object);
    }
}
