/*
 * Lists sound tags, showing only those whose start-to-end range contains currentTime, and marks
 * one row as selected. setSounds loads the data, while taps, setSelected and selectSound change
 * selectedPosition. During binding, every row found in range is recorded in checkedPositions.
 * setCurrentTime compares that record with the rows in range at the new time to decide whether a
 * full redraw is needed.
 */
package com.dordavia.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.dordavia.R;
import com.dordavia.model.SoundInfo;
import com.dordavia.ui.CheckSimpleView;

import java.util.ArrayList;

/**
 * @ClassName SoundAdapter
 * @Description 音乐标签适配器
 */
public class SoundAdapter extends BaseRVAdapter<SoundAdapter.SoundViewHolder> {
    private ArrayList<SoundInfo> sounds = new ArrayList<>();
    /**
     * Positions bound as in range, each stored as both key and value. setSounds, refresh and
     * setCurrentTime clear it before redrawing so that binding rebuilds it.
     */
    private SparseArray<Integer> checkedPositions = new SparseArray<>();
    private int currentTime = 0;

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    private SoundInfo getSound(int position) {

        return sounds.get(position);
    }


    /**
     * 设置数据
     *
     * @param sounds        ArrayList<SoundInfo>
     * @param selectedIndex 默认选中的位置
     */
    public void setSounds(ArrayList<SoundInfo> sounds, TextView textView, int selectedIndex) {
        this.sounds.clear();
        if (sounds != null && sounds.size() > 0)
            this.sounds.addAll(sounds);
        // selectedIndex is stored without a check, and -1 leaves no row marked as selected.
        selectedPosition = selectedIndex;
        checkedPositions.clear();


        notifyDataSetChanged();
    }


    class SoundItemClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View view) {
            // Re-tapping the selected row does nothing. Otherwise the whole list is redrawn and
            // the listener receives the SoundInfo itself.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getSound(position));
                }

            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {
        ((SoundItemClickListener) holder.itemView.getTag()).setPosition(position);

        SoundInfo sound = this.sounds.get(position);
        holder.nameText.setText(sound.getName());

        holder.checkView.setImageResource(R.color.colorPrimaryDark);

        // Inclusive bounds here, matching setCurrentTime. Rows outside the time
        // are hidden entirely.
        if (sound.getStart() <= currentTime && sound.getEnd() >= currentTime) {
            // Recording the position here is what lets setCurrentTime notice later that this row
            // has left the range.
            checkedPositions.put(position, position);

            holder.checkView.setBelong(true);
            holder.checkView.setVisibility(View.VISIBLE);

            holder.nameText.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setBelong(false);
            holder.checkView.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
        }


        // The check view and the enabled state of the name both show selection.
        holder.checkView.setChecked(position == selectedPosition);
        holder.nameText.setEnabled(position == selectedPosition);

    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_layout, parent, false);
        SoundItemClickListener itemClickListener = new SoundItemClickListener();
        itemView.setOnClickListener(itemClickListener);
        itemView.setTag(itemClickListener);
        return new SoundViewHolder(itemView);
    }

    public void setSelected(int selected) {
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    /**
     * Compares by reference, not equals(), so an equal but different SoundInfo is not found and
     * the selection becomes -1.
     */
    public void selectSound(SoundInfo sound) {
        int pos = -1;
        for (int i = 0; i < getItemCount(); i++) {

            if (getSound(i) == sound) {
                pos = i;
                break;
            }

        }
        // Redraws only when the selection actually changes.
        if (selectedPosition != pos) {
            setSelected(pos);
        }

    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
        int matchCount = 0;
        int i;
        for (i = 0; i < sounds.size(); i++) {
            SoundInfo sound = sounds.get(i);
            // A row now in range that was not recorded at binding means playback has entered a new
            // tag. The record is dropped, a full redraw rebuilds it, and the loop stops there.
            if (sound.getStart() <= this.currentTime && sound.getEnd() >= this.currentTime) {
                if (checkedPositions.get(i) == null) {// 播放的地方移动到该标签之外
                    checkedPositions.clear();
                    notifyDataSetChanged();
                    break;
                } else {
                    matchCount++;
                }


            }
        }
        // 命中的标签数量与已记录的不一致时重新刷新
        if (i >= sounds.size() && checkedPositions.size() > 0 && matchCount != checkedPositions.size()) {
            checkedPositions.clear();
            notifyDataSetChanged();
        }
    }

    class SoundViewHolder extends RecyclerView.ViewHolder {
        ExtTextView nameText;
        CheckSimpleView checkView;

        public SoundViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_item_name);
            checkView = itemView.findViewById(R.id.ivItemImage);
            checkView.setIsDrawDots(true);
        }
    }


    public void setData(ArrayList<SoundInfo> sounds, TextView textView, int selectedIndex) {
        setSounds(sounds, textView, selectedIndex);
    }

    public void setProgress(int currentTime) {
        setCurrentTime(currentTime);
    }

    /** Draws the rows again. */
    public void refresh() {
        // Clears the record first so that binding rebuilds it from scratch.
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    public void setSelected(SoundInfo sound) {
        selectSound(sound);
    }
}
