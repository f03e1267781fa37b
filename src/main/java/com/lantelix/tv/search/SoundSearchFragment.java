/*
 * Loads sounds into a vertical list and shows a no-data panel when nothing comes back; the list is
 * either a general sound feed or the results for searchText. onCreateView shows a blocking dialog
 * and schedules view setup 500 ms later. That setup calls searchSounds when searchText is
 * non-empty and loadSounds otherwise, and pull-to-refresh repeats the same choice. Each request's
 * callback closes the dialog, stops the refresh spinner and passes the body to parseSectionResults
 * or parseTrackResults, which rebuild sections and install a new adapter. onDestroyView removes
 * the pending setup and cancels the dialog.
 */
package com.lantelix.tv.search;

import com.lantelix.tv.audioGallery.SoundItem;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundSearchFragment extends Fragment {
    /**
     * Replaced by refreshAdapter after each parse instead of being notified of changes.
     */
    SoundSearchAdapter adapter;
    Context context;
    /**
     * Non-cancelable spinner created in onCreateView, shown before each request and cancelled in
     * both request callbacks and in onDestroyView.
     */
    IOSDialog loadingDialog;
    ConstraintLayout noDataLayout;
    RecyclerView recyclerView;
    /**
     * Picks the request: an empty value fetches the general feed through loadSounds, and any other
     * value sends a search through searchSounds. It is also passed to every new adapter.
     */
    private String searchText = "";
    /**
     * Shared between the parse methods and refreshAdapter; each parse assigns a new list, so an
     * adapter built earlier keeps holding the old one.
     */
    List<SearchSectionPOJO> sections;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Kept as fields so onDestroyView can remove the delayed setup if the view is torn down inside
     * the 500 ms window.
     */
    private Handler setupHandler;
    private Runnable setupRunnable;

    /**
     * Defers all view lookups and the first request; the view passed in is the one inflated in
     * onCreateView.
     */
    private void setupViews(final View view) {
        setupHandler = new Handler();
        setupRunnable = new Runnable() {
            @Override
            public void run() {
                noDataLayout = (ConstraintLayout) view.findViewById(R.id.no_data_layout);
                swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.sound_search_swiperefresh);
                try {
                    // equalsIgnoreCase("") is true only for the empty string, so any text, even a
                    // single space, takes the search path.
                    if (!searchText.equalsIgnoreCase("")) {
                        searchSounds();
                    } else {
                        loadSounds();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                swipeRefresh.setColorSchemeResources(R.color.black);
                swipeRefresh.setEnabled(true);
                // Refresh re-runs the same branch as the initial load, and the request callbacks
                // turn the spinner off with setRefreshing(false).
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {
                        try {
                            // Assigns a new list object instead of clearing the old one, so an
                            // adapter still showing the previous list is not emptied before new
                            // data arrives.
                            sections = new ArrayList();
                            sections.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (!searchText.equalsIgnoreCase("")) {
                                searchSounds();
                            } else {
                                loadSounds();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        // Records a pull-to-refresh analytics event tagged with this fragment's
                        // name.
                        AppHelper.logAnalyticsEvent("PullToRefresh", "", "", "", AppConstants.ANALYTICS_CATEGORY, "", "SoundSearchFragment", "", "", "", "", "", "", "", false);
                    }
                });
                recyclerView = (RecyclerView) view.findViewById(R.id.sound_search_rcv);
                // The literal 1 is the vertical orientation constant, and false means the layout
                // is not reversed.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(true);
            }
        };
        // new Handler() binds to the looper of the thread that created it, the main thread inside
        // onCreateView, so the runnable may touch views.
        setupHandler.postDelayed(setupRunnable, 500);
    }

    /**
     * Fetches the unfiltered feed with an empty request body. Both the URL variant and the auth
     * flag passed to getRequest come from the stored IS_LOGGED_IN flag, which defaults to false.
     */
    private void loadSounds() {
        try {
            // runOnUiThread runs at once when already on the main thread, which is the case when
            // called from the setup runnable or the refresh listener. If the fragment is detached,
            // getActivity() returns null and the outer catch only logs.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    } catch (Exception e) {
                        Log.e("resp===>", "erro=>" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e2) {
            Log.e("resp===>", "erro=>" + e2.getMessage());
            e2.printStackTrace();
        }
        JSONObject req = new JSONObject();
        try {
            // Fills the shared preferences holder on first use; the request line below reads it
            // without a null check.
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(getActivity());
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        ApiRequester.getRequest(context, AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN, false) ? AppConstants.SOUNDS_URL_LOGGED_IN : AppConstants.SOUNDS_URL, req, AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN, false), new ApiCallback() {
            public void failure(String error) {
                try {
                    // Failure hides the list, shows the no-data panel and toasts the error text;
                    // any exception thrown here is swallowed by the catch.
                    swipeRefresh.setRefreshing(false);
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The dialog is cancelled before parsing, so a parse exception cannot leave it on
            // screen. setRefreshing(false) runs only when parseTrackResults returns normally.
            public void success(String response) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    parseTrackResults(response);
                    swipeRefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the search text with an empty lastKey, so each call asks for the first page of
     * results. The reply is read in the sectioned format by parseSectionResults.
     */
    private void searchSounds() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    } catch (Exception e) {
                        Log.e("resp===>", "erro=>" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e2) {
            Log.e("resp===>", "erro=>" + e2.getMessage());
            e2.printStackTrace();
        }
        JSONObject searchdata = new JSONObject();
        try {
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(getActivity());
            }
            searchdata.put("searchText", searchText);
            searchdata.put("lastKey", "");
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        Log.d("resp", searchdata.toString());
        // postWithAuth gets a single URL and no login flag, unlike the request in loadSounds.
        ApiRequester.postWithAuth(context, AppConstants.SEARCH_SOUNDS_URL, searchdata, new ApiCallback() {
            public void failure(String error) {
                try {
                    swipeRefresh.setRefreshing(false);
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same order as in loadSounds: the dialog is closed first, then the reply is parsed,
            // then the spinner is stopped.
            public void success(String response) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    parseSectionResults(response);
                    swipeRefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the feed format: a top-level "expandedList" whose entries each hold a "section_sounds"
     * array. Each entry becomes one section of type "track".
     */
    public void parseTrackResults(String resposeStr) {
        Log.e("resp_serach_track ==>", resposeStr);
        try {
            // The field is replaced before parsing, so if parsing fails it holds a partial or
            // empty list while the screen keeps its old adapter until the next refreshAdapter.
            sections = new ArrayList<>();
            sections.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray expandedList = new JSONObject(resposeStr).optJSONArray("expandedList");
            // Sections are added in reverse order of the response
            for (int i = expandedList.length() - 1; i >= 0; i--) {
                JSONObject layoutItemJson = expandedList.getJSONObject(i);
                JSONArray sectionItems = layoutItemJson.optJSONArray("section_sounds");
                SearchSectionPOJO section = new SearchSectionPOJO();
                // Without "lastKey", the section id keeps whatever value SearchSectionPOJO gives
                // it.
                if (layoutItemJson.has("lastKey")) {
                    section.id = layoutItemJson.optString("lastKey");
                }
                for (int j = 0; j < sectionItems.length(); j++) {
                    SoundItem sound_item = new SoundItem();
                    JSONObject layout = sectionItems.optJSONObject(j);
                    sound_item.id = layout.optString("id");
                    sound_item.url = layout.optString("url");
                    sound_item.name = layout.optString("name");
                    sound_item.description = layout.optString("description");
                    sound_item.section = layout.optString("section");
                    // optBoolean and optInt fall back to false and 0 when a key is missing or
                    // cannot be converted; optString falls back to an empty string.
                    sound_item.bookmarked = layout.optBoolean("bookmarked");
                    sound_item.userId = layout.optString("userId");
                    sound_item.thumbUrl = layout.optString("thumbUrl");
                    sound_item.createdAt = layout.optString("createdAt");
                    sound_item.duration = layout.optString("duration");
                    sound_item.language = layout.optInt("language");
                    section.items.add(sound_item);
                }
                section.name = layoutItemJson.optString("thumb");
                section.title = layoutItemJson.optString("section_name");
                section.type = "track";
                // getInt throws JSONException when "section_id" is missing or not numeric. The
                // catch below then skips the visibility update and refreshAdapter for the whole
                // response.
                section.position = layoutItemJson.getInt("section_id");
                sections.add(section);
            }
            // Emptiness is judged by the number of sections, so a response with one section
            // holding zero sounds still shows the list.
            if (expandedList.length() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            refreshAdapter();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reads the search format: a top-level "sections" array whose entries carry title, subTitle
     * and type. Only entries whose type is not "playlist" contribute sounds, taken from their
     * "sounds" array, with "lastKey" as the section id.
     */
    public void parseSectionResults(String resposeStr) {
        Log.e("resp_serach_track ==>", resposeStr);
        try {
            sections = new ArrayList<>();
            sections.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getJSONArray, unlike the optJSONArray in parseTrackResults, throws when "sections"
            // is missing. The catch then leaves the screen unchanged.
            JSONArray sectionarray = new JSONObject(resposeStr).getJSONArray("sections");
            for (int i = 0; i < sectionarray.length(); i++) {
                SearchSectionPOJO section = new SearchSectionPOJO();
                JSONObject layoutItemJson = sectionarray.getJSONObject(i);
                section.title = layoutItemJson.optString("title");
                section.subtitle = layoutItemJson.optString("subTitle");
                section.type = layoutItemJson.optString("type");
                // getString throws when "type" is missing, where optString above gives an empty
                // string. A "playlist" section is still added, with no items and no id.
                if (!layoutItemJson.getString("type").equalsIgnoreCase("playlist")) {
                    JSONArray sectionItems = layoutItemJson.optJSONArray("sounds");
                    Log.e("resp==>", sectionItems.toString());
                    section.id = layoutItemJson.optString("lastKey");
                    for (int j = 0; j < sectionItems.length(); j++) {
                        JSONObject layout = sectionItems.getJSONObject(j);
                        SoundItem sound_item = new SoundItem();
                        sound_item.id = layout.optString("id");
                        sound_item.url = layout.optString("url");
                        sound_item.name = layout.optString("name");
                        sound_item.description = layout.optString("description");
                        sound_item.thumbUrl = layout.optString("thumbUrl");
                        sound_item.videoCount = layout.optString("videoCount");
                        sound_item.userId = layout.optString("userId");
                        sound_item.bookmarked = layout.optBoolean("bookmarked");
                        sound_item.createdAt = layout.optString("createdAt");
                        sound_item.language = layout.optInt("language");
                        section.items.add(sound_item);
                    }
                }
                sections.add(section);
            }
            // The no-data layout is shown only when no section has sounds. With zero sections,
            // visibility is left as it was.
            if (sectionarray.length() > 0) {
                // Example: sections holding 0 and 3 sounds set hasSounds and show the list;
                // sections holding 0 and 0 sounds show the no-data panel.
                boolean hasSounds = false;
                for (SearchSectionPOJO s : sections) {
                    if (s.items.size() > 0) {
                        hasSounds = true;
                    }
                }
                if (!hasSounds) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
            // Runs even when visibility was left unchanged, so an empty "sections" array still
            // installs an adapter over an empty list.
            refreshAdapter();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter over the current sections and search text on each call; recyclerView
     * must already have been looked up by the delayed setup.
     */
    public void refreshAdapter() {
        adapter = new SoundSearchAdapter(context, sections, searchText);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View shareView = inflater.inflate(R.layout.fragment_sound_search, container, false);
        context = getContext();
        loadingDialog = new IOSDialog.Builder(context).setCancelable(false).setSpinnerClockwise(false).setMessageContentGravity(GravityCompat.END).build();
        // Shown immediately so progress is visible during the 500 ms setup delay and the first
        // request.
        loadingDialog.show();
        setupViews(shareView);
        return shareView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the runnable stops it from looking up views and sending a request after the
        // view is gone.
        if (setupHandler != null && setupRunnable != null) {
            setupHandler.removeCallbacks(setupRunnable);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }
}
