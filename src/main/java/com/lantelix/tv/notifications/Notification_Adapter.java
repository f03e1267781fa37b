/*
 * Binds a list of NotificationItem to item_notification rows. A tap on a row calls
 * OnNotificationClickListener with the clicked view, the bind-time position and the item. The list
 * is held by reference, so the owner fills it and notifies the adapter.
 */
package com.lantelix.tv.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

import java.util.ArrayList;

public class Notification_Adapter extends RecyclerView.Adapter<Notification_Adapter.NotificationViewHolder> {

    ArrayList<NotificationItem> items;
    public Context context;
    public OnNotificationClickListener clickListener;

    public Notification_Adapter(Context context, ArrayList<NotificationItem> items, OnNotificationClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {

        // Holders are never returned to the pool, so scrolling creates new holders in place of
        // reusing old ones.
        holder.setIsRecyclable(false);
        holder.bind(position, items.get(position), this.clickListener);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        // Forces full width and content height, whatever the layout file sets.
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new NotificationViewHolder(v);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        ImageButton doneButton;

        public NotificationViewHolder(View view) {
            super(view);
            doneButton = view.findViewById(R.id.done);
        }

        public void bind(final int position, final NotificationItem item, final OnNotificationClickListener clickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is the one captured at bind time and can be stale after items
                    // are inserted or removed.
                    clickListener.onItemClick(v, position, item);
                }
            });

        }
    }

    public interface OnNotificationClickListener {
        void onItemClick(View v, int position, NotificationItem item);


    }

}
