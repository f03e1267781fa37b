/*
 * Lists filters for selection, with a null entry at position 0 that is drawn as "None" and shifts
 * every real filter down one place. One selected position and one progress value are shared by all
 * rows. Taps set them from whether the filter's file is present, and callers move them through
 * loading, progress, complete and unavailable states with setCheckedIndexLoading,
 * onProgressUpdate, setCheckedIndexFull and setCheckedNone. Each row shows either a rounded-rect
 * image or a circular thumbnail, chosen by showImage, and the outside OnItemClickListener is told
 * of each accepted tap.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dordavia.R;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.FilterItem;
import com.dordavia.ui.ExtCircleSimpleDraweeView;
import com.dordavia.ui.ExtRoundRectSimpleDraweeView;
import com.dordavia.utils.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FilterLookupAdapter extends BaseRVAdapter<FilterLookupAdapter.FilterItemViewHolder> {
    private String tagName = "FilterAdapter";
    /**
     * After setFilters, index 0 is always null and stands for the None entry.
     */
    private List<FilterItem> filters;
    /**
     * Caption color of unselected rows; selectedColor colors the selected row's border and
     * caption.
     */
    private int borderColor;
    private int selectedColor;//边框区分颜色
    private boolean showImage = false;
    private int imageSizeLarge = 5;
    private int imageSizeSmall = 5;
    private boolean landscape = true;
    /**
     * A single progress value, drawn only on the selected row: 1 shows loading, 0 an unavailable
     * resource, and 100 complete.
     */
    private int progress = 100;


    public FilterLookupAdapter(Context context) {
        this(context, ContextCompat.getColor(context, R.color.white));
    }

    public FilterLookupAdapter(Context context, int selectedColor) {
        borderColor = context.getResources().getColor(R.color.borderline_color);
        this.selectedColor = selectedColor;
        filters = new ArrayList<>();
        // Thumbnail sizes in pixels, half of 56dp and 35dp, passed to the image loader; the small
        // one is used when landscape is false.
        imageSizeLarge = CoreUtils.dpToPixel(56f) / 2;
        imageSizeSmall = CoreUtils.dpToPixel(35f) / 2;

    }

    /** false while the list must not take picks. */
    private boolean itemClickEnabled = true;

    public void setItemClickEnabled(boolean enabled) {
        itemClickEnabled = enabled;
    }

    class ItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            if (!itemClickEnabled) {
                return;
            }
            // Acts on a different row, or on the same one when reselecting is allowed.
            if (selectedPosition != position || allowReselect) {
                FilterItem filter = getFilterAt(position);
                // progress becomes 1 only for a real filter at position 1 or later whose file is
                // missing, marking it as loading. None, out-of-range positions and present files
                // get 100.
                if (null == filter) {
                    progress = 100;
                } else {
                    if (position >= 1) {
                        if (!TextUtils.isEmpty(filter.getPath()) && FileUtils.isExist(filter.getPath())) {
                            progress = 100;
                        } else {
                            progress = 1;
                        }
                    } else {
                        progress = 100;
                    }

                }
                selectedPosition = position;
                // The list is fully redrawn before the listener is notified; the listener receives
                // the position and a null view.
                notifyDataSetChanged();
                OnItemClickListener listener = itemClickListener;
                if (null != listener) {
                    listener.onItemClick(position, null);
                }

            }

        }
    }

    /**
     * Selects index with progress 0, the state used when the resource is unavailable.
     */
    public void setCheckedNone(int index) {//无资源
        this.selectedPosition = index;
        progress = 0;
        notifyDataSetChanged();
    }

    public void onProgressUpdate(int index, int progress) {
        selectedPosition = index;
        this.progress = progress;
        // The payload makes the payload bind redraw only that row's state.
        notifyItemRangeChanged(index, 1, "" + index);


    }

    public void setCheckedIndexLoading(int index) {
        selectedPosition = index;
        progress = 1;
        notifyDataSetChanged();
    }

    public void setCheckedIndexFull(int index) {
        selectedPosition = index;
        progress = 100;
        notifyDataSetChanged();
    }

    /**
     * Both the circle view and the rect view are styled because bind decides which one is visible;
     * non-selected rows get progress 0.
     */
    private void updateItemState(FilterItemViewHolder holder, int position) {
        if (position == selectedPosition) {
            holder.circleImage.setBorderColor(selectedColor);
            holder.circleImage.setProgress(progress);
            holder.circleImage.setChecked(true);
            holder.image.setProgress(progress);
            holder.image.setChecked(true);


            holder.caption.setTextColor(selectedColor);
            holder.selectedMark.setVisibility(View.VISIBLE);


        } else {

            holder.circleImage.setProgress(0);
            holder.circleImage.setChecked(false);

            holder.image.setProgress(0);
            holder.image.setChecked(false);


            holder.caption.setTextColor(borderColor);
            holder.selectedMark.setVisibility(View.GONE);


        }
    }


    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type: 0 when landscape and 1 otherwise. setFilters sets it before
        // its notifyDataSetChanged, so new holders use the matching layout.
        return landscape ? 0 : 1;
    }

    public void setFilters(boolean landscape, List<FilterItem> filters, int checkedIndex) {
        setLandscape(landscape);
        this.filters.clear();
        // Placeholder for None: a caller list of 3 filters gives 4 rows, filter i sits at row i +
        // 1, and checkedIndex counts in these rows.
        this.filters.add(null);
        if (null != filters && filters.size() > 0)
            this.filters.addAll(filters);

        selectedPosition = checkedIndex;
        progress = 100;

        notifyDataSetChanged();
    }

    public int getCheckedIndex() {
        return selectedPosition;
    }

    public FilterItem getFilterAt(int index) {
        if (index < 0 || index > getItemCount() - 1) {
            return null;
        }
        return filters.get(index);
    }

    @Override
    public void onBindViewHolder(FilterItemViewHolder holder, final int position) {
        ((ItemClickListener) holder.itemView.getTag()).setPosition(position);
        FilterItem filter = filters.get(position);

        // State is set first; the None branch below then overrides the checked flags it needs.
        updateItemState(holder, position);
        if (null == filter) {
            holder.caption.setText("None");

            // None always uses the rect view, with a white icon when selected and a grey one
            // otherwise.
            if (position == selectedPosition) {
                holder.circleImage.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);

                holder.circleImage.setChecked(false);

                holder.image.setImageResource(R.drawable.ic_none_rectwhite);

                holder.image.setChecked(true);

            } else {
                holder.circleImage.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);

                holder.image.setImageResource(R.drawable.ic_none_rectgrey);

                holder.circleImage.setChecked(false);
                holder.image.setChecked(false);

            }
        } else {
            if (showImage) {
                holder.circleImage.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                String filepath = filter.getIcon();
                if (!TextUtils.isEmpty(filepath)) {
                    GlideImageLoader.loadUrl(holder.image, filepath, 5);
                } else {
                    GlideImageLoader.loadResource(holder.image, filter.getResId(), 5);
                }
            } else {//缩略图
                holder.circleImage.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
                int itimeSize;
                // Row 1, the first real filter, reads a drawable resource id parsed from its icon
                // text; any failure falls back to a fixed drawable.
                if (position == 1) {
                    try {
                        holder.circleImage.setImageResource(Integer.parseInt(filter.getIcon()));
                    } catch (Exception e) {
                        holder.circleImage.setImageResource(R.drawable.camera_effect_0);
                    }
                } else {
                    itimeSize = imageSizeLarge;
                    // View type 1, which means landscape is false, uses the small size.
                    if (getItemViewType(position) != 0) {
                        itimeSize = imageSizeSmall;
                    }

                    String filepath = filter.getIcon();
                    // An empty icon means the image comes from the filter's resource id.
                    if (!TextUtils.isEmpty(filepath)) {
                        GlideImageLoader.loadUrl(holder.circleImage, filepath, itimeSize);
                    } else {
                        GlideImageLoader.loadResource(holder.circleImage, filter.getResId(), itimeSize);
                    }

                }

            }
            holder.caption.setText(filter.getName());
        }
    }

    class FilterItemViewHolder extends RecyclerView.ViewHolder {
        TextView caption;
        ExtRoundRectSimpleDraweeView image;
        ExtCircleSimpleDraweeView circleImage;

        ImageView selectedMark;

        FilterItemViewHolder(View view) {
            super(view);
            caption = view.findViewById(R.id.tvItemCaption);
            image = view.findViewById(R.id.ivItemImage2);
            circleImage = view.findViewById(R.id.ivItemImage);

            selectedMark = view.findViewById(R.id.mImgSelected);
        }
    }


    @Override
    public void onBindViewHolder(FilterItemViewHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload redraws only the state and leaves images as they are; empty
        // payloads do a full bind through super.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateItemState(holder, position);
        }
    }

    private LayoutInflater mInflater;

    @Override
    public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is cached from the first parent's context.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        View itemView;
        //横版和竖版有区别
        if (viewType == 0) {
            // Type 0 (landscape true) inflates fresco_list_item, and type 1 inflates
            // fresco_list_item_land.
            itemView = mInflater.inflate(R.layout.fresco_list_item, parent, false);
        } else {
            itemView = mInflater.inflate(R.layout.fresco_list_item_land, parent, false);
        }
        final ItemClickListener listener = new ItemClickListener();
        // The listener is stored as the tag so onBindViewHolder can update its position on each
        // bind.
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);
        return new FilterItemViewHolder(itemView);
    }

    public void setCheckedIndex(int mCheckedIndex) {
        this.selectedPosition = mCheckedIndex;
        notifyDataSetChanged();
    }

    public void setShowImage(boolean b) {
        // Neither this setter nor setLandscape notifies the list; the change shows on the next
        // bind.
        showImage = b;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}
