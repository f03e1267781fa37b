/*
 * Shows a list of SuggestedUser rows, each with "@" plus the username, the full name and a profile
 * picture loaded by Glide or a placeholder. The list passed in is held as given, so the caller
 * changes it and notifies the adapter itself. A row tap reports the row's position, the user bound
 * to it and the tapped view to the OnItemClickListener.
 */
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

/** The @mention suggestions under the upload description: one row per user; a tap hands the user to the listener. */
public class SuggestUserList_Adapter extends RecyclerView.Adapter<SuggestUserList_Adapter.UserViewHolder> {

    public interface OnItemClickListener {
        /**
         * Receives the row position, the user shown in that row and the tapped row view.
         */
        void onItemClick(int position, SuggestedUser item, View view);
    }

    private final Activity context;
    private final ArrayList<SuggestedUser> users;
    private final OnItemClickListener listener;

    public SuggestUserList_Adapter(Activity context, ArrayList<SuggestedUser> users, OnItemClickListener listener) {
        this.context = context;
        this.users = users;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggest_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        SuggestedUser user = users.get(position);
        holder.usernameText.setText("@" + user.getUsername());
        holder.nameText.setText(user.getFullName());
        // A null, empty or literal "null" picture value gets the placeholder; setting it in the
        // else branch also replaces an image left behind by a recycled row.
        if (user.getProfilePic() != null && !user.getProfilePic().isEmpty() && !user.getProfilePic().equals("null")) {
            Glide.with(context).load(user.getProfilePic()).into(holder.picture);
        } else {
            holder.picture.setImageResource(R.drawable.profile_image_placeholder);
        }
        // The user is captured when the row is bound, while the position is read when the tap
        // happens; during a removal that position can be RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(holder.getAdapterPosition(), user, view));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView usernameText;
        final TextView nameText;

        UserViewHolder(@NonNull View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.suggest_user_pic);
            usernameText = itemView.findViewById(R.id.suggest_user_username);
            nameText = itemView.findViewById(R.id.suggest_user_name);
        }
    }
}
