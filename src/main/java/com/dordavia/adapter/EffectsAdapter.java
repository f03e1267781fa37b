/*
 * Lists effects in start-time order and tracks which of them cover the current time. setEffects
 * sorts the effects, writes each effect's row into its EffectsTag and sets the selection.
 * updateCurrentTime takes a time in milliseconds, records which rows are active, redraws only when
 * that set changes, and returns a row index. Binding shows a row only while its effect covers the
 * current time and marks the selected one. A click on a different row selects it and reports the
 * effect.
 */
package com.dordavia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.models.EffectInfo;
import com.dordavia.R;
import com.dordavia.model.EffectsTag;
import com.dordavia.ui.CheckSimpleView;
import com.dordavia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 特效adapter.
 */
public class EffectsAdapter extends BaseRVAdapter<EffectsAdapter.EffectViewHolder> {
    private ArrayList<EffectInfo> effects = new ArrayList<>();
    private float currentTime;
    /**
     * Rows active at the last updateCurrentTime call. previousIndices holds the set from the call
     * before, which is used to skip redraws that change nothing.
     */
    private List<Integer> activeIndices = new ArrayList<>();
    protected List<Integer> previousIndices = new ArrayList<>();

    private boolean containsIndex(List<Integer> indices, int index) {
        return indices.contains(index);
    }

    /**
     * Compares the two sets ignoring order: they match when the sizes are equal and every previous
     * index appears in the active list. For example, [2,5] and [5,2] match, but [2] and [2,3] do
     * not.
     */
    private boolean sameActiveIndices() {
        if (previousIndices.size() != activeIndices.size())
            return false;
        int previousSize = previousIndices.size();
        for (int i = 0; i < previousSize; i++) {
            if (!containsIndex(activeIndices, previousIndices.get(i)))
                return false;
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    /**
     * The caller's list is sorted in place before being copied. currentIndex becomes the selection
     * as given, even when the list is null or empty.
     */
    public void setEffects(ArrayList<EffectInfo> items, int currentIndex) {
        effects.clear();
        previousIndices.clear();
        if (items != null && items.size() > 0) {
            // 按照开始时间排序
            Collections.sort(items, new Comparator<EffectInfo>() {
                @Override
                public int compare(EffectInfo lhs, EffectInfo rhs) {
                    // Differences are scaled to milliseconds before the int cast. Starts of 1.5 s
                    // and 1.2 s give 300, so 1.2 s sorts first. Starts less than 1 ms apart
                    // compare as equal.
                    return (int) ((lhs.getStartTime() - rhs.getStartTime()) * 1000);
                }
            });
            effects.addAll(items);
            // the fragments read an effect's row from its tag
            for (int i = 0; i < effects.size(); i++) {
                // After sorting, each tag's index is its row in this adapter.
                if (effects.get(i).getTag() instanceof EffectsTag) {
                    ((EffectsTag) effects.get(i).getTag()).setIndex(i);
                }
            }
        }
        selectedPosition = currentIndex;
        notifyDataSetChanged();
    }

    public List<EffectInfo> getEffects() {
        return effects;
    }

    public EffectInfo getEffectAt(int index) {
        return effects.get(index);
    }

    @Override
    public int getItemTime(int position) {
        // Gives the base adapter the effect's start time, converted by TimeUtils.toMillis.
        return TimeUtils.toMillis(effects.get(position).getStartTime());
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        ((EffectClickListener) holder.itemView.getTag()).setPosition(position);
        EffectInfo item = effects.get(position);
        holder.checkView.setImageResource(R.color.colorPrimaryDark);
        // An effect without an EffectsTag uses its effect type's string as the label.
        if (!(item.getTag() instanceof EffectsTag)) {
            holder.nameText.setText(item.getEffectType().toString());
        } else {
            holder.nameText.setText(((EffectsTag) item.getTag()).getName());
        }

        holder.nameText.setEnabled(position == selectedPosition);
        holder.checkView.setChecked(position == selectedPosition);
        // Both ends count as covering here, so an effect from 1.0 s to 2.0 s is still shown at
        // exactly 2.0 s.
        if (item.getStartTime() <= currentTime && item.getEndTime() >= currentTime) {
            holder.checkView.setBelong(true);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setBelong(false);
            holder.nameText.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);
        }
    }

    class EffectClickListener extends BaseRVAdapter<EffectViewHolder>.PositionClickListener {
        @Override
        public void onClick(View v) {
            // A click on the row that is already selected is ignored.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getEffectAt(position));
                }
            }
        }
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.item_sound_layout, parent, false);

        EffectClickListener listener = new EffectClickListener();
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);
        return new EffectViewHolder(itemView);
    }

    public void setSelectedIndex(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    /**
     * Matches by identity (==), not equals, and selects -1 when the effect is not in the list. A
     * refresh happens only when the selection actually changes.
     */
    public void selectEffect(EffectInfo item) {
        int selectedIndex = -1;
        int i = 0;
        for (int n = getItemCount(); i < n; i++) {
            EffectInfo effectItem = getEffectAt(i);
            if (effectItem == item) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedPosition != selectedIndex)
            setSelectedIndex(selectedIndex);
    }

    public int updateCurrentTime(int time) {
        // The millisecond time is stored in seconds, so 2500 becomes 2.5.
        currentTime = (float) time / 1000;
        // The active set from the previous call is copied aside before it is rebuilt.
        previousIndices.clear();
        if (activeIndices.size() > 0) {
            for (int i = 0, n = activeIndices.size(); i < n; i++) {
                previousIndices.add(activeIndices.get(i));
            }
            activeIndices.clear();
        }
        int lastEndedIndex = 0;
        int newActiveIndex = 0;
        int activeStatisticIndexNumber = 0;
        for (int i = 0; i < effects.size(); i++) {
            EffectInfo effect = effects.get(i);
            // An effect is active when start <= time < end, so one whose end equals the time is
            // not active.
            if (currentTime >= effect.getStartTime() && currentTime < effect.getEndTime()) {
                activeIndices.add(i);
                activeStatisticIndexNumber++;
                newActiveIndex += i;
            } else {
                // The loop runs upward, so this keeps the highest index among effects that ended
                // before the time.
                if (effect.getEndTime() < currentTime) {
                    lastEndedIndex = i;
                }
            }
        }
        if (!sameActiveIndices()) { // need refresh
            notifyDataSetChanged();
        }

        // average of the active indices, else the last effect that has already ended
        if (activeStatisticIndexNumber > 0) {
            // This is an integer mean: active rows 2 and 5 give 7 / 2 = 3. With none active, the
            // last ended row is returned, or 0 when nothing has ended yet.
            newActiveIndex = newActiveIndex / activeStatisticIndexNumber;
        } else
            return lastEndedIndex;

        return newActiveIndex;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        ExtTextView nameText;
        CheckSimpleView checkView;


        public EffectViewHolder(View itemView) {
            super(itemView);
            nameText = (ExtTextView) itemView.findViewById(R.id.tv_item_name);
            checkView = (CheckSimpleView) itemView.findViewById(R.id.ivItemImage);
            checkView.setIsDrawDots(true);
        }
    }
}
