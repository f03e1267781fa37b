/*
 * Binds each HomePOJO from a list shared with the activity to a row showing the full name, the
 * @username and a round profile photo loaded through Glide, and forwards taps on the row to an
 * OnItemClickListener. The list is held by reference, so its owner changes it and then calls
 * notifyDataSetChanged.
 */
package com.lantelix.tv;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.StrippedUrl;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatSearchAdapter extends RecyclerView.Adapter<ChatSearchAdapter.ChatViewHolder> {
    List<HomePOJO> items;
    private Context context;
    private ChatSearchAdapter.OnItemClickListener listener;

    /**
     * Keeps the caller's list object itself, so getItemCount reflects later changes made to it.
     */
    public ChatSearchAdapter(List<HomePOJO> myDataset, Context ctx, ChatSearchAdapter.OnItemClickListener myClickListener) {
        items = myDataset;
        context = ctx;
        listener = myClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        HomePOJO user = items.get(position);
        // Joins first and last name with a space, e.g. "Ana" and "Ruiz" give "Ana Ruiz".
        holder.nameText.setText(user.first_name+" "+user.last_name);
        holder.usernameText.setText("@"+user.username);

        // An empty or null profile_pic is passed to Glide as it is; any other url is wrapped in
        // StrippedUrl first, and orange_no_proflie shows while the image loads.
        com.dordavia.utils.glide.GlideApp.with(context)
                .load(TextUtils.isEmpty(user.profile_pic) ? user.profile_pic : new StrippedUrl(user.profile_pic))
                .apply(RequestOptions.skipMemoryCacheOf(false))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .placeholder(context.getResources().getDrawable(R.drawable.orange_no_proflie))
                .into(holder.profileImage);

        // The inner chat layout and the whole row both report the same user, so a tap anywhere on
        // the row opens the chat.
        holder.chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(user);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(user);
            }
        });
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_search, viewGroup, false);
        return new ChatViewHolder(v);
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind reuses them.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder{

        CircleImageView profileImage;
        TextView nameText;
        TextView usernameText;
        LinearLayout chatLayout;

        public ChatViewHolder(@NonNull View view) {
            super(view);

            profileImage = view.findViewById(R.id.user_image);
            nameText = view.findViewById(R.id.username);
            usernameText = view.findViewById(R.id.username_search);
            chatLayout = view.findViewById(R.id.ellipse_chat_layout);
        }
    }

    /**
     * Receives the HomePOJO of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(HomePOJO imgg);
    }
}
