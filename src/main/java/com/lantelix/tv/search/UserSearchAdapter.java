/*
 * Binds a list of users for search results, where a null entry renders a loading row instead of a
 * user. Each user row shows the full name, a badge icon chosen from the badge value, the avatar
 * loaded with Glide, the @username and a follow button. A tap on the row goes to the card listener
 * with the position and data from bind time. A tap on the follow button goes to the user listener
 * with the row's current adapter position.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.home.UserFollowerData;
import com.lantelix.tv.utilities.LoadingViewHolder;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;

public class UserSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ArrayList<UserFollowerData> users;
    UserSearchAdapter.OnUserClickListener userClickListener;

    private String label;

    public OnCardClickListener cardListener;

    public interface OnCardClickListener {
        void onCardClick(int position, UserFollowerData data);
    }

    public interface OnUserClickListener {
        void onUserClick(UserFollowerData data, int position);
    }

    /**
     * The list is kept as given rather than copied, and every count and bind reads it, so changes
     * to it show after a notify call.
     */
    public UserSearchAdapter(Context context, ArrayList<UserFollowerData> users, OnCardClickListener cardListener, OnUserClickListener userClickListener) {
        this.context = context;
        this.label = label;
        this.users = users;
        this.cardListener = cardListener;
        this.userClickListener = userClickListener;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 0 is a user row. Any other type, which is 1 from getItemViewType, gets the loading
        // layout.
        if (viewType == 0) {
            final View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_search_vertical_layout, parent, false);
            // set the view's size, margins, paddings and layout parameters
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            cardView.setLayoutParams(layoutParams);

            return new UserSearchAdapter.UserViewHolder(cardView);
        } else {
            final View loading = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);

            return new LoadingViewHolder(loading);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry stands for the loading row
        return users.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // A bind failure is logged and leaves the row partly bound rather than failing the list.
        try {
            if (viewHolder instanceof UserViewHolder) {
                bindUser((UserViewHolder) viewHolder, position);
            } else if (viewHolder instanceof LoadingViewHolder) {
                bindLoading((LoadingViewHolder) viewHolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindUser(final UserViewHolder viewHolder, final int position) {
        // This holder is never recycled, so a follow button hidden here or a badge set here cannot
        // carry over to another user's row.
        viewHolder.setIsRecyclable(false);
        final UserFollowerData user = users.get(position);
        viewHolder.nameView.setText(user.firstName + " " + user.lastName);
        // A null badge is treated as empty. Empty or unrecognized values leave the icon as the
        // layout defines it.
        switch (user.badge == null ? "" : user.badge) {
            case "orange":
                viewHolder.verifiedView.setImageDrawable(context.getDrawable(R.drawable.verified_orange));
                break;
            case "green":
                viewHolder.verifiedView.setImageDrawable(context.getDrawable(R.drawable.verified_green));
                break;
            case "blue":
                viewHolder.verifiedView.setImageDrawable(context.getDrawable(R.drawable.verified_blue));
                break;
            case "gold":
                viewHolder.verifiedView.setImageDrawable(context.getDrawable(R.drawable.verified_gold));
                break;
            default:
                break;
        }

        // INVISIBLE keeps the button's space, so followed and unfollowed rows keep the same
        // layout; unfollowed rows get the follow label.
        if (user.followed) {
            viewHolder.followButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.followButton.setText(context.getString(R.string.follow));
        }

        try {
            // The avatar URL is wrapped in StrippedUrl before loading. The memory cache stays on,
            // the disk cache strategy is automatic, and a placeholder shows until the image
            // arrives. Errors while setting up the load are only logged.
            com.dordavia.utils.glide.GlideApp.with(viewHolder.avatar.getContext())
                    .load(new StrippedUrl(user.profilePic))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                    .into(viewHolder.avatar);

        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.idView.setText("@" + user.username);

        // The card click reports the position and data fixed at bind time.
        viewHolder.setClickListener(position, users.get(position),cardListener);


        viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button becomes unclickable on its first tap to block repeats.
                // getAdapterPosition gives the row's position at click time, which can differ from
                // the bound position after items move, or be -1 if the row is no longer in the
                // adapter.
                viewHolder.followButton.setClickable(false);
                userClickListener.onUserClick(user,viewHolder.getAdapterPosition());
            }

        });
    }


    private void bindLoading(LoadingViewHolder viewHolder) {
        // The progress bar is made visible on every bind of the loading row.
        viewHolder.progressBar.setVisibility(View.VISIBLE);


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return users == null ? 0 : users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private ImageView verifiedView;
        private TextView nameView, idView;
        private TextView followButton;
        private ConstraintLayout layout;


        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.mainlayout);

            avatar = itemView.findViewById(R.id.item_user_search_vertical_image);
            nameView = itemView.findViewById(R.id.item_user_search_name);
            idView = itemView.findViewById(R.id.item_user_search_id);
            verifiedView=itemView.findViewById(R.id.imgVerified);
            followButton = itemView.findViewById(R.id.action_follow);

        }

        /**
         * The lambda captures the values passed here, so a click reports the state from the last
         * bind.
         */
        public void setClickListener(final int position, final UserFollowerData songData, final OnCardClickListener cardClickListener) {
            layout.setOnClickListener(view -> cardClickListener.onCardClick(position, songData));
        }
    }
}
