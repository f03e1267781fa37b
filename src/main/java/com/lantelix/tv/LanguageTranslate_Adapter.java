/*
 * Lists languages as rows with a radio button and keeps a single selection. The chosen row's index
 * lives in selectedPosition, which starts at -1 so no row is checked. A tap on either the row or
 * its radio button reports the language to the listener, stores the index and rebinds every row,
 * so the newly chosen row is the only one checked.
 */
package com.lantelix.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class LanguageTranslate_Adapter extends RecyclerView.Adapter<LanguageTranslate_Adapter.LanguageViewHolder> {
    public Context context;
    private ArrayList<LanguageModel> languages;
    private OnLanguageSelectedListener listener;
    public int selectedPosition = -1;

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(int position, LanguageModel language, View view);
    }

    public LanguageTranslate_Adapter(Context context, ArrayList<LanguageModel> languages, OnLanguageSelectedListener listener) {
        try {
            this.context = context;
            this.languages = languages;
            this.listener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        final LanguageModel language = languages.get(position);

        // Marks the holder as not recyclable, so RecyclerView does not return it to its pool for
        // reuse at another position.
        holder.setIsRecyclable(false);

        if(position==selectedPosition){
            holder.radioButton.setChecked(true);
        }else {
            holder.radioButton.setChecked(false);
        }

        // A null name leaves the label text unchanged rather than clearing it.
        if (language.name != null) {
            holder.nameView.setText(language.name);
        }

        holder.setClickListeners(position, language, listener);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View user_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_langtranslate_layout, null);
        LanguageViewHolder viewHolder = new LanguageViewHolder(user_view);
        return viewHolder;
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        RadioButton radioButton;

        public LanguageViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tv_name);
            radioButton = view.findViewById(R.id.radioButton);
        }

        /**
         * Position and language are captured at bind time, and both handlers do the same thing.
         * Example: with selectedPosition 1, tapping row 3 calls the listener with index 3, sets
         * selectedPosition to 3, and the full rebind unchecks row 1 and checks row 3.
         */
        public void setClickListeners(int position, LanguageModel language, OnLanguageSelectedListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLanguageSelected(position,language,view);
                    // Set after the listener call, so the listener still sees the old value in
                    // selectedPosition.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLanguageSelected(position,language,view);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

        }
    }

}
