/*
 * Binds each message of the caller's list to one row, aligning it by whether the sender id matches
 * the current user and showing one of three bubbles picked from the message type. Clicks and long
 * clicks on the shown bubble go to the two listener interfaces with the message and the tapped
 * view.
 */
package com.lantelix.tv;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lantelix.tv.utilities.AppConstants;

import java.util.List;

/**
 * The messages of one chat: the user's own on the right, the other user's on the left; a text, an
 * image or GIF, or a voice note by the message's type.
 */
public class ChatNewAdapter extends RecyclerView.Adapter<ChatNewAdapter.MessageViewHolder> {

    public interface OnMessageClickListener {
        void onClick2(MessageGroupModel message, View view);
    }

    public interface OnMessageLongClickListener {
        void onLongClick2(MessageGroupModel message, View view);
    }

    /**
     * The adapter keeps the list it was given rather than a copy, so the caller must notify it
     * after changing that list.
     */
    private final List<MessageGroupModel> messages;
    /**
     * A null id means no message counts as mine, so every row aligns to the start.
     */
    private final String currentUserId;
    private final Context context;
    private final OnMessageClickListener clickListener;
    private final OnMessageLongClickListener longClickListener;

    public ChatNewAdapter(List<MessageGroupModel> messages, String currentUserId, Context context,
                          OnMessageClickListener clickListener, OnMessageLongClickListener longClickListener) {
        this.messages = messages;
        this.currentUserId = currentUserId;
        this.context = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        MessageGroupModel message = messages.get(position);
        boolean mine = currentUserId != null && currentUserId.equals(message.getFromId());
        holder.row.setGravity(mine ? Gravity.END : Gravity.START);
        // A null type becomes "", which falls to the text branch, as does any type other than
        // "images", "gif" or "audio".
        String type = message.getType() == null ? "" : message.getType();
        // Rows are recycled, so all three bubbles are hidden first; otherwise a bubble shown for
        // an earlier message would stay visible beside the new one.
        holder.text.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        holder.audio.setVisibility(View.GONE);
        View bubble;
        if (type.equals("images") || type.equals("gif")) {
            bubble = holder.image;
            // A GIF message holds the GIPHY id that the GIF panel sends, not a whole URL.
            Glide.with(context).load(type.equals("gif")
                    ? AppConstants.gifBaseUrl + message.getMessageBody() + AppConstants.gifUrlSuffix
                    : message.getMessageBody()).into(holder.image);
        } else if (type.equals("audio")) {
            // The audio bubble is only made visible; nothing from the message is bound to it here.
            bubble = holder.audio;
        } else {
            bubble = holder.text;
            holder.text.setText(message.getMessageBody());
        }
        bubble.setVisibility(View.VISIBLE);
        // sentAt is shown as stored, without formatting.
        holder.time.setText(message.getSentAt());
        // The listeners are replaced on every bind so they carry this message, and they are called
        // without a null check, so both must be given.
        bubble.setOnClickListener(v -> clickListener.onClick2(message, v));
        bubble.setOnLongClickListener(v -> {
            longClickListener.onLongClick2(message, v);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Caches the five views of item_chat_message so binding does no lookups.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final TextView text;
        final ImageView image;
        final View audio;
        final TextView time;

        MessageViewHolder(View view) {
            super(view);
            row = view.findViewById(R.id.message_row);
            text = view.findViewById(R.id.msgtxt);
            image = view.findViewById(R.id.chatimage);
            audio = view.findViewById(R.id.audio_bubble);
            time = view.findViewById(R.id.datetxt);
        }
    }
}
