/*
 * Shows UserStatus entries as tappable round icons, each sized to a quarter of the screen width.
 * An entry whose value is "y" (any case) is drawn with the circle background and orange label, and
 * every other entry with the white circle and normal text color. A tap hands the entry and its
 * position to the listener supplied at construction.
 */
package com.lantelix.tv.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.AppConstants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
    Context context;
    boolean hasSelection = false;
    ArrayList<UserStatus> categories;
    OnCategoryClickListener listener;
    private int selectedPosition = -1;
    /**
     * Receives the tapped entry together with the adapter position it was bound at.
     */
    public interface OnCategoryClickListener {

        void onCategoryClick(int pos,UserStatus category);
    }

    public CategoryAdapter(Context context, ArrayList<UserStatus> categories,OnCategoryClickListener listener){

        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, final int position) {

        // The image is loaded only for a non-empty URL, with the text color as the placeholder; an
        // empty URL skips loading for this bind.
        if (!categories.get(position).imageUrl.isEmpty()) {
            Glide.with(context)
                    .load(categories.get(position).imageUrl)
                    .placeholder(R.color.text_color)
                    .into(holder.icon);
        }

        holder.nameText.setText(categories.get(position).label);
        // Value "y" in any case marks the highlighted entry; every other value gets the plain
        // style.
        if(categories.get(position).getValue().equalsIgnoreCase("y")) {
            holder.activeBackground.setBackground(context.getResources().getDrawable(R.drawable.circle));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.orange_color));
        } else {
            holder.activeBackground.setBackground(context.getResources().getDrawable(R.drawable.circle_white));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.text_color));
        }

        // The listener captures the position from this bind, so it reports whatever index the row
        // had when it was last bound.
        holder.clickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategoryClick(position, categories.get(position));
            }
        });

    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_category,parent,false);
        // Each item is a quarter of the screen width minus 40 px; for example, a 1080 px screen
        // gives 1080/4-40 = 230 px per item.
        v.setLayoutParams(new LinearLayout.LayoutParams(AppConstants.screenWidth/4-40, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CategoryHolder(v);
    }

    public class CategoryHolder extends RecyclerView.ViewHolder{

        CircleImageView icon;
        TextView nameText;
        LinearLayout clickContainer;
        LinearLayout activeBackground;

        public CategoryHolder(@NonNull View v) {
            super(v);

            icon = v.findViewById(R.id.iv_cat_icon);
            nameText = v.findViewById(R.id.txt_cat_name);
            clickContainer = v.findViewById(R.id.rlCatView);
            activeBackground = v.findViewById(R.id.ll_cat_active_bg);

        }
    }
}
