/*
 * Binds a list of HomePOJO videos to rows in a RecyclerView, each row holding its own player view.
 * onBindViewHolder fills the row's text, images, counts and visibility from its item and, through
 * CustomViewHolder.bind, sends every tappable view to VideoActionListener.onItemClick, which tells
 * them apart by the view passed. The attach, detach and recycle callbacks drive each row's player:
 * attaching restarts it or sets it up again, detaching pauses it, recycling releases it. The
 * context, Firestore handle, category list and playerListener are fields the owner sets; binding
 * reads them.
 */
package com.lantelix.tv.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.apradanas.simplelinkabletext.Link;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.Player;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.lantelix.tv.R;
import com.lantelix.tv.databinding.ItemShowAllVideoLayoutBinding;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ShowAllVideoAdapter extends RecyclerView.Adapter<ShowAllVideoAdapter.CustomViewHolder> {


    /**
     * onBindViewHolder needs this for resources, image loads and tagged-user views; if it is null,
     * binding throws, and the catch leaves the row partly filled.
     */
    public Context context;

    /**
     * Holds the data-bound row; bind sets the player variables and click handlers, while
     * onBindViewHolder fills in the content.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ItemShowAllVideoLayoutBinding binding;
        public CustomViewHolder(ItemShowAllVideoLayoutBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
        }

        /**
         * Passes the video URL, the shared playerListener and the position into the binding's
         * variables, then gives each clickable view a handler that reports this same position and
         * item.
         */
        public void bind(final int position, final HomePOJO pojo, final VideoActionListener listener) {
            try {
                binding.setDescription(pojo.video_url);
                binding.setMediaItem(playerListener);
                binding.setPosition(position);

                // Category clicks are set in their own try, so a failure here does not stop the
                // remaining handlers from being set.
                try {
                    binding.categoryLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick(position, pojo,view);
                        }
                    });

                    binding.categoryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick(position, pojo, view);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The whole row is also clickable, reporting itemView as the view.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });

                binding.duetLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position, pojo, view);
                    }
                });

                binding.duetText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position, pojo, view);
                    }
                });

                binding.reportLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });

                binding.userPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });

                binding.usernameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position,pojo,v);
                    }
                });
                binding.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });
                binding.commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });
                binding.sharedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });
                binding.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });
                binding.soundName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });
                binding.soundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });
                binding.followIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });

                binding.usersLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });

                binding.reactsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,pojo,view);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Backing list, read by position in onBindViewHolder and onViewAttachedToWindow; getItemCount
     * reports its size.
     */
    private ArrayList<HomePOJO> items = new ArrayList<>();
    private VideoActionListener listener;

    /**
     * Callbacks to the screen: onItemClick gets the tapped view so the receiver can branch on it,
     * while the other two come from tagged-user chips and hashtag links in the description.
     */
    public interface VideoActionListener{
        void onItemClick(int position , HomePOJO pojo, View view);

        void onUserTagClick(String userId);

        void onHashtagClick(String hashTag);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder( CustomViewHolder holder, final int position) {
        // Captured as final for the Firestore callback below, which writes a fetched comment count
        // back onto this item.
        final HomePOJO pojo = items.get(position);

        try {
            holder.bind(position, items.get(position), listener);

            // The bundled raw resource is loaded into the sound image on every bind, even when the
            // sound views are hidden later.
            com.dordavia.utils.glide.GlideApp.with(context).load(R.raw.music3).into(holder.binding.soundImage);

            // Both null and the literal text "null" mean no username, and the view is hidden;
            // otherwise it shows as "@name".
            if (pojo.username != null) {
                if (!pojo.username.equalsIgnoreCase("") && !pojo.username.equalsIgnoreCase("null")) {
                    holder.binding.usernameText.setVisibility(View.VISIBLE);
                    holder.binding.usernameText.setText("@" + pojo.username);
                }
                else{
                    holder.binding.usernameText.setVisibility(View.GONE);
                }
            }
            else {
                holder.binding.usernameText.setVisibility(View.GONE);
            }


            // reaction 1 labels the row for duets and 2 for reactions; any other non-zero value
            // shows both layouts with whatever text the recycled row already held.
            if (pojo.reaction != 0) {
                holder.binding.duetLayout.setVisibility(View.VISIBLE);
                holder.binding.reactsLayout.setVisibility(View.VISIBLE);
                if (pojo.reaction == 1){
                    holder.binding.duetText.setText("Make Duet");
                    holder.binding.reactsText.setText("Duets");
                }
                else if (pojo.reaction == 2){
                    holder.binding.duetText.setText("Make Reaction");
                    holder.binding.duetText.setText("Make Reaction");
                    holder.binding.reactsText.setText("Reacts");
                }
            }
            else{
                holder.binding.duetLayout.setVisibility(View.GONE);
                holder.binding.reactsLayout.setVisibility(View.GONE);
            }

            // A zero count clears the icon, so a recycled row does not keep the previous video's
            // GIF.
            if (pojo.reactionCount == 0) {
                holder.binding.reactCountText.setText("0");
                holder.binding.reactGifIcon.setImageDrawable(null);
            } else {
                holder.binding.reactCountText.setText(AppHelper.formatCompactCountWithSpace(pojo.reactionCount));
                Glide.with(context).load(pojo.reactionUrl).into(holder.binding.reactGifIcon);
            }

            // A categoryId of 0 hides the text. Otherwise each category's title is parsed as an
            // int and compared, and the last match sets the label; if none matches, the text keeps
            // the recycled row's value. A non-numeric title throws, and the outer catch skips the
            // rest of this bind.
            if (pojo.categoryId != 0) {
                holder.binding.categoryText.setVisibility(View.VISIBLE);
                for (int id = 0; id < categories.size(); id++)
                {
                    if (pojo.categoryId == Integer.parseInt(categories.get(id).title)){
                        holder.binding.categoryText.setText(categories.get(id).label);
                    }
                }
            } else {
                holder.binding.categoryText.setVisibility(View.GONE);
            }



            // Matches a # followed by word characters, e.g. "#dance" in "fun #dance now"; tapping
            // it sends the tapped text to onHashtagClick.
            Link hashTag = new Link(Pattern.compile("(#\\w+)")).setUnderlined(false)
                    .setTextColor(context.getResources().getColor(R.color.maincolor)).setTextStyle(Link.TextStyle.NORMAL)
                    .setClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String s) {
                            listener.onHashtagClick(s);

                        }
                    });

            List<Link> linkList = new ArrayList<>();
            // Descriptions with a # use the linkable text view and the rest use the plain one; in
            // each branch the chosen view is hidden again when the text is empty or "null". A null
            // description makes contains throw and skips the rest of the bind.
            if (pojo.video_description.contains("#")) {
                linkList.add(hashTag);
                holder.binding.descriptionSimpleText.setVisibility(View.GONE);
                holder.binding.descriptionText.setVisibility(View.VISIBLE);
                holder.binding.descriptionText.setText(pojo.video_description)
                        .addLinks(linkList)
                        .build();
                if (!pojo.video_description.isEmpty() && !pojo.video_description.equalsIgnoreCase("null")){
                    holder.binding.descriptionText.setVisibility(View.VISIBLE);
                }
                else {
                    holder.binding.descriptionText.setVisibility(View.GONE);
                }
            } else {
                holder.binding.descriptionSimpleText.setVisibility(View.VISIBLE);
                holder.binding.descriptionText.setVisibility(View.GONE);
                holder.binding.descriptionSimpleText.setText(pojo.video_description);
                if (!pojo.video_description.isEmpty() && !pojo.video_description.equalsIgnoreCase("null")){
                    holder.binding.descriptionSimpleText.setVisibility(View.VISIBLE);
                }
                else {
                    holder.binding.descriptionSimpleText.setVisibility(View.GONE);
                }
            }

            //tagged users of a video
            try {
                // Chips are cleared first because a recycled row still holds the previous video's;
                // taggedUsers maps user id to display name, giving one chip per key.
                if (pojo.taggedUsers != null) {
                    holder.binding.taggedUsersLayout.removeAllViews();
                    for (Iterator<String> iterator = pojo.taggedUsers.keys(); iterator.hasNext(); ) {
                        final String userId = iterator.next();
                        final String displayName = pojo.taggedUsers.getString(userId);
                        addTaggedUser(holder.binding.taggedUsersLayout,userId,displayName);
                    }
                }
                else{
                    holder.binding.taggedUsersLayout.removeAllViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        
            // Null, empty or "null" values, and the fixed upload URL whose file name is null, show
            // the local placeholder with no network load.
            if (pojo.profile_pic != null) {
               
                if (pojo.profile_pic.equalsIgnoreCase("https://cdn.videoapp.example/upload/profile_pic/null") || pojo.profile_pic.equalsIgnoreCase("null") || pojo.profile_pic.equalsIgnoreCase("")) {
                    holder.binding.userPic.setImageResource(R.drawable.profile_image_placeholder);
                } else {
                    try {
                        // Memory caching stays on and disk caching is left to Glide's AUTOMATIC
                        // strategy; the placeholder shows until the image arrives.
                        com.dordavia.utils.glide.GlideApp.with(holder.binding.userPic.getContext())
                                .load(new StrippedUrl(TextUtils.isEmpty(pojo.profile_pic) ? "" : pojo.profile_pic))
                                .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                                .placeholder(R.drawable.profile_image_placeholder)
                                .into(holder.binding.userPic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                holder.binding.userPic.setImageResource(R.drawable.profile_image_placeholder);
            }

            // Without a sound id the image becomes INVISIBLE rather than GONE, so it keeps its
            // space while the name and icon collapse.
            if (pojo.sound_id != null && !pojo.sound_id.equals("") && !pojo.sound_id.equals("null")) {
                holder.binding.soundIcon.setVisibility(View.VISIBLE);
                holder.binding.soundName.setVisibility(View.VISIBLE);
                holder.binding.soundImage.setVisibility(View.VISIBLE);

                holder.binding.soundName.setText(pojo.sound_name);
                // Selecting the name lets a marquee-styled TextView scroll long sound names.
                holder.binding.soundName.setSelected(true);
            } else {
                holder.binding.soundName.setVisibility(View.GONE);
                holder.binding.soundIcon.setVisibility(View.GONE);
                holder.binding.soundImage.setVisibility(View.INVISIBLE);
            }

            if (pojo.liked) {
                holder.binding.likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_filled_orange));
            } else {
                // change icon depending on the like status
                holder.binding.likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_white));
            }

            // Counts arrive as strings: "null" or empty shows 0, otherwise e.g. "15300" is parsed
            // as a long and formatted compactly. A non-numeric string throws and the rest of the
            // bind is skipped.
            if (!pojo.like_count.equalsIgnoreCase("null") && !pojo.like_count.equalsIgnoreCase("")) {

                holder.binding.likeText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.like_count)));
            } else {
                holder.binding.likeText.setText("0");
            }

            if (!pojo.share_count.equalsIgnoreCase("null") && !pojo.share_count.equalsIgnoreCase("")) {
                holder.binding.shareText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.share_count)));
            } else {
                holder.binding.shareText.setText("0");
            }


            // The follow icon shows only when the uploader is not followed and the item's fb_id is
            // null or differs from the one stored under KEY_FB_ID, so a video whose fb_id matches
            // the stored one never offers a follow.
            if (!pojo.followed && (pojo.fb_id ==null || !pojo.fb_id.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.KEY_FB_ID, "")))) {
                holder.binding.followIcon.setVisibility(View.VISIBLE);
            } else {
                holder.binding.followIcon.setVisibility(View.GONE);
            }

            if (pojo.famous) {
              holder.binding.verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.binding.verifiedIcon.setVisibility(View.GONE);
            }

            // With no count on the item, the count is read from the totalComment field of the
            // Firestore document in "videos" named by video_id.
            if (!pojo.video_comment_count.equalsIgnoreCase("null") && !pojo.video_comment_count.equalsIgnoreCase("")) {
                holder.binding.commentText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.video_comment_count)));
            } else {
                  db.collection("videos")
                         .document(pojo.video_id)
                         .get()
                         .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
                             @Override
                             public void onComplete(@NonNull com.google.android.gms.tasks.Task<DocumentSnapshot> task) {
                                   if (task.isSuccessful()) {
                                        DocumentSnapshot document = task.getResult();
                                        if (document != null) {
                                            // String.valueOf turns a missing field into "null",
                                            // which shows 0; a found count is stored on the item,
                                            // so later binds of this item skip the fetch.
                                            String count = String.valueOf(document.get("totalComment"));
                                            if (count.equalsIgnoreCase("null")){
                                                // The holder may have been rebound to another item
                                                // by the time the fetch returns, so the text is
                                                // written only if it still sits at the same adapter
                                                // position.
                                                if (holder.getAdapterPosition() == position) {
                                                    holder.binding.commentText.setText("0");
                                                }
                                            }
                                            else{
                                                pojo.video_comment_count = count;
                                                if (holder.getAdapterPosition() == position) {
                                                    holder.binding.commentText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(count)));
                                                }
                                            }
                                        } else {
                                            Log.d("LOGGER", "No such document");
                                        }
                                   } else {
                                        Log.d("LOGGER", "get failed with ", task.getException());
                                   }
                             }
                         });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToParent is false because the RecyclerView adds the row itself.
        ItemShowAllVideoLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_show_all_video_layout,
                parent,
                false);
        return new CustomViewHolder(binding);
    }

    /**
     * One listener shared by every row's player through the binding; onViewRecycled removes it
     * from the player it releases.
     */
    Player.Listener playerListener;

    /**
     * A row without a player gets its binding variables set again from its current adapter
     * position; a row that kept its player restarts it from the beginning and plays.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        try {
            if (holder.binding.playerView.getPlayer() == null) {

                holder.binding.setDescription(items.get(holder.getAdapterPosition()).video_url);
                holder.binding.setMediaItem(playerListener);
                holder.binding.setPosition(holder.getAdapterPosition());

            }
            else{
                holder.binding.playerView.getPlayer().seekTo(0);
                holder.binding.playerView.getPlayer().setPlayWhenReady(true);
            }
        } catch (Exception ignored) {
            
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Pauses without releasing, so reattaching can restart the same player; a row with no
        // player throws here and the catch ignores it.
        try {
            holder.binding.playerView.getPlayer().setPlayWhenReady(false);
        } catch (Exception ignored) {
            
        }
    }

    /**
     * Releases the row's player, removes the shared listener and clears it from the view, so the
     * next attach of this holder finds no player and sets one up again.
     */
    @Override
    public void onViewRecycled(@NonNull final CustomViewHolder holder) {

        try{

            new Thread(new Runnable() {
                @Override
                public void run() {
                    holder.binding.playerView.getPlayer().release();
                    holder.binding.playerView.getPlayer().removeListener(playerListener);
                    holder.binding.playerView.setPlayer(null);

                }
            }).run();
        }

        catch(Exception e)
        {
            Log.e("Error","Error in playing video");
        }

        super.onViewRecycled(holder);
    }

    /**
     * Firestore handle used only for the comment-count fetch; it must be set before a row without
     * a count is bound.
     */
    FirebaseFirestore db;
    /**
     * Each entry's title holds a numeric category id and its label holds the text shown for it.
     */
    ArrayList<UserStatus> categories;

    RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

   
    private void addTaggedUser(FlexboxLayout flexboxLayout, final String userId, final String name) {
        try {
            TextView textView = new TextView(context);
            textView.setText("@"+name);
            textView.setTextSize(12);
            textView.setTextColor(context.getResources().getColor(R.color.orange_color));
            // The 10 px right padding is what separates chips in the flexbox.
            textView.setPadding(0,0,10,0);
            flexboxLayout.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        listener.onUserTagClick(userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
