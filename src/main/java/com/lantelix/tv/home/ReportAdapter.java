/*
 * Lists report reasons as a single-choice group of radio buttons. Tapping a row stores its title
 * as the selected value, clears any sub-option and rebinds all rows, so only that row stays
 * checked and only it shows its sub-action spinner. Tapping the end icon of a radio opens a dialog
 * with the row's text instead of selecting it. The caller reads the outcome through
 * getSelectedValue and getSelectedSubOption.
 */
package com.lantelix.tv.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

import java.util.ArrayList;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

    /**
     * Index of the checked row, or -1 before any row is tapped.
     */
    private ArrayList<FollowingResponse> reportItems;
    public Context context;
    private int selectedPosition = -1;
    /**
     * Both start as "" and stay "" until a row is chosen; selectedSubOption resets to "" whenever
     * a new row is chosen.
     */
    String selectedValue = "";
    String selectedSubOption = "";

    public ReportAdapter(Context context, ArrayList<FollowingResponse> reportItems) {
        this.context = context;
        this.reportItems = reportItems;

    }

    /**
     * Plain information dialog with a single OK button that dismisses it; any failure while
     * building or showing it is printed.
     */
    private void showReportDialog(String title, String message) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);

            builder.setTitle(title);

            builder.setMessage(message);

            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();

            alertDialog.show();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }




    @Override
    public int getItemCount() {
        return reportItems.size();
    }

    public String getSelectedSubOption() {
        return selectedSubOption;
    }

    public String getSelectedValue() {
        return selectedValue;
    }


    @Override
    public void onBindViewHolder(ReportViewHolder holder, final int position) {

        FollowingResponse item = reportItems.get(position);


        // The radio text comes from getNextCursor, while the selected value stored on click comes
        // from getTitle.
        holder.titleRadio.setText(item.getNextCursor());

        // Keep selected radio checked
        holder.titleRadio.setChecked(selectedPosition == position);

        holder.titleRadio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Check for tap on drawableEnd
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-side drawable. A release at or
                    // past width minus that drawable's width counts as tapping it; for example,
                    // width 600 and a 48 px icon give x ≥ 552. Consuming the event keeps the tap
                    // from selecting the row.
                    if (event.getX() >= (holder.titleRadio.getWidth() - holder.titleRadio.getCompoundDrawables()[2].getBounds().width())) {
                        showReportDialog(reportItems.get(position).getNextCursor(), reportItems.get(position).getMessage());
                        return true; // consume the event
                    }
                }
                return false; // don't consume the event
            }
        });

        holder.titleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is kept in the adapter, not the view, and notifyDataSetChanged rebinds
                // every row so the previously checked row is unchecked and its spinner hidden.
                selectedPosition = position;

                selectedValue = reportItems.get(position).getTitle();
                selectedSubOption = "";
                notifyDataSetChanged();
            }
        });

        holder.infoText.setText(item.getMessage());

        // Setup sub-action spinner
        ArrayList<TagEntry> list = item.getUsers();
        ArrayList<String> subActions = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            subActions.add(list.get(i).getValue());
        }

        // The spinner is shown only under the selected row and only when that row has at least one
        // sub-action.
        if (selectedPosition == position && list.size() > 0) {
            holder.spinnerContainer.setVisibility(View.VISIBLE);

        } else {
            holder.spinnerContainer.setVisibility(View.GONE);

        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, R.layout.dropdown_item, subActions);

        holder.subActionSpinner.setAdapter(spinnerAdapter);

        holder.subActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int subPosition, long id) {
                // The spinner displays each entry's value, but the stored sub-option is that
                // entry's key at the same index.
                selectedSubOption = list.get(subPosition).getKey();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating without a parent drops the layout root's own parameters, so full width (-1)
        // and wrap-content height (-2) are set explicitly.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_video, null);

        view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));

        return new ReportViewHolder(view);
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView infoText;
        RadioButton titleRadio;
        Spinner subActionSpinner;
        LinearLayout spinnerContainer;

        public ReportViewHolder(View itemView) {
            super(itemView);
            infoText = itemView.findViewById(R.id.tv_report_info);
            titleRadio = itemView.findViewById(R.id.rd_report_title);
            subActionSpinner = itemView.findViewById(R.id.sp_sub_action);
            spinnerContainer = itemView.findViewById(R.id.ll_spinner);
        }
    }
}
