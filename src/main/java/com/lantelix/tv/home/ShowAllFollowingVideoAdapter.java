/*
 * Binds a list of feed items to a RecyclerView in one of two modes: either a video card (author,
 * description with clickable hashtags, tagged users, sound, counts, follow and verified badges) or
 * a horizontal row of followed users. onBindViewHolder fills each view from a HomePOJO, and
 * VideoViewHolder.bind routes every tap to a single VideoActionListener callback. When a comment
 * count is missing, the adapter fetches it from Firestore and writes it back into the model;
 * isBoundTo keeps that late result from reaching a recycled row. The attach, detach and recycle
 * callbacks start, pause and release the row's player.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apradanas.simplelinkabletext.Link;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.Player;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lantelix.tv.R;
import com.lantelix.tv.databinding.ItemShowAllVideoLayoutBinding;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.StrippedUrl;
import com.lantelix.tv.utilities.AppConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ShowAllFollowingVideoAdapter extends RecyclerView.Adapter<ShowAllFollowingVideoAdapter.VideoViewHolder> {

  /**
   * Used to inflate tagged-user labels, resolve colours and drawables, and start Glide loads.
   */
  public Context context;

  /**
   * A single listener shared by every row: bind hands it to the layout binding, and onViewRecycled
   * removes it from the row's player.
   */
  Player.Listener playerListener;
  /**
   * Used only to look up the comment count of a video whose count is missing.
   */
  FirebaseFirestore firestore;
  private ArrayList<HomePOJO> items;
  /**
   * Category lookup table: each entry's title is parsed as an integer and compared against
   * HomePOJO.categoryId.
   */
  private ArrayList<UserStatus> categories;
  /**
   * Rows whose mode is not 0 show these users instead of a video card.
   */
  ArrayList<UserFollowerData> followingUsers;
  private VideoActionListener listener;

  /**
   * Set in onAttachedToRecyclerView to the list this adapter is attached to.
   */
  RecyclerView recyclerView;

  private void addTaggedUserView(FlexboxLayout container, String key, String name) {
    try {
      TextView tv = new TextView(context);
      tv.setText("@" + name);
      tv.setTextSize(12);
      tv.setTextColor(context.getResources().getColor(R.color.orange_color));
      tv.setPadding(0, 0, 10, 0);
      container.addView(tv);

      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            listener.onTagClick(key);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Guards asynchronous writes against view recycling. The holder must still sit at a valid
   * position, and that slot must hold the very same model object (reference equality). For
   * example, if a holder bound to item A is rebound to item B before the Firestore reply for A
   * arrives, items.get(pos) is B, so A's count is not drawn onto B's row.
   */
  private boolean isBoundTo(VideoViewHolder holder, HomePOJO model) {
    int pos = holder.getAdapterPosition();
    return pos != RecyclerView.NO_POSITION && pos < items.size() && items.get(pos) == model;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(VideoViewHolder holder, int position) {

    // Each step below is wrapped in the outer try, so one thrown exception skips every later step
    // for this row without affecting other rows.
    final HomePOJO model = items.get(position);

    try {

      // Click listeners are attached before the mode check, so they exist in both modes even
      // though only the visible views can be tapped.
      holder.bind(position, model, listener);

      // Mode 0 draws a video card and sets loading to true; any other mode hides the card and
      // shows the followed-users row.
      if (model.mode == 0) {
        listener.setLoading(true);

        holder.binding.cardView.setVisibility(View.VISIBLE);
        holder.binding.usersLayout.setVisibility(View.GONE);

        // The literal text "null", an empty string and a real null all mean there is no username.
        if (model.username == null || model.username.equalsIgnoreCase("") ||
          model.username.equalsIgnoreCase("null")) {
          holder.binding.usernameText.setVisibility(View.GONE);
        } else {
          holder.binding.usernameText.setVisibility(View.VISIBLE);
          holder.binding.usernameText.setText("@" + model.username);
        }

        // A reaction value of 1 labels the actions as duets and 2 as reactions; 0 hides both the
        // make-duet and reacts layouts.
        if (model.reaction != 0) {
          holder.binding.duetLayout.setVisibility(View.VISIBLE);
          holder.binding.reactsLayout.setVisibility(View.VISIBLE);

          if (model.reaction == 1) { // Duet Video
            holder.binding.duetText.setText("Make Duet");
            holder.binding.reactsText.setText("Duets");

          } else if (model.reaction == 2) { // Reaction video
            holder.binding.duetText.setText("Make Reaction");
            holder.binding.duetText.setText("Make Reaction");
            holder.binding.reactsText.setText("Reacts");
          }
        } else {
          holder.binding.duetLayout.setVisibility(View.GONE);
          holder.binding.reactsLayout.setVisibility(View.GONE);
        }

        // Clearing the Glide target on a zero count stops a recycled row from still showing the
        // previous item's reaction GIF.
        if (model.reactionCount == 0) {
          holder.binding.reactCountText.setText("0");
          Glide.with(context).clear(holder.binding.reactGifIcon);
        } else {
          holder.binding.reactCountText.setText(AppHelper.formatCount(model.reactionCount));
          Glide.with(context)
            .load(model.reactionUrl)
            .into(holder.binding.reactGifIcon);
        }

        // Category

        /*
         * For Display Category Name
         * */

        try {
          if (model.categoryId != 0) {

            holder.binding.categoryText.setVisibility(View.VISIBLE);
            // The text is blanked before the search. If no category's title matches categoryId, or
            // a title is not numeric (parseInt throws and the catch below runs), the label stays
            // visible but empty.
            holder.binding.categoryText.setText("");

            // The loop does not stop at the first match, so the last matching category sets the
            // label.
            for (int i = 0; i < categories.size(); i++) {
              if (model.categoryId == Integer.parseInt(categories.get(i).title)) {
                holder.binding.categoryText.setText(categories.get(i).label);
              }
            }

          } else {
            holder.binding.categoryText.setVisibility(View.GONE);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        /*
         * For Display Hashtag Name
         * */

        // Linkable rule that highlights hashtags and reports clicks on them
        Link customLinkTag = new Link(Pattern.compile("(#\\w+)"))
          .setUnderlined(false)
          .setTextColor(context.getResources().getColor(R.color.maincolor))
          .setTextStyle(Link.TextStyle.NORMAL)
          .setClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String hashtag) {
              listener.onHashtagClick(hashtag);
            }
          });

        // and then we apply our rules to the text view
        List<Link> hastTagList = new ArrayList<>();

        // Descriptions containing "#" go to the link-aware view, where the pattern (#\w+) makes,
        // for example, "#dance" in "fun #dance now" clickable. Other descriptions go to the plain
        // view. In both branches, an empty description or the literal "null" then hides the chosen
        // view. A null description throws at contains, and the outer catch skips the rest of this
        // row.
        if (model.video_description.contains("#")) {
          hastTagList.add(customLinkTag);
          holder.binding.descriptionSimpleText.setVisibility(View.GONE);
          holder.binding.descriptionText.setVisibility(View.VISIBLE);

          holder.binding.descriptionText
            .setText(model.video_description)
            .addLinks(hastTagList)
            .build();

          if (!model.video_description.isEmpty() && !model.video_description.equalsIgnoreCase("null")) {
            holder.binding.descriptionText.setVisibility(View.VISIBLE);
          } else {
            holder.binding.descriptionText.setVisibility(View.GONE);
          }

        } else {
          holder.binding.descriptionSimpleText.setVisibility(View.VISIBLE);
          holder.binding.descriptionText.setVisibility(View.GONE);

          holder.binding.descriptionSimpleText.setText(model.video_description);

          if (!model.video_description.isEmpty() && !model.video_description.equalsIgnoreCase("null")) {
            holder.binding.descriptionSimpleText.setVisibility(View.VISIBLE);
          } else {
            holder.binding.descriptionSimpleText.setVisibility(View.GONE);
          }
        }

        //For Display Tagged Users

        try {
          if (model.taggedUsers != null) {
            // The old labels are removed first because holders are reused; without this, tags from
            // earlier items would pile up in the flex container.
            holder.binding.taggedUsersLayout.removeAllViews();
            // Each key/value pair becomes one label: the key is what a tap reports, and the value
            // is the shown name.
            Iterator<String> keys = model.taggedUsers.keys();
            while (keys.hasNext()) {
              String key = keys.next();
              String userName = model.taggedUsers.getString(key);
              addTaggedUserView(holder.binding.taggedUsersLayout, key, userName);
            }
          } else {
            holder.binding.taggedUsersLayout.removeAllViews();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        /*
         * For Display User Profile Pic
         * */

        if (model.profile_pic != null) {
          // These two strings mean the user has no picture, so the placeholder is shown without a
          // network load.
          if (model.profile_pic.equalsIgnoreCase("https://cdn.lantelix.tv/upload/profile_pic/null")
            || model.profile_pic.equalsIgnoreCase("null")) {

            holder.binding.userPic.setImageResource(R.drawable.profile_image_placeholder);

          } else {
            try {

              // The placeholder also covers the time while the load is in progress, so a recycled
              // row does not keep showing the previous avatar.
              com.dordavia.utils.glide.GlideApp.with(holder.binding.userPic.getContext())
                .load(new StrippedUrl(TextUtils.isEmpty(model.profile_pic) ? "" : model.profile_pic))
                .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder))
                .into(holder.binding.userPic);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else {
          holder.binding.userPic.setImageResource(R.drawable.profile_image_placeholder);
        }

        /*
         * For Display Sound Details
         * */

        if (model.sound_id != null && !model.sound_id.equals("") && !model.sound_id.equals("null")) {
          holder.binding.soundIcon.setVisibility(View.VISIBLE);
          holder.binding.soundName.setVisibility(View.VISIBLE);
          holder.binding.soundName.setText(model.sound_name);
          holder.binding.soundName.setSelected(true);
        } else {
          holder.binding.soundName.setVisibility(View.GONE);
          holder.binding.soundIcon.setVisibility(View.GONE);
        }

        // The model itself is changed here: sound_pic takes the author's picture, and an empty or
        // null value becomes "Null" further down.
        model.sound_pic = model.profile_pic;

        if (model.liked) {
          holder.binding.likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like_filled));
        } else {
          holder.binding.likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart));
        }

        // Each count shows "0" for an empty string or "null"; otherwise it is parsed as a long and
        // formatted, so "1500" is passed as 1500 to formatCount. A non-numeric count throws, and
        // the outer catch ends binding for this row.
        if (model.like_count.equalsIgnoreCase("null") || model.like_count.equalsIgnoreCase("")) {
          holder.binding.likeText.setText("0");
        } else {
          holder.binding.likeText.setText(AppHelper.formatCount(Long.parseLong(model.like_count)));
        }

        if (model.share_count.equalsIgnoreCase("null") || model.share_count.equalsIgnoreCase("")) {
          holder.binding.shareText.setText("0");
        } else {
          holder.binding.shareText.setText(AppHelper.formatCount(Long.parseLong(model.share_count)));
        }

        if (model.video_comment_count.equalsIgnoreCase("null") || model.video_comment_count.equalsIgnoreCase("")) {
          holder.binding.commentText.setText("0");
        } else {
          holder.binding.commentText.setText(AppHelper.formatCount(Long.parseLong(model.video_comment_count)));
        }

        if (model.sound_pic == null ||
          model.sound_pic.equals("")) {
          model.sound_pic = "Null";
        }

        // The follow button is hidden when the author is already followed, or when the author's
        // fb_id equals the signed-in user's stored USER_ID, so users never see a follow button on
        // their own videos.
        if (model.followed) {
          holder.binding.followIcon.setVisibility(View.GONE);
        } else {

          if (model.fb_id != null &&
            model.fb_id.equalsIgnoreCase(AppConstants.preferences.getString(AppConstants.USER_ID, ""))) {
            holder.binding.followIcon.setVisibility(View.GONE);
          } else {
            holder.binding.followIcon.setVisibility(View.VISIBLE);
          }

        }

        if (model.famous) {
          holder.binding.verifiedIcon.setVisibility(View.VISIBLE);
        } else {
          holder.binding.verifiedIcon.setVisibility(View.GONE);
        }

        // A missing comment count is fetched from the document videos/{video_id}, using its
        // totalComment field.
        if (model.video_comment_count.equalsIgnoreCase("null") || model.video_comment_count.equalsIgnoreCase("")) {

          firestore
            .collection("videos")
            .document(model.video_id)
            .get()
            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
              @Override
              public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                  DocumentSnapshot document = task.getResult();

                  if (document != null) {
                    // String.valueOf turns an absent field into the text "null", which is shown as
                    // "0".
                    String comment_count = String.valueOf(document.get("totalComment"));
                    if (comment_count.equalsIgnoreCase("null")) {
                      // The reply arrives after binding has finished, so the row may already show
                      // another item; isBoundTo decides whether to write.
                      if (isBoundTo(holder, model)) {
                        holder.binding.commentText.setText("0");
                      }
                    } else {
                      // The fetched value is saved into the model, so later binds of this item see
                      // a real count and do not query again.
                      model.video_comment_count = comment_count;
                      if (isBoundTo(holder, model)) {
                        holder.binding.commentText.setText(comment_count);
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

      } else {

        // Followed-users mode: the video card is hidden and a horizontal list of followingUsers is
        // built. A new child adapter is created on every bind of such a row.
        listener.setLoading(false);

        holder.binding.cardView.setVisibility(View.GONE);
        holder.binding.usersLayout.setVisibility(View.VISIBLE);

        if (followingUsers.size() > 0) {

          UserFollowingAdapter hashTagAdapter = new UserFollowingAdapter(context,
            "",
            followingUsers, new UserFollowingAdapter.FollowActionListener() {
            @Override
            public void onItemAction(View view, int pos, UserFollowerData users) {
              // Only taps on the action text, the main layout or the user image are forwarded;
              // taps on any other view id inside the child row are ignored.
              if (view.getId() == R.id.action_txt ||
                view.getId() == R.id.mainlayout ||
                view.getId() == R.id.user_image) {
                listener.onFollowingUserClick(pos, users, view);
              }

            }
          });

          // When followingUsers is empty, no layout manager or adapter is set, so a recycled
          // holder keeps whatever list it held before.
          holder.binding.userFollowersList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
          holder.binding.userFollowersList.setAdapter(hashTagAdapter);
        }

      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    ItemShowAllVideoLayoutBinding itemShowAllVideoLayoutBinding = DataBindingUtil.inflate(layoutInflater, R.layout.item_show_all_video_layout, parent, false);
    return new VideoViewHolder(itemShowAllVideoLayoutBinding);
  }

  @Override
  public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    try {
      // Each time a row comes on screen, its player restarts from the beginning and plays. If the
      // view has no player yet, getPlayer() returns null and the resulting exception is silently
      // ignored.
      holder.binding.playerView.getPlayer().seekTo(0);

      holder.binding.playerView.getPlayer().setPlayWhenReady(true);

    } catch (Exception e) {

    }
  }

  @Override
  public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    try {
      // Pauses a row's playback when it leaves the window, without releasing the player, so it can
      // resume when attached again.
      holder.binding.playerView.getPlayer().setPlayWhenReady(false);
    } catch (Exception e) {

    }

  }

  @Override
  public void onViewRecycled(@NonNull VideoViewHolder holder) {
    super.onViewRecycled(holder);

    try {

      // Frees the row's player when the holder goes back to the pool; any failure is only logged.
      holder.binding.playerView.getPlayer().release();
      holder.binding.playerView.getPlayer().removeListener(playerListener);

    } catch (Exception ex) {
      Log.e("Error", "Error in playing video");
    }

  }

  /**
   * Callbacks from the adapter to its host. Most taps arrive through onVideoClick, which passes
   * the tapped View so the host can tell the actions apart by view id.
   */
  public interface VideoActionListener {
    void onVideoClick(int pos, HomePOJO item, View v);

    void setLoading(boolean isLoading);

    void onTagClick(String key);

    void onHashtagClick(String key);

    void onFollowingUserClick(int pos, UserFollowerData item, View v);
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
  }

  class VideoViewHolder extends RecyclerView.ViewHolder {
    ItemShowAllVideoLayoutBinding binding;

    /**
     * Keeps the data-binding object so that onBindViewHolder and bind can reach the child views
     * without calling findViewById.
     */
    public VideoViewHolder(ItemShowAllVideoLayoutBinding binding) {
      super(binding.getRoot());
      this.binding = binding;

    }

    /**
     * Hands the video URL, the shared player listener and the position to the layout's binding
     * variables, then points every tappable part of the card at onVideoClick. The position and
     * item are captured when bind runs, so a tap reports the values from the latest bind, not the
     * row's current adapter position.
     */
    public void bind(final int position, final HomePOJO item, final VideoActionListener listener) {
      try {
        binding.setDescription(item.video_url);
        binding.setMediaItem(playerListener);
        binding.setPosition(position);

        try {

          // Category clicks sit in their own try, so a failure there does not stop the listeners
          // below from being attached.
          binding.categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              listener.onVideoClick(position, item, v);
            }
          });

          binding.categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              listener.onVideoClick(position, item, v);
            }
          });

        } catch (Exception e) {
          e.printStackTrace();
        }

        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.duetLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.duetText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.reportLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.userPic.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.usernameText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.likeLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.commentLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.sharedLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.moreLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.soundName.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.soundImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.followIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.usersLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

        binding.reactsLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onVideoClick(position, item, v);
          }
        });

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
