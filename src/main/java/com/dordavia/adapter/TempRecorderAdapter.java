/*
 * Lists AE templates alongside a parallel list of download progress values, one per template.
 * addAll keeps the two lists the same length by adding NOT_DOWNLOADING for each template it
 * appends. Download callbacks address rows by position: start and progress write a value and
 * rebind that row, while end and failure reset it to NOT_DOWNLOADING. End also makes that row the
 * selected one and rebinds every row. Rows reuse MusicAEAdapter's holder and layout.
 */
package com.dordavia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.ae.model.AETemplateInfo;

import java.util.ArrayList;
import java.util.List;

/** The template recorder's templates of one category, with each one's download progress. */
public class TempRecorderAdapter extends BaseRVAdapter<MusicAEAdapter.Holder> {
    /**
     * Marks a row with no download in progress; it is passed to the holder as 0 when bound.
     */
    private static final int NOT_DOWNLOADING = -1;

    private final List<AETemplateInfo> templates = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();

    public void addAll(List<AETemplateInfo> list) {
        for (AETemplateInfo info : list) {
            templates.add(info);
            progress.add(NOT_DOWNLOADING);
        }
        notifyDataSetChanged();
    }

    public AETemplateInfo getItem(int position) {
        return position >= 0 && position < templates.size() ? templates.get(position) : null;
    }

    /** A null info (a zip that did not parse) keeps the listed one. */
    public void updateItem(AETemplateInfo info, int position) {
        if (info != null && position >= 0 && position < templates.size()) {
            templates.set(position, info);
            notifyItemChanged(position);
        }
    }

    public void setDownloadStart(int position) {
        setProgressAt(position, 0);
    }

    public void setDownloadProgress(int position, int value) {
        setProgressAt(position, value);
    }

    public void setDownloadEnd(int position) {
        selectedPosition = position;
        setProgressAt(position, NOT_DOWNLOADING);
        // Rebinding every row clears the highlight on the previously selected row as well as
        // setting it on this one.
        notifyDataSetChanged();
    }

    public void setDownloadFailed(int position) {
        setProgressAt(position, NOT_DOWNLOADING);
    }

    private void setProgressAt(int position, int value) {
        if (position >= 0 && position < progress.size()) {
            progress.set(position, value);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @NonNull
    @Override
    public MusicAEAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MusicAEAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ae_template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MusicAEAdapter.Holder holder, int position) {
        // Math.max maps NOT_DOWNLOADING to 0, so the holder only ever receives 0 or more.
        holder.bind(templates.get(position), position == selectedPosition, Math.max(0, progress.get(position)));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, so the click follows
            // the row after inserts; RecyclerView gives -1 when no position is known, and such
            // taps are ignored.
            int index = holder.getAdapterPosition();
            if (index >= 0 && itemClickListener != null) {
                itemClickListener.onItemClick(index, templates.get(index));
            }
        });
    }
}
