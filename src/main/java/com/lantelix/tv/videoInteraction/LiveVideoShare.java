/*
 * Shows a bottom sheet for picking an app to share with, plus a share-link row. After the view is
 * created, loadShareTargets queries on a background thread every activity that accepts ACTION_SEND
 * with text/plain. It fills a three-column grid with matches from a fixed package priority list
 * and a collapsible four-column grid with all matches minus an exclusion list. Picking any entry
 * dismisses the sheet and passes the callback a Bundle whose "action" is "share" along with the
 * chosen ResolveInfo; the share-link row passes "share_link" and null. The callback also hears
 * every dismissal.
 */
package com.lantelix.tv.videoInteraction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.ChooserCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The click listener serves the share-link row and the more icon, both wired in onCreateView.
 */
public class LiveVideoShare extends BottomSheetDialogFragment implements View.OnClickListener {

    ImageView moreIcon;

    RecyclerView primaryRecycler, secondaryRecycler;

    ProgressBar progressBar;

    View rootView;

    Context context;

    VideoShareAdapter secondaryAdapter, primaryAdapter;

    String title, text, url, description;

    ChooserCallback callback;

    public LiveVideoShare(String title, String description, String text, String url, ChooserCallback callback) {
        this.title = title;
        this.text = text;
        this.url = url;
        this.description = description;
        this.callback = callback;
    }

    /**
     * Leaves every field null, so choices made in this sheet only dismiss it and report nothing.
     */
    public LiveVideoShare() {

    }

    /**
     * Must run after onCreateView, since it looks up views in rootView; layout managers are set
     * here on the main thread before the worker starts, and adapters are attached later from the
     * worker through runOnUiThread.
     */
    public void loadShareTargets() {

        primaryRecycler = rootView.findViewById(R.id.main_layout);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(context, 3);
        primaryRecycler.setLayoutManager(gridLayoutManager1);
        primaryRecycler.setHasFixedSize(false);

        secondaryRecycler = rootView.findViewById(R.id.recylerview);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(context, 4);
        secondaryRecycler.setLayoutManager(gridLayoutManager2);
        secondaryRecycler.setHasFixedSize(false);
        // A plain thread runs the package query and list building off the main thread; every view
        // update goes back through runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // requireActivity throws IllegalStateException if the fragment is detached by
                // then; the catch below only logs it, and the progress bar stays visible.
                try {
                    PackageManager packageManager = requireActivity().getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // Extras take no part in intent matching, so the query returns every activity
                    // that handles text/plain sends.
                    intent.putExtra(Intent.EXTRA_TEXT, "ExampleApp");
                    List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, 0);
                    List<ResolveInfo> newAppList=new ArrayList<>();
                    // Counts preferred activities added so far; each following block runs only
                    // while fewer than three have been found.
                    int var = 0;
                    // Each block scans the whole list for one package and adds every activity of
                    // that package that matched, so one package can add several entries.
                    for (int z = 0; z < appList.size(); z++) {
                        if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("com.whatsapp")) {
                            newAppList.add(appList.get(z));
                            var++;
                        }
                    }

                    // The count is checked between packages, not inside a scan, so the list can
                    // pass three: with 2 found and a next package offering 2 activities, 4 entries
                    // result. Block order sets both priority and display order.
                    if (var < 3) {
                        for (int z = 0; z < appList.size(); z++) {
                            if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("com.facebook.katana")) {
                                newAppList.add(appList.get(z));
                                var++;
                            }
                        }
                    }
                    if (var < 3) {
                        for (int z = 0; z < appList.size(); z++) {
                            if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("com.instagram.android")) {
                                newAppList.add(appList.get(z));
                                var++;
                            }
                        }
                    }
                    if (var < 3) {
                        for (int z = 0; z < appList.size(); z++) {
                            if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("com.snapchat.android")) {
                                newAppList.add(appList.get(z));
                                var++;
                            }
                        }
                    }
                    if (var < 3) {
                        for (int z = 0; z < appList.size(); z++) {
                            if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("com.twitter.android")) {
                                newAppList.add(appList.get(z));
                                var++;
                            }
                        }
                    }
                    if (var < 3) {
                        for (int z = 0; z < appList.size(); z++) {
                            if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("com.facebook.orca")) {
                                newAppList.add(appList.get(z));
                                var++;
                            }
                        }
                    }
                    if (var < 3) {
                        for (int z = 0; z < appList.size(); z++) {
                            if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("com.google.android.talk")) {
                                newAppList.add(appList.get(z));
                                var++;
                            }
                        }
                    }
                    if (var < 3) {
                        for (int z = 0; z < appList.size(); z++) {
                            if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("com.hike.chat.stickers")) {
                                newAppList.add(appList.get(z));
                                var++;
                            }
                        }
                    }
                    if (var < 3) {
                        for (int z = 0; z < appList.size(); z++) {
                            if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("org.telegram.messenger")) {
                                newAppList.add(appList.get(z));
                                var++;
                            }
                        }
                    }
                    if (var < 3) {
                        for (int z = 0; z < appList.size(); z++) {
                            if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("com.messaging.textrasms.manager")) {
                                newAppList.add(appList.get(z));
                                var++;
                            }
                        }
                    }

                    // This last block does not update var, since no later block reads it.
                    if (var < 3) {
                        for (int z = 0; z < appList.size(); z++) {
                            if (appList.get(z).activityInfo.packageName.equalsIgnoreCase("com.google.android.gm")) {
                                newAppList.add(appList.get(z));
                            }
                        }
                    }

                    // The two adapters differ in their list and the "n"/"y" flag; both listeners
                    // dismiss first and then report a "share" action with the chosen ResolveInfo.
                    primaryAdapter = new VideoShareAdapter(context, newAppList, "n", new VideoShareAdapter.ShareItemListener() {
                        @Override
                        public void onItemClick(int position, ResolveInfo shareTarget, View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "share");
                            dismiss();
                            if (callback != null) {
                                callback.onTargetChosen(bundle, shareTarget);
                            }
                        }
                    });
                    // The primary grid is attached as soon as it is built, so it can show while
                    // the full list is still being filtered.
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            primaryRecycler.setAdapter(primaryAdapter);
                        }
                    });

                    // Removes every matching entry; the index steps back after each removal.
                    // appList still contains the preferred apps, so they appear in both grids.
                    for (int i = 0; i < appList.size(); i++) {
                        // The clipboard entry is matched on the activity class name, the other
                        // entries on the package name, ignoring case.
                        if (appList.get(i).activityInfo.name.contains("SendTextToClipboardActivity")) {
                            appList.remove(i);
                            i--;
                        } else if (appList.get(i).activityInfo.packageName.equalsIgnoreCase("io.chingari.app")) {
                            appList.remove(i);
                            i--;
                        } else if (appList.get(i).activityInfo.packageName.equalsIgnoreCase("app.trell")) {
                            appList.remove(i);
                            i--;


                        } else if (appList.get(i).activityInfo.packageName.equalsIgnoreCase("com.funnypuri.client")) {
                            appList.remove(i);
                            i--;

                        } else if (appList.get(i).activityInfo.packageName.equalsIgnoreCase("com.eterno.shortvideos")) {
                            appList.remove(i);
                            i--;

                        } else if (appList.get(i).activityInfo.packageName.equalsIgnoreCase("in.mohalla.video")) {
                            appList.remove(i);
                            i--;

                        } else if (appList.get(i).activityInfo.packageName.equalsIgnoreCase("com.thesilverlabs.rumbl")) {
                            appList.remove(i);
                            i--;

                        } else if (appList.get(i).activityInfo.packageName.equalsIgnoreCase("com.next.innovation.takatak")) {
                            appList.remove(i);
                            i--;

                        } else if (appList.get(i).activityInfo.packageName.equalsIgnoreCase("com.kwai.bulldog")) {
                            appList.remove(i);
                            i--;

                        }
                    }
                    // Each removal above shortened appList, which is the list this adapter
                    // receives.
                    secondaryAdapter = new VideoShareAdapter(context, appList, "y", new VideoShareAdapter.ShareItemListener() {
                        @Override
                        public void onItemClick(int position, ResolveInfo shareTarget, View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "share");
                            dismiss();
                            if (callback != null) {
                                callback.onTargetChosen(bundle, shareTarget);
                            }
                        }
                    });
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The progress bar is hidden only on this path, once both grids have
                            // their adapters.
                            primaryRecycler.setAdapter(primaryAdapter);
                            secondaryRecycler.setAdapter(secondaryAdapter);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_link_layout:
                Bundle bundle = new Bundle();
                // No ResolveInfo goes with this action, so the callback receives null.
                bundle.putString("action", "share_link");
                dismiss();
                if (callback != null) {
                    callback.onTargetChosen(bundle, null);
                }
                break;
            case R.id.iv_more:
                // Rotation mirrors the state: 90 degrees while the secondary grid is hidden, 270
                // while it is shown.
                if (secondaryRecycler.getVisibility() == View.VISIBLE) {
                    moreIcon.setRotation(90);
                    secondaryRecycler.setVisibility(View.GONE);
                } else {
                    moreIcon.setRotation(270);
                    secondaryRecycler.setVisibility(View.VISIBLE);
                }
                break;

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottom_sheet_share_live, container, false);
        // Stored for the worker thread, which builds both adapters with it.
        context = getContext();
        moreIcon = rootView.findViewById(R.id.iv_more);
        moreIcon.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.progress_bar);
        rootView.findViewById(R.id.share_link_layout).setOnClickListener(this);
        // A Handler created here uses the main looper, and the 10 ms delay runs loading in a later
        // message, after onCreateView has returned the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadShareTargets();

            }
        }, 10);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including those caused by choosing a target or the share-link
        // row.
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
