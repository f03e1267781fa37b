/*
 * Shows onboarding interest categories, each of which can expand into a horizontal list of
 * creators and can be selected as a whole. Taps on a row go through CategoryHolder's static
 * handlers into toggleCreators. That method closes the first expanded category it finds, opens the
 * tapped one and may change its selection. Selecting a category sets every creator in it to the
 * same follow state. Changes reach the screen through each model's notifyChange on its data
 * binding, not through adapter notify calls, and are then reported to
 * AdapterListener.onDataChanged. The RecyclerView is captured on attach so that a newly opened row
 * can be scrolled into view.
 */
package com.lantelix.tv.adapter;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.databinding.RowOnboardingInterestBinding;
import com.lantelix.tv.listeners.AdapterListener;
import com.lantelix.tv.models.OnBoardingCategory;

import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<OnBoardingCategory> categories;
    private AdapterListener listener;
    /**
     * Null until onAttachedToRecyclerView runs; smoothScrollTo checks for that.
     */
    private RecyclerView recyclerView;

    public CategoryAdapter(AdapterListener listener) {
        super();

        this.listener = listener;
        this.categories = new ArrayList<>();
    }

    // Opens the creators row of the given category and closes the one that was open;
    // tapping the open category again only changes its selection unless closing is requested
    private final void toggleCreators(int position, boolean closeRequest, boolean setSelect, boolean isSelect) {
        try {
            // Holds the index of the first category whose creators are shown, or -1 when none is
            // open.
            int openPosition = -1;
            for (int index = 0; index < categories.size(); index++) {
                if (categories.get(index).getShowCreators()) {
                    openPosition = index;
                    break;
                }
            }

            // Example: category 2 is open and its icon is tapped (closeRequest false), so only its
            // selection changes and it stays open.
            if(position == openPosition && !closeRequest) setCategorySelected(position, isSelect);
            else {
                // With 1 open and 3 tapped, 1 is closed and 3 opened. When the open category is
                // the tapped one and closing is requested, it is only closed and then refreshed.
                if(openPosition > -1) {
                    categories.get(openPosition).setShowCreators(false);
                    categories.get(openPosition).notifyChange();
                    if (openPosition != position) {
                        categories.get(position).setShowCreators(true);
                    }
                    categories.get(position).notifyChange();
                }
                else {
                    categories.get(position).setShowCreators(true);
                    categories.get(position).notifyChange();
                }

                // setCategorySelected sets showCreators to true in both branches, so selecting or
                // deselecting here also leaves the row open.
                if(setSelect) {
                    setCategorySelected(position, isSelect);
                }
            }

            // The scroll is posted 50 ms later to a Handler on the calling thread's looper, so it
            // runs after this click handling has returned.
            if(categories.get(position).getShowCreators()) {
                var adapter = this;
                new Handler().postDelayed(() -> smoothScrollTo(adapter, position), 50);
            }
        }
        catch(Exception e) {
           // An exception, such as one from a position out of range, is only logged, and any
           // changes already made stay in place.
           Log.e("Error","Error in data");
        }
    }

    private static final void smoothScrollTo(CategoryAdapter adapter, int position) {
        var manager = adapter.getRecyclerView();
        if(manager != null) manager.smoothScrollToPosition(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Appends without notifying the adapter, so the caller must notify it before new rows appear.
     */
    public final void addCategories(ArrayList<OnBoardingCategory> list) {
        this.categories.addAll(list);
    }

    /**
     * Returns the live list, which the holder's click handlers read and change.
     */
    public final ArrayList<OnBoardingCategory> getCategories() {
        return this.categories;
    }

    public final AdapterListener getListener() {
        return this.listener;
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CategoryHolder) {
            CategoryHolder data = (CategoryHolder) holder;
            var category = this.categories.get(position);
            data.bind(position, category);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var layoutInflater = LayoutInflater.from(parent.getContext());

        var binding = DataBindingUtil.inflate(layoutInflater, R.layout.row_onboarding_interest, parent, false);

        var categoryHolder = (RowOnboardingInterestBinding) binding;
        return new CategoryHolder(categoryHolder);
    }

    // Sets every creator of the category to the given follow state and flips the category's selection
    public final void setCategorySelected(int position, boolean isSelected) {
        try {
            var creators = categories.get(position).getListOfCreators();
            // On an empty creator list lastIndex is -1, so the loop is skipped and only the
            // category's selection changes.
            int lastIndex = creators.size() - 1;

            if(lastIndex >= 0) {
                for(int i = 0; i <= lastIndex; i++) {
                    creators.get(i).setFollowed(isSelected);
                    creators.get(i).notifyChange();
                }
            }

            // The selection flips on its own, whatever isSelected is; callers pass the negation of
            // the current selection, so the two end up matching.
            if(!categories.get(position).isSelected()) {
                categories.get(position).setSelected(true);
                categories.get(position).setShowCreators(true);
                categories.get(position).notifyChange();
            }
            else {
                categories.get(position).setSelected(false);
                categories.get(position).setShowCreators(true);
                categories.get(position).notifyChange();
            }
            // Called after every successful change, so the listener can recheck the whole
            // selection.
            listener.onDataChanged();
        }
        catch(Exception e) {
            Log.e("Error","Error in data");
        }

    }

    public final class CategoryHolder extends RecyclerView.ViewHolder {

        private RowOnboardingInterestBinding binding;

        public CategoryHolder(RowOnboardingInterestBinding rowCategoryHolder) {
            super(rowCategoryHolder.getRoot());

            this.binding = rowCategoryHolder;
        }

        /**
         * Tapping the icon flips the selection and opens the row.
         */
        private static final void onSelectClick(CategoryAdapter adapter, int position, View view) {
            adapter.toggleCreators(position, false, true, !adapter.getCategories().get(position).isSelected());
        }

        private static final void onCardClick(CategoryAdapter adapter, int position, View view) {
            // An unselected, closed card is opened and selected. Any other card takes the closing
            // path, which only toggles whether it is expanded and leaves its selection alone.
            if(!adapter.getCategories().get(position).isSelected() && !adapter.getCategories().get(position).getShowCreators()) {
                adapter.toggleCreators(position, false, true, !adapter.getCategories().get(position).isSelected());
            }
            else adapter.toggleCreators(position, true, false, false);
        }

        /**
         * The background image always takes the closing path, so it toggles expansion without
         * touching selection.
         */
        private static final void onCreatorsClick(CategoryAdapter adapter, int position, View view) {
            adapter.toggleCreators(position, true, false, false);
        }

        public final void bind(int position, OnBoardingCategory listItem) {

            try {
                this.binding.setCategory(listItem);

                var creators = listItem.getListOfCreators();
                // Each bind builds a new CreatorsAdapter over this category's creator objects, and
                // its follow listener is tied to this position.
                var adapter = new CreatorsAdapter(new CategoryFollowListener(CategoryAdapter.this, position));

                adapter.addCreators(creators);
                this.binding.rvTopCreators.setAdapter(adapter);
                this.binding.rvTopCreators.setLayoutManager(new LinearLayoutManager(this.binding.rvTopCreators.getContext(),
                        LinearLayoutManager.HORIZONTAL, false));

                // The handlers capture the position at bind time and look the category up again
                // when clicked.
                this.binding.ivIcon.setOnClickListener((v) -> onSelectClick(CategoryAdapter.this, position, v));
                this.binding.rootLayout.setOnClickListener((v) -> onCardClick(CategoryAdapter.this, position, v));
                this.binding.ivBackground.setOnClickListener((v) -> onCreatorsClick(CategoryAdapter.this, position, v));
            } catch(Exception e){
                Log.e("Error","Error in data");
            }

        }


    }
}
