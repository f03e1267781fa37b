/*
 * Shows AETemplateInfo rows with an icon, a name, the checked ring and the download progress.
 * Progress is not stored here: each bind reads the DownloadStateProvider's url-to-percent map. As
 * a result, setProgress, onDownloadStart and onDownloadCanceled only ask for that row to be
 * rebound. setTemplates replaces the list and the selected position together, and a row tap
 * reports its current position and template to itemClickListener.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.ui.ExtRoundRectSimpleDraweeView;
import com.dordavia.utils.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The music album's templates of one category: icon, name, the checked one and the download
 * progress of those being downloaded (kept by the fragment, by url).
 */
public class MusicAEAdapter extends BaseRVAdapter<MusicAEAdapter.Holder> {

    public interface DownloadStateProvider {
        /** url -> progress (percent) of the downloads under way. */
        HashMap<String, Integer> getDownloadProgress();
    }

    private final LayoutInflater inflater;
    private final DownloadStateProvider downloads;
    private final List<AETemplateInfo> templates = new ArrayList<>();
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private String sortKey;

    public MusicAEAdapter(Context context, DownloadStateProvider downloads) {
        inflater = LayoutInflater.from(context);
        this.downloads = downloads;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setTemplates(List<AETemplateInfo> list, int selected) {
        templates.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            templates.addAll(list);
        }
        // Set directly, so -1 or a position past the list leaves no row checked.
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    /**
     * The progress argument is not kept; the rebind reads the figure from the provider, so the
     * provider must already hold it.
     */
    public void setProgress(int index, int progress) {
        notifyItemChanged(index);
    }

    public void onDownloadStart(int index) {
        notifyItemChanged(index);
    }

    public void onDownloadCanceled(int index) {
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.ae_template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AETemplateInfo info = templates.get(position);
        // A template without a url, or one whose url is absent from the map, shows 0; a map
        // holding its url at 40 draws 40.
        Integer progress = info.getUrl() == null ? null : downloads.getDownloadProgress().get(info.getUrl());
        holder.bind(info, position == selectedPosition, progress == null ? 0 : progress);
        // The position is read at tap time, so a moved row reports where it is now; a row with no
        // position (-1) is ignored.
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (index >= 0 && itemClickListener != null) {
                itemClickListener.onItemClick(index, templates.get(index));
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ExtRoundRectSimpleDraweeView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ae_item_icon);
            name = itemView.findViewById(R.id.ae_item_name);
        }

        /** A template's row: its icon and name, the checked ring and its download progress. */
        void bind(AETemplateInfo info, boolean checked, int progress) {
            name.setText(info.getName());
            GlideImageLoader.display(icon, info.getIconPath());
            icon.setChecked(checked);
            // Progress is set on every bind, so a recycled row shows this template's figure, or 0,
            // rather than the previous template's.
            icon.setProgress(progress);
        }
    }
}
