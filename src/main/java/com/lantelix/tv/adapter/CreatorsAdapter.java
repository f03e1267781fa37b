/*
 * Shows a category's top creators through data binding. Tapping a row's verified icon flips that
 * creator's followed flag, refreshes its binding and reports the new state to the
 * OnFollowChangedListener. The adapter keeps its own list, but addAll copies only references. The
 * creator objects are therefore shared with the category model, and follow changes made by
 * CategoryAdapter.setCategorySelected show up here too.
 */
package com.lantelix.tv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.databinding.RowTopCreatorsBinding;
import com.lantelix.tv.listeners.OnFollowChangedListener;
import com.lantelix.tv.models.OnBoardingTopCreators;

import java.util.ArrayList;

public final class CreatorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<OnBoardingTopCreators> creators;
    private OnFollowChangedListener listener;

    public CreatorsAdapter(OnFollowChangedListener listener) {
        this.listener = listener;
        this.creators = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return creators.size();
    }

    public final void addCreators(ArrayList<OnBoardingTopCreators> list) {
        this.creators.addAll(list);
        // Unlike CategoryAdapter.addCategories, this method notifies the adapter itself, which
        // redraws every row.
        notifyDataSetChanged();
    }

    public final ArrayList<OnBoardingTopCreators> getCreators() {
        return this.creators;
    }

    public final OnFollowChangedListener getListener() {
        return this.listener;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CreatorsHolder) {
            CreatorsHolder data = (CreatorsHolder) holder;
            var creator = this.creators.get(position);
            data.bind(position, creator);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var layoutInflater = LayoutInflater.from(parent.getContext());

        var binding = DataBindingUtil.inflate(layoutInflater, R.layout.row_top_creators, parent, false);

        var rowTopCreatorsBinding = (RowTopCreatorsBinding) binding;
        return new CreatorsHolder(rowTopCreatorsBinding);
    }

    public final class CreatorsHolder extends RecyclerView.ViewHolder {

        private RowTopCreatorsBinding binding;

        public CreatorsHolder(RowTopCreatorsBinding rowTopCreatorsBinding) {
            super(rowTopCreatorsBinding.getRoot());

            this.binding = rowTopCreatorsBinding;
        }

        // Toggles the follow state of the creator and reports the new state
        private static final void onFollowClick(CreatorsAdapter adapter, int position, View view) {
            // The flag is toggled on the shared model, and notifyChange makes its bound row
            // redraw.
            adapter.getCreators().get(position).setFollowed(!adapter.getCreators().get(position).isFollowed());
            adapter.getCreators().get(position).notifyChange();
            var listener = adapter.getListener();
            // A null listener only skips the report; the toggle still happens.
            if(listener != null) {
                listener.onFollowChanged(adapter.getCreators().get(position).isFollowed());
            }
        }

        public final void bind(int position, OnBoardingTopCreators listItem) {
            this.binding.setCreators(listItem);
            // The position captured at bind time is used to look the creator up again when the
            // icon is tapped.
            this.binding.ivVerified.setOnClickListener((v) -> onFollowClick(CreatorsAdapter.this, position, v));
        }

    }

}
