/*
 * Shows the user's chat conversations in a RecyclerView and filters them by the other party's
 * name. allMessages is the full list and filteredMessages is what is drawn; they start as the same
 * list object until a filter publishes. Each bind subscribes the row to the other user's node
 * under "users" in the Firebase database. When the picture or status there differs from the model,
 * applyProfileUpdate copies it into the model and ChatDatabase, and only that row is redrawn. The
 * listener lives on the holder and is removed on rebind or detach, so a recycled row stops
 * following its previous user. The row date is built from modifiedAt, turned into a string and
 * then parsed back by formatTimestamp.
 */
package com.lantelix.tv.myMessages;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.ChatGroupModel;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.StrippedUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class MyMessagesAdapter extends RecyclerView.Adapter<MyMessagesAdapter.MessageViewHolder> implements Filterable {

    /**
     * Holds the caller's list by reference after construction; the filter searches it and returns
     * it as is for an empty query.
     */
    ArrayList<ChatGroupModel> allMessages = new ArrayList<>();
    /**
     * Swapped by publishResults; getItemCount and onBindViewHolder read only this list.
     */
    ArrayList<ChatGroupModel> filteredMessages = new ArrayList<>();
    private OnItemClickListener clickListener;
    private ItemCallback callback;
    Integer currentDay = 0;
    public Context context;
    DatabaseReference database; 
    /**
     * Holds only the most recently created row listener; each holder keeps its own in
     * MessageViewHolder.listener, and that copy is the one removed.
     */
    ValueEventListener listener;
    /**
     * Receives picture and status changes from applyProfileUpdate, keyed by the item's
     * getFromImage value.
     */
    ChatDatabase imageLoader;

    public MyMessagesAdapter(Context context, ArrayList<ChatGroupModel> allMessages, OnItemClickListener listener, ItemCallback callback, DatabaseReference database) {
        this.context = context;
        this.allMessages = allMessages;
        this.filteredMessages = allMessages;
        this.clickListener = listener;
        this.callback = callback;
        this.database = database;
        Calendar calendar = Calendar.getInstance();
        // Day of month, read once here. formatTimestamp reads the current date itself on each call.
        this.currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        imageLoader = new ChatDatabase(context);

    }
    /**
     * Returns true if either branch changed the item. A missing status becomes "" and a missing
     * lastOnlineStatusUpdatedAt becomes 0; a non-numeric lastOnlineStatusUpdatedAt makes
     * Long.parseLong throw.
     */
    private boolean applyProfileUpdate(HashMap<String, Object> profileData, ChatGroupModel item) {
        boolean conditionUpdated = false;

        // Needs a non-null stored image. An item whose image is null never gets its picture from
        // here, though its status can still change below.
        if (profileData.get("profile_pic") != null && item.getToImage() != null && !item.getToImage().equals(profileData.get("profile_pic").toString())) {
            imageLoader.updateGroupImage(Objects.requireNonNull(profileData.get("profile_pic")).toString(), item.getFromImage());
            item.setToImage(Objects.requireNonNull(profileData.get("profile_pic")).toString());
            String status = profileData.get("status") != null ? profileData.get("status").toString() : "";
            long lastOnlineStatusUpdatedAt = profileData.get("lastOnlineStatusUpdatedAt") != null ? Long.parseLong(profileData.get("lastOnlineStatusUpdatedAt").toString()) : 0;

            item.setOnlineStatus(status);
            item.setLastSeen(lastOnlineStatusUpdatedAt);
            conditionUpdated = true;
        }

        // Runs after the picture branch. When that branch already copied the snapshot's status,
        // the values match and this branch is skipped, so ChatDatabase gets one call per change.
        if ((profileData.get("status") != null) && item.getOnlineStatus() != null && !item.getOnlineStatus().equals(profileData.get("status").toString())) {
            String status = profileData.get("status") != null ? profileData.get("status").toString() : "";
            long lastOnlineStatusUpdatedAt = profileData.get("lastOnlineStatusUpdatedAt") != null ? Long.parseLong(profileData.get("lastOnlineStatusUpdatedAt").toString()) : 0;

            imageLoader.updateGroupStatus(status, item.getFromImage());
            item.setOnlineStatus(status);
            item.setLastSeen(lastOnlineStatusUpdatedAt);
            conditionUpdated = true;
        }

        return conditionUpdated;
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String Key = charSequence.toString();
                ArrayList<ChatGroupModel> result;
                // An empty query returns allMessages itself, not a copy, which restores the full
                // list.
                if (Key.isEmpty()) {
                    result = allMessages;
                } else {
                    ArrayList<ChatGroupModel> filteredList = new ArrayList<>();
                    for (ChatGroupModel message : allMessages) {

                        // Case-insensitive substring match. For example, the query "an" matches
                        // both "Dana" and "ANNA".
                        if (message.getToName().toLowerCase().contains(Key.toLowerCase())) {
                            filteredList.add(message);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Positions shift after filtering, so every row is redrawn and each one
                // re-subscribes on its next bind.
                filteredMessages = (ArrayList<ChatGroupModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredMessages.size();
    }

    /**
     * Returns "" when CHAT_DATE_FORMAT cannot parse the string. A message less than 24 hours old
     * shows "hh:mm a" if it is from today, or "Yesterday" if it is from the previous calendar day.
     * A message 24 to 48 hours old shows "Yesterday" only if it falls on the previous day. Every
     * other case falls through to "MMM-dd-yyyy", including a timestamp in the future.
     */
    public String formatTimestamp(String timestamp) {
        long now = System.currentTimeMillis();
        long messageTime = 0;
        Date date = null;
        try {
            date = AppConstants.CHAT_DATE_FORMAT.parse(timestamp);
            messageTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        long timeDifference = now - messageTime;

        // 24*60*60*1000 is 86,400,000 ms. Doubled it is 172,800,000, which still fits in an int.
        if (timeDifference < 24 * 60 * 60 * 1000) {
            int messageDay = Integer.parseInt(timestamp.substring(0, 2));
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
            // At 10:00, a message sent at 23:00 the evening before is 11 hours old, but its
            // day-of-year is yesterday, so it shows "Yesterday" and not a time.
            if (isDayOffset(date, 0)) {
                return format.format(date);
            } else if (isDayOffset(date, -1)) {
                return "Yesterday";
            }
        } else if (timeDifference < 24 * 60 * 60 * 1000 * 2) {
            int messageDay = Integer.parseInt(timestamp.substring(0, 2));
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
            if (isDayOffset(date, -1)) {
                return "Yesterday";
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("MMM-dd-yyyy");
        return format.format(date);

    }

    /**
     * Compares year and day-of-year in the default time zone. Calendar.add rolls across years, so
     * an offset of -1 on the first day of the year matches the last day of the previous year.
     */
    private static boolean isDayOffset(Date date, int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, offset);
        Calendar msg = Calendar.getInstance();
        msg.setTime(date);
        return day.get(Calendar.YEAR) == msg.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == msg.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageViewHolder holder, final int position) {
        final ChatGroupModel chat = filteredMessages.get(position);
        Log.d("==ONBIND", String.valueOf(position));
        if (holder.listener != null) {
            // Must use the userId left by the previous bind, before the next line overwrites it.
            // Doing it after would target the new user's path and leave the old listener attached.
            database.child("users").child(holder.userId).removeEventListener(holder.listener);
        }
        holder.userId = chat.getToId();
        holder.username.setText(chat.getToName());
        if (chat.getUnreadCount() > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(chat.getUnreadCount()));
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }

        // Built fresh on each bind, capturing this chat. Only a profile change that
        // applyProfileUpdate reports refreshes this row.
        listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot snapshot) {

                // A user with no data gives null and is ignored. An onDataChange that changes
                // nothing triggers no redraw.
                HashMap<String, Object> profileData = (HashMap<String, Object>) snapshot.getValue();
                if (profileData != null) {
                    if (applyProfileUpdate(profileData, chat)) {
                        // Reads the position when the callback fires, because the bound position
                        // may be stale after filtering. notifyItemChanged rebinds the row, which
                        // swaps in a fresh listener. Firebase delivers current data to that
                        // listener at once, but nothing differs any more, so the rebinding does
                        // not repeat.
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            notifyItemChanged(currentPosition);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError error) {
            }
        };
        holder.listener = listener;
        database.child("users").child(chat.getToId()).addValueEventListener(listener);

        // Only the exact value "active" shows the dot. INVISIBLE keeps its layout space, and a
        // null status throws here.
        if (chat.getOnlineStatus().equals("active")) {
            holder.onlineDot.setVisibility(View.VISIBLE);
        } else {
            holder.onlineDot.setVisibility(View.INVISIBLE);
        }
        Log.d("==MOD", String.valueOf(chat.getModifiedAt()));

        String name = chat.getToName();
        Long mod = chat.getModifiedAt();

        // A value of 0 hides the date. A null modifiedAt would throw when unboxed for this
        // comparison.
        if (mod != 0) {
            Calendar calendar = Calendar.getInstance();
            String timestamp ="";
            // More than 10 digits means the value is already in milliseconds, otherwise seconds
            if (String.valueOf(mod).length() > 10){
                calendar.setTimeInMillis(mod);
            }else {
                calendar.setTimeInMillis(mod * 1000L);
            }
            java.util.Date currentTime = calendar.getTime();
            // The string exists only to be parsed again by formatTimestamp, so this pattern must
            // stay readable by AppConstants.CHAT_DATE_FORMAT. If it is not, formatTimestamp
            // returns "" and every row shows a blank date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ssZZ");
            timestamp = dateFormat.format(currentTime);

            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(formatTimestamp(timestamp));
        } else {
            holder.dateText.setVisibility(View.INVISIBLE);
            holder.dateText.setText("");
        }

        // A blocked user's row shows a fixed string in place of the last message, and the unread
        // colour is applied only when the user is not blocked.
        if (!chat.isBlockUser()) {
            if (chat.getUnreadCount() > 0) {
                holder.lastMessage.setTextColor(ContextCompat.getColor(context, R.color.chat_counter));
                holder.lastMessage.setText(chat.getLastMessage());
            } else {
                holder.lastMessage.setTextColor(ContextCompat.getColor(context, R.color.creatorUserName));
                holder.lastMessage.setText(chat.getLastMessage());
            }
        } else {
            holder.lastMessage.setTextColor(ContextCompat.getColor(context, R.color.creatorUserName));
            holder.lastMessage.setText(context.getString(R.string.blockedUser));
        }

        Log.d("==TAG", "onBindViewHolder: " + chat.getToImage());

        // A null image still enters this branch and is loaded as "null", so the placeholder stays
        // in view. The avatar is requested at 100 by 100 pixels.
        if (!"".equals(chat.getToImage())) {
            try {

                com.dordavia.utils.glide.GlideApp.with(holder.avatar.getContext()).load(new StrippedUrl(TextUtils.isEmpty(chat.getToImage()) ? "null" : chat.getToImage())).apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(
                        false)).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy
                                .AUTOMATIC)).apply(new com.bumptech.glide.request.RequestOptions().override(100, 100)).placeholder(R.drawable.orange_no_proflie)
                        .into(holder.avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Clearing any pending load stops a recycled row from later showing the previous
            // user's avatar over the placeholder.
            Glide.with(context)
                    .clear(holder.avatar);
            holder.avatar.setImageDrawable(context.getDrawable(R.drawable.orange_no_proflie));
        }


        // The click reports the position as it was at bind time, not the current adapter position.
        holder.bind(chat, this.clickListener, this.callback, position);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_inbox_list, viewGroup, false);
        return new MessageViewHolder(v);
    }

    public interface OnItemClickListener {
        void onItemClick(ChatGroupModel item, int position);
    }

    public interface ItemCallback {
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MessageViewHolder holder) {

        if (holder.listener != null) {
            database.child("users").child(holder.userId).removeEventListener(holder.listener);
            holder.listener = null;
        }
        super.onViewDetachedFromWindow(holder);
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * The user whose node holds the row's current listener; the next bind and detach use it to
         * remove that listener.
         */
        String userId;
        ValueEventListener listener;
        ImageView avatar;
        TextView username;
        TextView lastMessage;
        TextView dateText;
        RelativeLayout onlineDot;
        TextView unreadCount;

        public MessageViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.user_image);
            username = view.findViewById(R.id.username);
            lastMessage = view.findViewById(R.id.message);
            dateText = view.findViewById(R.id.datetxt);
            onlineDot = view.findViewById(R.id.rl_online_dot);
            unreadCount = view.findViewById(R.id.unread_count);
        }

        public void bind(final ChatGroupModel item, final OnItemClickListener listener, final ItemCallback callback, final int position) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position);
                }
            });

        }
    }
}
