/*
 * Shows each language as a row with a label and a switch, and reports only touch-driven switch
 * changes to a listener along with the row's position. The adapter keeps its own list but shares
 * the Language objects with its caller, so the caller changes a selection flag and then passes the
 * list back through updateItems to redraw every row.
 */
package com.lantelix.tv.language;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

import java.util.ArrayList;

public class LanguagePreferenceAdapter extends RecyclerView.Adapter<LanguagePreferenceAdapter.ViewHolder> {

    private ArrayList<Language> items = new ArrayList<>();
    private LanguageCheckListener listener;
    private Context context;

    /**
     * The input list is copied, so later changes to the caller's list show only after updateItems.
     */
    public LanguagePreferenceAdapter(ArrayList<Language> items, LanguageCheckListener listener,
                                     Context context) {
        this.items.clear();
        this.items.addAll(items);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Replaces the whole contents and redraws all rows, with no per-row change events.
     */
    public void updateItems(ArrayList<Language> languages) {
        items.clear();
        items.addAll(languages);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Language language = items.get(position);

        // The label is the English name with the local name appended in parentheses and no space:
        // English "Tamil" and local "X" give "Tamil(X)". An empty English name leaves the label
        // empty even when a local name exists.
        String languageTxt = "";
        if (!TextUtils.isEmpty(language.getEnglishName())) {
            languageTxt = language.getEnglishName();
            if (!TextUtils.isEmpty(language.getLocalName())) {
                languageTxt += "(" + language.getLocalName() + ")";
            }
        }

        holder.titleView.setText(languageTxt);

        // The entry named with the all-languages string is bold; other rows are set back to normal
        // because recycled rows keep an earlier typeface.
        if (language.getEnglishName().equals(context.getString(R.string.all_language))) {
            holder.titleView.setTypeface(holder.titleView.getTypeface(), Typeface.BOLD);
        } else {
            holder.titleView.setTypeface(holder.titleView.getTypeface(), Typeface.NORMAL);
        }

        // Detached before setChecked so that setting a recycled row's state cannot fire the
        // listener left over from the row it last showed.
        holder.switchLanguage.setOnCheckedChangeListener(null);

        if (language.isSelected()) {
            holder.switchLanguage.setChecked(true);
        } else {
            holder.switchLanguage.setChecked(false);
        }

        holder.switchLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed limits reports to touches. The position is the one captured at bind
                // time, not read again at click time.
                if (buttonView.isPressed())
                    listener.onLanguageChecked(position, language, isChecked);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_language_preference, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public interface LanguageCheckListener {
        void onLanguageChecked(int position, Language language, boolean isChecked);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SwitchCompat switchLanguage;
        public TextView titleView;

        public ViewHolder(View v) {
            super(v);
            switchLanguage = v.findViewById(R.id.switch_language);
            titleView = v.findViewById(R.id.txt_language_title);
        }
    }
}
