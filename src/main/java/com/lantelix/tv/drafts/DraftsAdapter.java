/*
 * RecyclerView adapter that turns each DraftItem into a list row and forwards clicks to an
 * OnDraftActionListener. The constructor keeps the caller's list by reference and resolves private
 * app directories; the Thumb directory supplies each row's thumbnail file. onBindViewHolder fills
 * the text and image views, then calls bind, which attaches click handlers that report the row's
 * position and item to the listener. Holders are marked non-recyclable, so RecyclerView does not
 * reuse a holder for another position.
 */
package com.lantelix.tv.drafts;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DraftsAdapter extends RecyclerView.Adapter<DraftsAdapter.DraftViewHolder> {

    public Context context;
    public OnDraftActionListener listener;
    ArrayList<DraftItem> items = new ArrayList<>();
    File videosDir, soundsDir, thumbDir;


    public DraftsAdapter(Context context, ArrayList<DraftItem> items, OnDraftActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // getDir creates each directory if it is missing; Android places it in the app's private
        // data under an app_ prefix.
        ContextWrapper cw = new ContextWrapper(context);
        videosDir = cw.getDir("Videos", Context.MODE_PRIVATE);
        soundsDir = cw.getDir("Sounds", Context.MODE_PRIVATE);
        thumbDir = cw.getDir("Thumb", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DraftViewHolder holder, int position) {
        try {
            holder.setIsRecyclable(false);
            DraftItem item = items.get(position);

            holder.descriptionView.setText(item.getDescription());
            holder.soundNameView.setText(item.getSoundName());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(item.createdTime);
            Date date = calendar.getTime();
            // The pattern prints a three-letter month, a two-digit day and a four-digit year,
            // using the device's default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM-dd-yyyy");
            String strDate = simpleDateFormat.format(date);
            holder.timeView.setText(strDate);
            holder.languageView.setText(item.getViewCount() + "");
            // Privacy text maps "0" to Private and "1" to Friends, ignoring case; any other value,
            // such as "2", shows Public.
            holder.privacyView.setText((item.getPrivacy()).equalsIgnoreCase("0") ? "Private" :
                    (item.getPrivacy().equalsIgnoreCase("1") ? "Friends" : "Public"));
            // decodeFile returns null when the file is missing or unreadable, which leaves the
            // thumbnail blank.
            holder.thumbView.setImageBitmap(BitmapFactory.decodeFile(thumbDir + "/" + item.getThumbName()));
            int finalPosition = position;
            holder.bind(position, items.get(finalPosition), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        view = layoutInflater.inflate(R.layout.item_drafts, viewGroup, false);
        // Layout params are replaced so that each row fills the list's width and wraps its content
        // height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new DraftViewHolder(view);
    }

    /**
     * Holds the row's views, which are looked up once when the holder is created.
     */
    class DraftViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView, deleteButton;
        TextView descriptionView, soundNameView, timeView, languageView, privacyView;

        public DraftViewHolder(View itemView) {
            super(itemView);
            try {
                thumbView = itemView.findViewById(R.id.iv_thumb);
                deleteButton = itemView.findViewById(R.id.iv_delete);
                descriptionView = itemView.findViewById(R.id.tv_description);
                soundNameView = itemView.findViewById(R.id.tv_sound_name);
                timeView = itemView.findViewById(R.id.tv_time);
                languageView = itemView.findViewById(R.id.tv_language);
                privacyView = itemView.findViewById(R.id.tv_privacy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The click handlers capture position and item at bind time. The activity uses that
         * position to index its own list, so after that list changes, a full refresh is needed for
         * the captured values to match again.
         */
        public void bind(final int position, final DraftItem item, final OnDraftActionListener listener) {

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event is logged before the listener runs, so it is recorded even if the
                    // listener throws.
                    AppHelper.logAnalyticsEvent("DraftDeleteButtonClicked", "", "", "", AppConstants.userId, "", "DraftScreen", "", item.getDraftId(), "", "", "", "", "", false);
                    try {
                        listener.onItemAction(view, position, item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper.logAnalyticsEvent("DraftItemClicked", "", "", "", AppConstants.userId, "", "DraftActivity", "", "", "", "", "", "", "", false);
                    try {
                        // Disabling the row before calling the listener and re-enabling it 1000 ms
                        // later stops a quick second tap from starting the upload screen twice.
                        itemView.setEnabled(false);
                        listener.onItemAction(view, position, item);
                        // new Handler() binds to the calling thread's looper, which is the main
                        // thread for a click, so the re-enable runs on the UI thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    itemView.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Implemented by DraftsActivity. v is the clicked view, and its id tells a delete tap apart
     * from a row tap.
     */
    public interface OnDraftActionListener {
        void onItemAction(View v, int position, DraftItem item);
    }
}
