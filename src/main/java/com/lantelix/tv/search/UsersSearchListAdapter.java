/*
 * Adapter for a list of titled sections, where each row holds its own vertical RecyclerView of
 * topic items. onBindViewHolder builds a new VerticalUserAdapter over the section's topics on
 * every bind. That inner adapter can narrow its items by a case-insensitive substring of the topic
 * id or name.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

import java.util.ArrayList;
import java.util.Iterator;

public class UsersSearchListAdapter extends RecyclerView.Adapter<UsersSearchListAdapter.UserRowViewHolder> {

    /**
     * Replaced on every bind, so it refers to the adapter of the row bound most recently.
     */
    VerticalUserAdapter verticalAdapter;
    public Context context;
    ArrayList<TopicListPOJO> sections;

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public void onBindViewHolder(UserRowViewHolder userRowViewHolder, int i) {
        TopicListPOJO row = this.sections.get(i);
        userRowViewHolder.titleText.setText(row.title);
        // A new inner adapter is made on each bind, and its shown items start as the whole topic
        // list of that section.
        this.verticalAdapter = new VerticalUserAdapter(this.context, row.topics);
        // 1 is the vertical orientation, and false keeps the normal item order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, 1, false);
        userRowViewHolder.recyclerView.setLayoutManager(linearLayoutManager);
        userRowViewHolder.recyclerView.setAdapter(this.verticalAdapter);
    }

    @Override
    public UserRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_search_layout, viewGroup, false);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        inflate.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new UserRowViewHolder(inflate);
    }

    class UserRowViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        TextView titleText;

        public UserRowViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.item_user_search_vertical_recylerview);
            titleText = itemView.findViewById(R.id.item_user_search_title);
        }
    }

    class VerticalUserAdapter extends RecyclerView.Adapter<VerticalUserAdapter.VerticalUserViewHolder> implements Filterable {

        public Context context;
        /**
         * Starts as the same list object as topicItems. The filter swaps in a new list, or that
         * same object when the query is empty.
         */
        ArrayList<TopicItemPOJO> filteredItems;
        ArrayList<TopicItemPOJO> topicItems;

        public VerticalUserAdapter(Context context, ArrayList<TopicItemPOJO> arrayList) {
            this.context = context;
            this.topicItems = arrayList;
            this.filteredItems = arrayList;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    ArrayList<TopicItemPOJO> result;
                    if (charString.isEmpty()) {
                        result = VerticalUserAdapter.this.topicItems;
                    } else {
                        ArrayList<TopicItemPOJO> arrayList = new ArrayList<>();
                        Iterator<TopicItemPOJO> it = VerticalUserAdapter.this.topicItems.iterator();
                        while (it.hasNext()) {
                            TopicItemPOJO user = it.next();
                            if (user.topicId.toLowerCase().contains(charString.toLowerCase()) || user.topicName.toLowerCase().contains(charString.toLowerCase())) {
                                arrayList.add(user);
                            }
                        }
                        result = arrayList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = result;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    VerticalUserAdapter.this.filteredItems = (ArrayList) filterResults.values;
                    VerticalUserAdapter.this.notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getItemCount() {
            return this.filteredItems.size();
        }

        class VerticalUserViewHolder extends RecyclerView.ViewHolder {

            ImageView image;
            TextView idText;
            TextView nameText;

            public VerticalUserViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.item_user_search_vertical_image);
                nameText = itemView.findViewById(R.id.item_user_search_name);
                idText = itemView.findViewById(R.id.item_user_search_id);
            }
        }

        @Override
        public void onBindViewHolder(VerticalUserViewHolder verticalUserViewHolder, int i) {
            // Holders are not recycled, so each row keeps its own view.
            verticalUserViewHolder.setIsRecyclable(false);
            try {
                // Any exception while binding, such as a null item, is swallowed, and the row's
                // text stays as it was.
                TopicItemPOJO item = filteredItems.get(i);
                verticalUserViewHolder.nameText.setText(item.topicId);
                verticalUserViewHolder.idText.setText(item.topicName);
            } catch (Exception e) {
            }
        }

        @Override
        public VerticalUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_search_vertical_layout, viewGroup, false);
            inflate.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new VerticalUserViewHolder(inflate);
        }
    }
}
