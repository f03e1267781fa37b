/*
 * Binds a list of Comment objects to rows that show the commenter's profile picture, full name,
 * comment text and time. RecyclerView calls onCreateViewHolder to inflate a row, and
 * CommentViewHolder looks up its four views once. onBindViewHolder then fills those views for one
 * position. Tapping the name or the picture hands that comment's userUrl to the
 * OnCommentClickListener given to the constructor, and the adapter does no navigation of its own.
 */
package com.lantelix.tv.reaction;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.comments.Comment;
import com.lantelix.tv.utilities.StrippedUrl;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReactionCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference exactly as passed in; the adapter never changes it, and both getItemCount
     * and the click handlers read it directly.
     */
    List<Comment> comments;
    Context context;
    OnCommentClickListener listener;

    public ReactionCommentAdapter(List<Comment> comments, Context context, OnCommentClickListener listener) {
        this.comments = comments;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Receives the userUrl of the comment whose name or picture was tapped.
     */
    public interface OnCommentClickListener {
        void onCommentClick(String url);
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        Comment comment = comments.get(position);

        // The cast holds because onCreateViewHolder only ever returns a CommentViewHolder.
        final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
        try {
            // Null or empty addresses go to Glide unwrapped, and any other address is wrapped in
            // StrippedUrl first. An exception while building the request is only printed, so the
            // text fields below are still filled.
            com.dordavia.utils.glide.GlideApp.with((context)).load(TextUtils.isEmpty(comment.profilePic) ?
                    comment.profilePic : new StrippedUrl(comment.profilePic)).apply((RequestOptions.skipMemoryCacheOf(false)))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder)).into((commentViewHolder.profileImage));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Joined with one space; a null first or last name appears as the text null.
        commentViewHolder.username.setText(comment.firstName + " " + comment.lastName);
        commentViewHolder.comment.setText(comment.commentText);
        commentViewHolder.time.setText(comment.time);
        commentViewHolder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the comment up again at tap time by the position captured at bind, rather
                // than using the object bound above.
                listener.onCommentClick(comments.get(position).userUrl);
            }
        });

        commentViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClick(comments.get(position).userUrl);
            }
        });
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reaction_comment_row, null);
        return new CommentViewHolder(view);

    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView username, comment, time;

        private CircleImageView profileImage;


        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.imgCommProfile);
            username = (TextView) itemView.findViewById(R.id.txtCommUsername);
            comment = (TextView) itemView.findViewById(R.id.txtComment);
            time = (TextView) itemView.findViewById(R.id.txtTime);
        }


    }


}
