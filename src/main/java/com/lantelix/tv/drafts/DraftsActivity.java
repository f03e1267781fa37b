/*
 * Screen that lists the current user's saved drafts and lets the user delete one or reopen it.
 * onCreate binds the views and calls loadDrafts, which reads drafts for a user id from shared
 * preferences through ChatDatabase. It then either attaches a DraftsAdapter or shows the
 * empty-state layout. The adapter reports taps back through onItemAction: a delete tap opens a
 * confirm dialog that removes the draft from the database, the editor's draft store and the shared
 * list, while any other tap opens VideoUploadActivity with that draft.
 */
package com.lantelix.tv.drafts;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.videoEditor.VideoUploadActivity;
import com.dordavia.api.SdkEntry;
import com.dordavia.model.ShortVideoInfoImp;

import java.util.ArrayList;

public class DraftsActivity extends AppCompatActivity implements DraftsAdapter.OnDraftActionListener {
    RecyclerView draftsList;
    DraftsAdapter adapter;
    ArrayList<DraftItem> drafts = new ArrayList<>();
    ChatDatabase draftStore;
    RelativeLayout noDataLayout;
    public int requestCode = 271;

    /**
     * Set in onCreate to the most recently created instance of this screen.
     */
    public static DraftsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be set before the findViewById calls below, or they find no views.
            setContentView(R.layout.activity_drafts);
            instance = this;
            draftStore = new ChatDatabase(this);
            noDataLayout = findViewById(R.id.no_data_layout);
            draftsList = findViewById(R.id.rv_drafts);
            // The layout manager is attached before loadDrafts so that the adapter set there can
            // lay out its rows.
            draftsList.setLayoutManager(new LinearLayoutManager(this));
            loadDrafts();

            findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the video editor's own draft for this item. An id of -1 means there is none, and a
     * lookup that returns null also leaves nothing to delete. Errors are only logged, so the
     * caller goes on to remove the item from the list either way.
     */
    private void deleteDraftVideo(DraftItem item) {
        if (item.getSdkDraftId() != -1) {
            try {
                ShortVideoInfoImp infoImp = com.dordavia.utils.EditorDraftStore.getInstance().getDraft(item.getSdkDraftId());
                if (infoImp != null) {
                    SdkEntry.deleteDraft(this, infoImp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadDrafts() {
        try {
            draftStore.recreateDraftsTable();
            // The user id comes from shared preferences, and getString supplies its default when
            // the key is absent.
            String userId = AppConstants.sharedPrefs.getString(AppConstants.draftsKey, "");
            drafts = draftStore.getDrafts(userId);
            // The adapter is created only when at least one draft exists. With none, only the
            // empty-state layout shows and there are no rows to tap.
            if (drafts.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                draftsList.setVisibility(View.VISIBLE);
                adapter = new DraftsAdapter(this, drafts, this);
                draftsList.setAdapter(adapter);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                draftsList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position is the row index captured when the adapter bound that row, and it indexes drafts,
     * the same list instance the adapter displays.
     */
    private void showDeleteDialog(final int position) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_delete_video);

            TextView cancel, delete;

            cancel = dialog.findViewById(R.id.tv_cancel);
            delete = dialog.findViewById(R.id.tv_delete);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The dialog is dismissed first so it closes even if a later step throws
                        // into the catch below.
                        dialog.dismiss();
                        // Both deletions read drafts.get(position) before remove runs, because
                        // remove shifts every later entry down one place.
                        draftStore.deleteDraft(drafts.get(position).getDuration());
                        deleteDraftVideo(drafts.get(position));

                        drafts.remove(position);
                        // A full refresh rebinds every row, so each row's captured position
                        // matches its new index. For example, after index 1 of 3 is removed, the
                        // draft that was at index 2 rebinds as 1.
                        adapter.notifyDataSetChanged();

                        // Uses the same visibility switch as loadDrafts, so deleting the last
                        // draft brings up the empty-state layout.
                        if (drafts.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            draftsList.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            draftsList.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception f) {
                f.printStackTrace();
            }
        }
    }

    @Override
    public void onItemAction(View view, int position, DraftItem item) {
        try {
            // The delete icon passes itself as view, while a tap elsewhere on the row passes the
            // row view, so only the icon reaches the dialog.
            if (view.getId() == R.id.iv_delete) {
                showDeleteDialog(position);
            } else {
                AppHelper.logAnalyticsEvent("VideoUploadFromDraft", "", "", "", AppConstants.userId, "", "DraftActivity", "", "", "", "", "", "", "", false);
                Intent intent = new Intent(this, VideoUploadActivity.class);
                intent.putExtra("sources", "DraftsActivity");
                // DraftItem is Serializable, so the whole item travels in the intent under
                // draft_model, alongside sources naming this screen.
                intent.putExtra("draft_model", item);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
