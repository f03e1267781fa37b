/*
 * Shows a bottom sheet of actions for one video and reports the user's choice to a
 * ChooserCallback. The choice is a Bundle whose "action" key holds share, save, duet, celeb or
 * share_link, plus a ResolveInfo for share targets. onCreateView wires the fixed action rows to
 * onClick and schedules loadShareTargets, which queries text-sharing activities on a background
 * thread and fills two grids through VideoShareAdapter. Duet and celeb pass the same gates in
 * order: runtime permissions on API 23 and up, then the stored login flag, then
 * AppHelper.requestStoragePermission. A permission request resumes in onRequestPermissionsResult
 * and a login in onActivityResult. Copying the link keeps the sheet open; every other action that
 * completes dismisses it before the listener hears of it.
 */
package com.lantelix.tv.videoInteraction;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantelix.tv.R;
import com.lantelix.tv.user.LoginActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.ChooserCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoInteractionsFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * The inflated root and the context it was created with, both set in onCreateView;
     * loadShareTargets reads both, so it can only run after that.
     */
    View rootView;
    Context context;

    /**
     * Adapters for the preferred grid and the full grid, built on the loader thread and attached
     * on the UI thread.
     */
    VideoShareAdapter primaryAdapter;
    VideoShareAdapter secondaryAdapter;
    /**
     * Three-column grid of preferred apps; moreRecyclerView below is the four-column grid of all
     * matching apps, shown and hidden by iv_more.
     */
    RecyclerView mainRecyclerView;

    ImageView moreIcon;
    private boolean settingsOpened;
    /**
     * Created by showPermissionDialog, which each flow calls before requestPermissions; the result
     * handlers dismiss it once nothing is missing.
     */
    private AlertDialog permissionDialog;

    RecyclerView moreRecyclerView;
    /**
     * Hidden only after both grids have their adapters, so it stays visible if loading throws.
     */
    ProgressBar progressBar;

    /**
     * Read only to build the log tag of the copy action.
     */
    String videoId;
    String shareUrl;
    String shareText;
    String creatorName;
    /**
     * Receives every chosen action and every dismissal; each call site checks it for null first.
     */
    ChooserCallback listener;

    /**
     * This constructor leaves videoId, shareUrl, shareText and listener null, as when the system
     * recreates the sheet. Every action path then only dismisses it.
     */
    public VideoInteractionsFragment() {

    }

    /**
     * Keeps the arguments as given, without null checks; shareUrl and shareText are read only by
     * the copy action.
     */
    public VideoInteractionsFragment(String videoId, String userName, String shareUrl, String shareText, ChooserCallback listener) {
        this.videoId = videoId;
        this.shareUrl = shareUrl;
        this.shareText = shareText;
        this.creatorName = userName;
        this.listener = listener;
    }

    /**
     * With every permission held and the login flag set, dismisses and reports action "duet" once
     * AppHelper.requestStoragePermission returns true. Without login it opens LoginActivity under
     * request code 300. With a permission missing it shows the settings dialog and requests only
     * the missing ones under 1100. Any exception is printed and the sheet stays open.
     */
    private void startDuetFlow() {
        try {
            // Runtime permissions exist only from API 23; older devices go straight to the login
            // check in the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Camera, read storage, write storage and audio must all be granted to take the
                // direct path.
                if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Login state is the boolean under AppConstants.loggedInKey in the shared
                        // preferences, false when absent.
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                            // When this returns false nothing more happens here and the sheet
                            // stays open.
                            if (AppHelper.requestStoragePermission(getActivity())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "duet");
                                // The sheet is dismissed before the listener is called; the bundle
                                // names no app, so the second argument is null.
                                dismiss();
                                if (listener != null) {
                                    listener.onTargetChosen(bundle, null);
                                }
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("sources", "duet_" + "HomeActivity");
                            // Request code 300 brings the login result back to onActivityResult,
                            // which resumes the duet action.
                            startActivityForResult(intent, 300);
                            // Runs right after starting LoginActivity, so the bottom-in, top-out
                            // animation applies to that transition.
                            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ArrayList<String> permissionsNeeded = new ArrayList<>();
                    // The settings dialog is shown first and the system permission request then
                    // appears over it; the dialog stays until a button closes it or every
                    // permission comes back granted.
                    showPermissionDialog();
                    // Each permission is checked again so the request holds only those still
                    // denied. For example, camera granted but the rest denied gives perms
                    // [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO].
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.CAMERA);
                    }
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
                    }

                    // Copies the list into an array of the same size, keeping the order of the
                    // checks.
                    String[] perms = new String[permissionsNeeded.size()];
                    int i = 0;
                    for (String str : permissionsNeeded) {
                        perms[i] = str;
                        i++;
                    }
                    // Fragment.requestPermissions routes the answer to this fragment's
                    // onRequestPermissionsResult under 1100.
                    requestPermissions(perms, 1100);
                }
            } else {
                // Below API 23 the same login and storage gates run without any runtime permission
                // check.
                if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                    if (AppHelper.requestStoragePermission(getActivity())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "duet");
                        dismiss();
                        if (listener != null) {
                            listener.onTargetChosen(bundle, null);
                        }
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("sources", "duet_" + "HomeActivity");
                    startActivityForResult(intent, 300);
                    getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors startDuetFlow for the celeb action, with request code 400 for login and 1200 for
     * permissions, so each result handler knows which action to resume.
     */
    private void startCelebFlow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                            if (AppHelper.requestStoragePermission(getActivity())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "celeb");
                                dismiss();
                                if (listener != null) {
                                    listener.onTargetChosen(bundle, null);
                                }
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("sources", "celeb" + "ration_HomeActivity");
                            startActivityForResult(intent, 400);
                            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ArrayList<String> permissionsNeeded = new ArrayList<>();
                    showPermissionDialog();
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.CAMERA);
                    }
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
                    }

                    String[] perms = new String[permissionsNeeded.size()];
                    int i = 0;
                    for (String str : permissionsNeeded) {
                        perms[i] = str;
                        i++;


                    }
                    // 1200 routes the answer to the celeb branch of onRequestPermissionsResult.
                    requestPermissions(perms, 1200);
                }
            }
            else {
                if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                    if (AppHelper.requestStoragePermission(getActivity())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "celeb");
                        dismiss();
                        if (listener != null) {
                            listener.onTargetChosen(bundle, null);
                        }
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("sources", "celeb" + "ration_HomeActivity");
                    startActivityForResult(intent, 400);
                    getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes after LoginActivity: 300 continues duet and 400 continues celeb, once the login
     * reports RESULT_OK and the storage permission check passes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled login, leaves the sheet open and calls
        // nothing.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // Storage is checked again after login; when it returns false the sheet stays open
            // without reporting.
            if (AppHelper.requestStoragePermission(getActivity())) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "duet");
                dismiss();
                if (listener != null) {
                    listener.onTargetChosen(bundle, null);
                }
            }
        }else if(requestCode == 400 && resultCode == Activity.RESULT_OK){
            if (AppHelper.requestStoragePermission(getActivity())) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "celeb");
                dismiss();
                if (listener != null) {
                    listener.onTargetChosen(bundle, null);
                }
            }

        }
    }

    /**
     * Sets up both grids on the calling thread, then resolves share targets on a new thread. The
     * preferred list is built first, and the full list is then filtered in place.
     */
    public void loadShareTargets() {
        mainRecyclerView = (RecyclerView) rootView.findViewById(R.id.main_layout);
        // Three columns for the preferred apps; the full list below uses four.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        mainRecyclerView.setLayoutManager(layoutManager);
        mainRecyclerView.setHasFixedSize(false);
        moreRecyclerView = (RecyclerView) rootView.findViewById(R.id.recylerview);
        GridLayoutManager layoutManager1 = new GridLayoutManager(context, 4);
        moreRecyclerView.setLayoutManager(layoutManager1);
        moreRecyclerView.setHasFixedSize(false);
        // The package query and the list filtering stay off the UI thread; each view change is
        // posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getActivity() is read from this thread; if the fragment has been detached,
                    // the resulting exception is caught below and the progress bar stays visible.
                    PackageManager pm = getActivity().getPackageManager();
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, "Lantelix");
                    // Matching uses the action and MIME type; the text extra does not change which
                    // activities are returned.
                    List<ResolveInfo> apps = pm.queryIntentActivities(send, 0);
                    List<ResolveInfo> apps1 = new ArrayList<>();
                    // Preferred apps are collected in priority order until three have been found
                    int vipAppsInDevice = 0;
                    // Every share activity of a package is added, so a package with two share
                    // entries adds two and raises the count by two.
                    for (int i = 0; i < apps.size(); i++) {
                        if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.whatsapp")) {
                            apps1.add(apps.get(i));
                            vipAppsInDevice++;
                        }
                    }

                    // The limit is checked only between packages, so the count can pass three. For
                    // example, two entries from the first package and two from the second give
                    // four.
                    if (vipAppsInDevice < 3) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.facebook.katana")) {
                                apps1.add(apps.get(i));
                                vipAppsInDevice++;
                            }
                        }
                    }
                    if (vipAppsInDevice < 3) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.instagram.android")) {
                                apps1.add(apps.get(i));
                                vipAppsInDevice++;
                            }
                        }
                    }
                    if (vipAppsInDevice < 3) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.snapchat.android")) {
                                apps1.add(apps.get(i));
                                vipAppsInDevice++;
                            }
                        }
                    }
                    if (vipAppsInDevice < 3) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.twitter.android")) {
                                apps1.add(apps.get(i));
                                vipAppsInDevice++;
                            }
                        }
                    }
                    if (vipAppsInDevice < 3) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.facebook.orca")) {
                                apps1.add(apps.get(i));
                                vipAppsInDevice++;
                            }
                        }
                    }
                    if (vipAppsInDevice < 3) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.google.android.talk")) {
                                apps1.add(apps.get(i));
                                vipAppsInDevice++;
                            }
                        }
                    }
                    if (vipAppsInDevice < 3) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.hike.chat.stickers")) {
                                apps1.add(apps.get(i));
                                vipAppsInDevice++;
                            }
                        }
                    }
                    if (vipAppsInDevice < 3) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("org.telegram.messenger")) {
                                apps1.add(apps.get(i));
                                vipAppsInDevice++;
                            }
                        }
                    }
                    if (vipAppsInDevice < 3) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.messaging.textrasms.manager")) {
                                apps1.add(apps.get(i));
                                vipAppsInDevice++;
                            }
                        }
                    }
                    // The last package is added whenever the count is still below three, and its
                    // matches are not counted.
                    if (vipAppsInDevice < 3) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.google.android.gm")) {
                                apps1.add(apps.get(i));
                            }
                        }
                    }
                    // Tapping a preferred app dismisses the sheet and reports action "share" with
                    // that app's ResolveInfo; the "n" tag is handed to the adapter.
                    primaryAdapter = new VideoShareAdapter(context, apps1, "n", new VideoShareAdapter.ShareItemListener() {
                        @Override
                        public void onItemClick(int position, ResolveInfo resolveInfo, View share) {
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "share");
                            dismiss();
                            if (listener != null) {
                                listener.onTargetChosen(bundle, resolveInfo);
                            }
                        }
                    });
                    // The preferred grid is shown before the full list is filtered, so it can
                    // appear first.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainRecyclerView.setAdapter(primaryAdapter);
                        }
                    });

                    // Drops every clipboard target and listed short-video app from the full list;
                    // the index steps back after each removal.
                    for (int i = 0; i < apps.size(); i++) {
                        // Clipboard targets are matched by activity class name, the others by
                        // package name ignoring case. Example: for [A, B, C] with B listed,
                        // removing at i = 1 and stepping back to 0 lets the loop's increment land
                        // on C, now at index 1.
                        if (apps.get(i).activityInfo.name.contains("SendTextToClipboardActivity")) {
                            apps.remove(i);
                            i--;
                        } else if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("io.chingari.app")) {
                            apps.remove(i);
                            i--;
                        } else if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("app.trell")) {
                            apps.remove(i);
                            i--;
                        } else if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.funnypuri.client")) {
                            apps.remove(i);
                            i--;
                        } else if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.eterno.shortvideos")) {
                            apps.remove(i);
                            i--;
                        } else if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("in.mohalla.video")) {
                            apps.remove(i);
                            i--;
                        } else if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.thesilverlabs.rumbl")) {
                            apps.remove(i);
                            i--;
                        } else if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.next.innovation.takatak")) {
                            apps.remove(i);
                            i--;
                        } else if (apps.get(i).activityInfo.packageName.equalsIgnoreCase("com.kwai.bulldog")) {
                            apps.remove(i);
                            i--;
                        }
                    }
                    // apps1 is a separate list, so the removals above leave the preferred grid
                    // untouched; this full grid still includes the preferred apps and reports taps
                    // the same way.
                    secondaryAdapter = new VideoShareAdapter(context, apps, "y", new VideoShareAdapter.ShareItemListener() {
                        @Override
                        public void onItemClick(int position, ResolveInfo resolveInfo, View share) {
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "share");
                            dismiss();
                            if (listener != null) {
                                listener.onTargetChosen(bundle, resolveInfo);
                            }
                        }
                    });
                    // Both adapters are attached and the progress bar hidden in one UI step, once
                    // every list is ready.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainRecyclerView.setAdapter(primaryAdapter);
                            moreRecyclerView.setAdapter(secondaryAdapter);
                            progressBar.setVisibility(View.GONE);
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Dispatches taps on the action rows and the expand icon wired in onCreateView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                // Expanded shows the icon at 270 degrees and collapsed at 90; the first state
                // comes from the layout.
                if (moreRecyclerView.getVisibility() == View.VISIBLE) {
                    moreIcon.setRotation(90);
                    moreRecyclerView.setVisibility(View.GONE);

                } else {
                    moreIcon.setRotation(270);
                    moreRecyclerView.setVisibility(View.VISIBLE);

                }

                break;
            case R.id.save_video_layout:
                // Save is reported only when AppHelper.requestStoragePermission returns true;
                // otherwise the sheet stays open.
                if (AppHelper.requestStoragePermission(getActivity())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "save");
                    dismiss();
                    if (listener != null) {
                        listener.onTargetChosen(bundle, null);
                    }
                }

                break;
            case R.id.copy_layout:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the link, a newline, then the share text; string
                // concatenation turns a null field into the text null.
                ClipData clipData = ClipData.newPlainText("Copied Text", shareUrl+"\n"+shareText);
                clipboard.setPrimaryClip(clipData);
                // The video id goes in the log tag and the message is empty.
                Log.d("Video Id to be shared:" + videoId, "");
                // Copying neither dismisses the sheet nor calls the listener.
                Toast.makeText(context, "Link Copy in clipboard", Toast.LENGTH_SHORT).show();
                break;

            case R.id.duet_layout:
                startDuetFlow();
                break;

            case R.id.cele_layout:
                startCelebFlow();
                break;

            // Share link needs no permission or login check and names no app.
            case R.id.share_link_layout:
                Bundle bundle = new Bundle();
                bundle.putString("action", "share_link");
                dismiss();
                if (listener != null) {
                    listener.onTargetChosen(bundle, null);
                }
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the dialog fragment places the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_video_interactions, container, false);
        context = getContext();
        moreIcon = (ImageView) rootView.findViewById(R.id.iv_more);
        moreIcon.setOnClickListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        LinearLayout svLayout = rootView.findViewById(R.id.save_video_layout);

        svLayout.setOnClickListener(this);

        rootView.findViewById(R.id.copy_layout).setOnClickListener(this);

        rootView.findViewById(R.id.duet_layout).setOnClickListener(this);

        rootView.findViewById(R.id.share_link_layout).setOnClickListener(this);

        rootView.findViewById(R.id.cele_layout).setOnClickListener(this);

        // The save row is made visible whatever its layout default.
        svLayout.setVisibility(View.VISIBLE);

        // The Handler posts to the main thread's looper, and the 10 ms delay lets onCreateView
        // return before the grids are set up and loading starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadShareTargets();
            }
        }, 10);

        return rootView;
    }

    /**
     * Forwards every dismissal to the listener, whether it follows a chosen action or the user
     * closing the sheet.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Handles the duet (1100) and celeb (1200) requests the same way. When everything is granted,
     * the flow continues to the login and storage gates. When a refusal can still be asked about,
     * the flow restarts. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1100) {
            try {
                boolean allpermissionGranted = true;
                boolean askAgain = false;
                // Only the first denied entry sets askAgain. An empty grantResults leaves
                // allpermissionGranted true, so the flow goes on as if every permission were
                // granted.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allpermissionGranted = false;
                            askAgain = shouldShowRequestPermissionRationale(permissions[i]);
                            break;
                        }
                    }
                }
                if (allpermissionGranted) {
                    // Closes the dialog opened by the showPermissionDialog call that came before
                    // the request, now that nothing is missing.
                    permissionDialog.dismiss();
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                        if (AppHelper.requestStoragePermission(getActivity())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "duet");
                            dismiss();
                            if (listener != null) {
                                listener.onTargetChosen(bundle, null);
                            }
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("sources", "Duet" + "_HomeActivity");
                        startActivityForResult(intent, 300);
                        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    }
                } else if (askAgain) {
                    // While the system can still ask for the refused permission, the whole flow
                    // restarts: the settings dialog shows again and whatever is still missing is
                    // requested again. One refused for good leaves the settings dialog open.
                    startDuetFlow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (requestCode == 1200) {
            try {
                boolean allpermissionGranted = true;
                boolean askAgain = false;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allpermissionGranted = false;
                            askAgain = shouldShowRequestPermissionRationale(permissions[i]);
                            break;
                        }
                    }
                }
                if (allpermissionGranted) {
                    permissionDialog.dismiss();
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                        if (AppHelper.requestStoragePermission(getActivity())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "celeb");
                            dismiss();
                            if (listener != null) {
                                listener.onTargetChosen(bundle, null);
                            }
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("sources", "celeb" + "ration_HomeActivity");
                        startActivityForResult(intent, 400);
                        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    }
                } else if (askAgain) {
                    startCelebFlow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new dialog on each call and keeps only the latest in permissionDialog. Open
     * Settings closes it and opens this app's system details page; Cancel only closes it, and
     * neither button asks for permissions again.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        builder.setMessage("You need to allow permissions to record video");
        builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    dialogInterface.dismiss();
                    settingsOpened = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package: URI built from this app's package name selects whose settings
                    // page opens.
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    dialogInterface.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        permissionDialog = builder.create();
        permissionDialog.show();
    }
}
