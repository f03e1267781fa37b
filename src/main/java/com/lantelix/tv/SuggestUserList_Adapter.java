package com.lantelix.tv;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/** The @mention suggestions under the post's caption: picture, username and name; a tap picks one. */
public class SuggestUserList_Adapter extends RecyclerView.Adapter<SuggestUserList_Adapter.UserHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, SuggestedUser item, View view);
    }

    private final Activity activity;
    private final ArrayList<SuggestedUser> users;
    private final OnItemClickListener listener;

    public SuggestUserList_Adapter(Activity activity, ArrayList<SuggestedUser> users, OnItemClickListener listener) {
        this.activity = activity;
        this.users = users;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(activity).inflate(R.layout.item_suggest_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
        SuggestedUser user = users.get(position);
        holder.username.setText("@" + user.getUsername());
        holder.name.setText(user.getName());
        Glide.with(activity).load(user.getProfilePic()).into(holder.picture);
        holder.itemView.setOnClickListener(view -> listener.onItemClick(holder.getAdapterPosition(), user, view));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView username, name;

        UserHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.suggestUserPic);
            username = view.findViewById(R.id.suggestUserName);
            name = view.findViewById(R.id.suggestUserFullName);
        }
    }
}
