/*
 * Feeds a mixed list of HashTagVideoPOJO entries to a RecyclerView, where each entry's uid string
 * picks one of six row kinds: a full video card, a create tile, a view-all tile, and a shrunk
 * version of each. getItemViewType maps the uid to a number, and onCreateViewHolder inflates the
 * matching layout and holder. onBindViewHolder then branches on the holder class to fill the row
 * and wire its clicks. Video taps, follow changes, create taps and view-all taps go to the four
 * listeners passed to the constructor. Tapping a full card's avatar or username opens
 * UserProfileActivity directly, and currentUserLink is compared with each shareUrl to hide follow
 * controls on matching cards.
 */
package com.lantelix.tv.reaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.profile.UserProfileActivity;
import com.lantelix.tv.search.HashTagVideoPOJO;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.StrippedUrl;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReactionVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<HashTagVideoPOJO> videos;
    Context context;
    /**
     * Compared with each full card's shareUrl; when they match, both follow controls are hidden.
     */
    String currentUserLink;
    OnVideoClickListener videoClickListener;
    OnFollowClickListener followListener;
    OnCreateClickListener createListener;
    OnViewAllClickListener viewAllListener;


    public ReactionVideoAdapter(List<HashTagVideoPOJO> videos, Context context, String currentUserLink, OnVideoClickListener videoClickListener, OnFollowClickListener followListener, OnCreateClickListener createListener, OnViewAllClickListener viewAllListener) {
        this.videos = videos;
        this.context = context;
        this.currentUserLink = currentUserLink;
        this.videoClickListener = videoClickListener;
        this.followListener = followListener;
        this.createListener = createListener;
        this.viewAllListener = viewAllListener;

    }

    public interface OnVideoClickListener {
        /**
         * Gets the whole current list together with the tapped index, rather than a single item.
         */
        void onVideoClick(List<HashTagVideoPOJO> videos, int position);
    }

    public interface OnFollowClickListener {
        /**
         * followed is true when the follow button was tapped and false when the following label
         * was tapped.
         */
        void onFollowClick(int position, boolean followed);
    }

    public interface OnCreateClickListener {
        void onCreateClick();
    }

    public interface OnViewAllClickListener {
        /**
         * Receives the tapped view-all entry itself.
         */
        void onViewAllClick(HashTagVideoPOJO data);
    }



    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {

        // These numbers must match the branches in onCreateViewHolder. A uid matching none of the
        // six strings gives 0, and no layout exists for type 0.
        switch (videos.get(position).getUid()) {
            case "create":
                return 1;
            case "content":
                return 2;
            case "viewall":
                return 3;
            case "shrinkcreate":
                return 4;
            case "shrinkcontent":
                return 5;
            case "shrinkviewall":
                return 6;
            default:
                return 0;
        }

    }

    /**
     * Replaces the list reference, leaving the old list untouched, and redraws every row because
     * no finer change is known.
     */
    public void updateVideos(List<HashTagVideoPOJO> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        HashTagVideoPOJO videoPOJO = videos.get(position);
        // Debug log of each bound entry's uid and position.
        Log.d("==SHRINK", videoPOJO.getUid() + "pos " + position);
        if (holder instanceof ReactionViewHolder) {
            ReactionViewHolder reactionViewHolder = (ReactionViewHolder) holder;


            try {

                // On a matching card both follow controls are hidden. Otherwise exactly one is
                // visible, chosen by followed, and setting both views each time means a recycled
                // row never shows a stale pair.
                if (currentUserLink.equals(videoPOJO.shareUrl)) {
                    reactionViewHolder.followButton.setVisibility(View.INVISIBLE);
                    reactionViewHolder.followingLabel.setVisibility(View.INVISIBLE);
                } else {
                    if (videoPOJO.followed) {
                        reactionViewHolder.followButton.setVisibility(View.INVISIBLE);
                        reactionViewHolder.followingLabel.setVisibility(View.VISIBLE);
                    } else {
                        reactionViewHolder.followingLabel.setVisibility(View.INVISIBLE);
                        reactionViewHolder.followButton.setVisibility(View.VISIBLE);
                    }
                }

                // Null or empty addresses go to Glide unwrapped, and others go through
                // StrippedUrl. Because this load shares a try block with the follow logic above,
                // an exception there skips the thumbnail load.
                com.dordavia.utils.glide.GlideApp.with((context)).load(TextUtils.isEmpty(videoPOJO.getThumbnailUrl()) ?
                        videoPOJO.getThumbnailUrl() : new StrippedUrl(videoPOJO.getThumbnailUrl())).apply((RequestOptions.skipMemoryCacheOf(false)))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).into((reactionViewHolder.thumbnail));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A separate try block, so a failed thumbnail request does not stop the avatar from
            // loading.
            try {

                com.dordavia.utils.glide.GlideApp.with((context)).load(TextUtils.isEmpty(videoPOJO.profilePic) ?
                        videoPOJO.profilePic : new StrippedUrl(videoPOJO.profilePic)).apply((RequestOptions.skipMemoryCacheOf(false)))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder)).into((reactionViewHolder.profileImage));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The username is set outside both try blocks, so it is filled even if either image
            // load throws.
            reactionViewHolder.username.setText(videoPOJO.getUsername());
            // Passing through String.valueOf and then parseLong turns whatever getViewCount
            // returns into a long. The text must be a plain integer such as 1500, otherwise
            // parseLong throws a NumberFormatException.
            reactionViewHolder.viewCount.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(String.valueOf(videoPOJO.getViewCount()))));

            // Reports the position captured at bind, together with the adapter's current list.
            reactionViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoClickListener.onVideoClick(videos, position);
                }
            });

            // Reports true here and false from the following label. The adapter itself changes
            // neither followed nor the visibility, so the owner has to update the entry and rebind
            // for the controls to swap.
            reactionViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followListener.onFollowClick(position, true);
                }
            });

            reactionViewHolder.followingLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followListener.onFollowClick(position, false);
                }
            });

            reactionViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile directly rather than through a listener. It passes the
                    // card's shareUrl under link and a fixed value under from.
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("link",videoPOJO.shareUrl);
                    intent.putExtra("from","ReactionActivity");
                    context.startActivity(intent);
                }
            });

            reactionViewHolder.username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("link",videoPOJO.shareUrl);
                    intent.putExtra("from","ReactionActivity");
                    context.startActivity(intent);
                }
            });


        } else if (holder instanceof CreateViewHolder) {


            ((CreateViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole create tile is the tap target, and it carries no entry data to the
                    // listener.
                    createListener.onCreateClick();
                }
            });
        } else if (holder instanceof ViewAllViewHolder) {

            ((ViewAllViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bound entry itself, the same object whose uid selected this tile.
                    viewAllListener.onViewAllClick(videoPOJO);
                }
            });

        } else if (holder instanceof ShrinkReactionViewHolder) {
            // A shrunk card fills only its thumbnail and view count; it has no follow controls,
            // avatar or name.
            ShrinkReactionViewHolder shrinkReactionViewHolder = (ShrinkReactionViewHolder) holder;

            shrinkReactionViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoClickListener.onVideoClick(videos, position);
                }
            });

            // Same address rule as the full card, but with no try block around it, so an exception
            // here propagates out of the bind.
            com.dordavia.utils.glide.GlideApp.with((context)).load(TextUtils.isEmpty(videoPOJO.getThumbnailUrl()) ?
                    videoPOJO.getThumbnailUrl() : new StrippedUrl(videoPOJO.getThumbnailUrl())).apply((RequestOptions.skipMemoryCacheOf(false)))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).into(shrinkReactionViewHolder.thumbnail);

            // Same conversion as the full card: the view count must read as a plain integer.
            shrinkReactionViewHolder.viewCount.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(String.valueOf(videoPOJO.getViewCount()))));

        } else if (holder instanceof ShrinkCreateViewHolder) {

            ((ShrinkCreateViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createListener.onCreateClick();
                }
            });
        } else if (holder instanceof ShrinkViewAllViewHolder) {

            ((ShrinkViewAllViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same callback as the full view-all tile; the listener cannot tell from this
                    // call which of the two kinds was tapped.
                    viewAllListener.onViewAllClick(videoPOJO);
                }
            });

        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each viewType from getItemViewType gets its own layout and holder class.
        // onBindViewHolder relies on this pairing when it branches on the holder type.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reaction_row, null);
            return new ReactionViewHolder(view);
        } else if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_reaction_row, null);
            return new CreateViewHolder(view);
        } else if (viewType == 3) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_all_reaction_row, null);
            return new ViewAllViewHolder(view);
        } else if (viewType == 4) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shrink_create_reaction_row, null);
            return new ShrinkCreateViewHolder(view);
        } else if (viewType == 5) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shrink_reaction_row, null);
            return new ShrinkReactionViewHolder(view);
        } else if (viewType == 6) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shrink_viewall_row, null);
            return new ShrinkViewAllViewHolder(view);
        }
        // Reached only for type 0, that is, for a uid matching none of the known strings.
        return null;

    }

    /**
     * The create and view-all holders, full and shrunk, keep no child views; binding only sets a
     * click listener on itemView.
     */
    public class CreateViewHolder extends RecyclerView.ViewHolder {
        public CreateViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ShrinkCreateViewHolder extends RecyclerView.ViewHolder {
        public ShrinkCreateViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ViewAllViewHolder extends RecyclerView.ViewHolder {
        public ViewAllViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ShrinkViewAllViewHolder extends RecyclerView.ViewHolder {
        public ShrinkViewAllViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the full card's views, each looked up once per inflated row.
     */
    public class ReactionViewHolder extends RecyclerView.ViewHolder {
        private TextView username, viewCount, followButton, followingLabel;

        private CircleImageView profileImage;
        private ImageView thumbnail;

        public ReactionViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgVideo);
            profileImage = (CircleImageView) itemView.findViewById(R.id.imgProfile);
            username = (TextView) itemView.findViewById(R.id.txtUsername);
            followButton = (TextView) itemView.findViewById(R.id.txtFollow);
            viewCount = (TextView) itemView.findViewById(R.id.viewCount);
            followingLabel = (TextView) itemView.findViewById(R.id.txtFollowing);
        }
    }

    /**
     * Uses the same view ids, imgVideo and viewCount, as the full card, but inside its own shrunk
     * layout.
     */
    public class ShrinkReactionViewHolder extends RecyclerView.ViewHolder {
        private TextView viewCount;
        private ImageView thumbnail;

        public ShrinkReactionViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgVideo);
            viewCount = (TextView) itemView.findViewById(R.id.viewCount);
        }
    }


}
