/*
 * Shows a RecyclerView list of TrendingUserModel rows, each bound through data binding to the
 * item_trending_user layout. On each bind, the row's two text controls and its thumbnail get
 * debounced click actions that capture the row's model and this adapter. Those actions call back
 * through getListener to report follow changes and thumbnail taps. The list passed in is held by
 * reference, not copied.
 */
package com.lantelix.tv.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.lantelix.tv.R;
import com.lantelix.tv.databinding.ItemTrendingUserBinding;
import com.lantelix.tv.listeners.TrendingUserListener;
import com.lantelix.tv.kotlin.utils.ViewUtilsKt;
import com.lantelix.tv.models.TrendingUserModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class TrendingUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read on each bind and each count, so the caller's edits to this list show only after a
     * notify call.
     */
    private ArrayList<TrendingUserModel> data;
    private RecyclerView recyclerView;
    private TrendingUserListener listener;

    public TrendingUserAdapter(ArrayList<TrendingUserModel> data, TrendingUserListener listener) {
        super();
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.data = data;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Non-null from construction. The click actions read it at tap time.
     */
    public final TrendingUserListener getListener() {
        return listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // onCreateViewHolder only makes TrendingUserHolder, so this check passes for every holder
        // created here.
        if (holder instanceof TrendingUserHolder) {
            TrendingUserHolder trendingHolder = (TrendingUserHolder) holder;
            Object obj = data.get(position);
            Intrinsics.checkNotNullExpressionValue(obj, "data[position]");
            // position must be within data, or get throws here without being caught.
            trendingHolder.bind(position, (TrendingUserModel) obj);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "from(parent.context)");
        // attachToRoot is false because RecyclerView adds the row view itself.
        ViewDataBinding b = DataBindingUtil.inflate(layoutInflater, R.layout.item_trending_user, parent, false);
        Intrinsics.checkNotNullExpressionValue(b, "inflate(layoutInflater, R.layout.item_trending_user, parent, false)");
        ItemTrendingUserBinding binding = (ItemTrendingUserBinding) b;
        return new TrendingUserHolder(binding);
    }

    public final class TrendingUserHolder extends RecyclerView.ViewHolder {
        private ItemTrendingUserBinding binding;

        public TrendingUserHolder(ItemTrendingUserBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(TrendingUserAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        /**
         * New action objects are built on every bind, so a recycled holder's listeners capture the
         * model now shown, not one bound earlier.
         */
        public void bind(int position, TrendingUserModel listItem) {
            Intrinsics.checkNotNullParameter(listItem, "listItem");
            try {
                binding.setUser(listItem);
                AppCompatTextView appCompatTextView = binding.followText;
                Intrinsics.checkNotNullExpressionValue(appCompatTextView, "binding.tvFollow");
                // followText gets FollowClickAction, which sets followed to true.
                ViewUtilsKt.setDebouncedClickListener$default(appCompatTextView, 0L, new FollowClickAction(listItem, TrendingUserAdapter.this), 1, null);

                AppCompatTextView appCompatTextView2 = binding.followersText;
                Intrinsics.checkNotNullExpressionValue(appCompatTextView2, "binding.tvFollowing");
                // followersText gets UnfollowClickAction, which sets followed to false.
                ViewUtilsKt.setDebouncedClickListener$default(appCompatTextView2, 0L, new UnfollowClickAction(listItem, TrendingUserAdapter.this), 1, null);

                ShapeableImageView shapeableImageView = binding.shapedImage;
                Intrinsics.checkNotNullExpressionValue(shapeableImageView, "binding.ivVideoThumbnail");
                // The thumbnail reports a tap on the user rather than a follow change.
                ViewUtilsKt.setDebouncedClickListener$default(shapeableImageView, 0L, new ThumbnailClickAction(TrendingUserAdapter.this, listItem), 1, null);
            } catch (Exception e) {
                // A failure is only logged; steps done before it stay in effect.
                Log.e("Error", "Error in data");
            }
        }
    }
}
