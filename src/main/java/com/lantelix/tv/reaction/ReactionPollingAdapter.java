/*
 * Shows poll options as rows that switch between a voting look and a results look, driven by the
 * shared showResults flag. Before results are shown, the option text sits centred and the bar is
 * empty. In results mode each row shows its text on the left, its percentage, a check mark on the
 * voted option, and a bar filled to the percentage: orange for the leading option and grey for the
 * rest. The owner sets this state with checkAlreadyVoted, updateLeadingIndex or showResultsNow,
 * and must then trigger a rebind, because none of them notifies RecyclerView. Tapping an option's
 * text reports it to the OnPollOptionClickListener.
 */
package com.lantelix.tv.reaction;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.PollOption;
import com.lantelix.tv.R;

import java.util.List;

public class ReactionPollingAdapter extends RecyclerView.Adapter<ReactionPollingAdapter.PollingViewHolder> {

    private Context context;
    private List<PollOption> options;
    private OnPollOptionClickListener listener;
    /**
     * Once true, it is never set back to false anywhere in this adapter.
     */
    private boolean showResults = false;
    private int selectedPosition = -1;
    /**
     * Index of the option with the highest percentage. It stays -1 until updateLeadingIndex finds
     * some option above zero.
     */
    int leadingIndex = -1;

    public ReactionPollingAdapter(Context context, List<PollOption> options, OnPollOptionClickListener listener) {
        this.context = context;
        this.options = options;
        this.listener = listener;
    }

    public interface OnPollOptionClickListener {
        void onPollOptionClick(PollOption pollOption);
    }

    /**
     * Animates the bar's progress property from 0 to the given value over 100 ms, easing out.
     * Every bind of a results row therefore replays the fill from empty.
     */
    private void animateProgress(int progress, SeekBar progressBar) {
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(
                progressBar,
                "progress",
                0,
                progress
        );
        progressAnimator.setDuration(100);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        progressBar.clearAnimation();
    }

    public class PollingViewHolder extends RecyclerView.ViewHolder {
        private SeekBar progressBar;
        private ConstraintLayout mainLayout;
        private TextView leftText, middleText, percentText;
        private ImageView checkedIcon;

        public PollingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = (SeekBar) itemView.findViewById(R.id.pollingSeekBar);
            // Consume touches so the user cannot drag the result bar
            progressBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mainLayout = (ConstraintLayout) itemView.findViewById(R.id.main_poll_lay);
            leftText = (TextView) itemView.findViewById(R.id.txt_option_left);
            middleText = (TextView) itemView.findViewById(R.id.txt_option_middle);
            percentText = (TextView) itemView.findViewById(R.id.txt_percentage);
            checkedIcon = (ImageView) itemView.findViewById(R.id.imgPollingChecked);

        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public void updateLeadingIndex() {
        // Starts at 0 and compares with a strict greater-than, so the first of several tied
        // options wins. All-zero percentages leave leadingIndex as it was, since it is not reset
        // here. For example, percentages 30, 50, 50 set leadingIndex to 1.
        int leading = 0;
        for (int i = 0; i < options.size(); i++)
            if (options.get(i).getPercentage() > leading) {
                leading = options.get(i).getPercentage();
                leadingIndex = i;
            }

    }

    /**
     * Turns on results mode if any option is already marked as voted, so a returning voter sees
     * the results instead of the choices.
     */
    public void checkAlreadyVoted() {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).isVoted()) {
                showResults = true;
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PollingViewHolder holder, final int position) {
        PollOption option = options.get(position);
        // Hidden first because a recycled row may still show the check mark from another option.
        holder.checkedIcon.setVisibility(View.GONE);

        if (showResults) {
            holder.leftText.setText(option.getOptionText());
            holder.percentText.setText(option.getPercentage() + " %");
            holder.middleText.setVisibility(View.GONE);
            holder.leftText.setVisibility(View.VISIBLE);
            holder.percentText.setVisibility(View.VISIBLE);
            if (option.isVoted())
                holder.checkedIcon.setVisibility(View.VISIBLE);

            // Only the single leadingIndex row gets the orange bar; every other row, including
            // tied ones, gets grey.
            if (leadingIndex == position) {
                holder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.poll_orange_background));
                animateProgress(option.getPercentage(), holder.progressBar);

            } else {
                holder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.poll_grey_background));
                animateProgress(option.getPercentage(), holder.progressBar);
            }

        } else {
            holder.middleText.setText(option.getOptionText());
            holder.middleText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps these views' space in the layout while the centred
            // text is showing.
            holder.leftText.setVisibility(View.INVISIBLE);
            holder.percentText.setVisibility(View.INVISIBLE);
            // Cleared so that a row recycled from results mode does not keep its filled bar.
            holder.progressBar.setProgress(0);
        }

        holder.middleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag and reports the option. Rows switch to the results look once
                // the owner rebinds them.
                showResults = true;
                listener.onPollOptionClick(options.get(position));
            }
        });
    }



    @NonNull
    @Override
    public PollingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false lets the row take layout parameters
        // suited to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_poll_option, parent, false);
        return new PollingViewHolder(view);
    }

    /**
     * Sets results mode without rebinding; the owner must notify the adapter afterwards for rows
     * to change.
     */
    public void showResultsNow() {
        this.showResults = true;
    }
}
