/*
 * Screen where the user picks content languages. onCreate builds the list and adapter, then
 * fetches the languages from the server; on success it parses each entry with Gson and puts a
 * hand-made "all languages" entry with id -1 at index 0. Switch touches come back through
 * onLanguageChecked, which keeps entry 0 in line with the rest and reveals the save button. Save
 * checks that at least one real language is on, posts either an all-selected flag or the chosen
 * ids, and closes the screen after a successful reply. Every selection check starts at index 1, so
 * entry 0 is never counted.
 */
package com.lantelix.tv.language;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageSetting extends AppCompatActivity implements LanguagePreferenceAdapter.LanguageCheckListener {

    private ArrayList<Language> languages = new ArrayList<>();
    private RecyclerView languageList;
    private LanguagePreferenceAdapter adapter;
    private TextView saveButton;
    private ImageView backButton;
    /**
     * Set on the first toggle and never reset to false.
     */
    private boolean hasChanges = false;

    private void loadLanguages() {
        try {
            // Cleared before the request so a reload doesn't append duplicates; the adapter keeps
            // showing its own copy until updateItems.
            languages.clear();
            AppHelper.showLoadingDialog(LanguageSetting.this, false, false);
            ApiRequester.getRequest(LanguageSetting.this, AppConstants.languagePreferenceListUrl,
                    null, true, new ApiCallback() {
                        @Override
                        public void failure(String error) {
                            AppHelper.dismissLoadingDialog();
                            Toast.makeText(LanguageSetting.this, error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void success(String responseStr) {
                            AppHelper.dismissLoadingDialog();
                            try {
                                JSONObject responseJson = new JSONObject(responseStr);
                                JSONArray jsonArray = responseJson.optJSONArray("languagePreferenceList");
                                // A missing or empty array leaves the list empty and the adapter
                                // untouched.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        languages.add(new Gson().fromJson(obj.toString(), Language.class));
                                    }
                                    // The "all languages" entry sits at index 0 and is selected when every other entry is
                                    languages.add(0, new Language(-1l,
                                            getString(R.string.all_language),
                                            false, "", ""));
                                    // Computed after the insert because isAllSelected skips index
                                    // 0; this branch always has at least one real entry.
                                    languages.get(0).setSelected(isAllSelected());
                                    if (adapter != null)
                                        adapter.updateItems(languages);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    private void saveLanguages() {
        try {
            AppHelper.showLoadingDialog(LanguageSetting.this, false, false);
            JSONObject params = buildSaveRequest();
            ApiRequester.postWithAuth(LanguageSetting.this, AppConstants.saveLanguagePreferenceUrl, params, new ApiCallback() {
                @Override
                public void failure(String error) {
                    AppHelper.dismissLoadingDialog();
                    Toast.makeText(LanguageSetting.this, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String responseStr) {
                    AppHelper.dismissLoadingDialog();
                    try {
                        // On success the server's message is shown and the screen closes; a parse
                        // failure leaves the screen open with the dialog already dismissed.
                        JSONObject responseObj = new JSONObject(responseStr);
                        String message = responseObj.optString("message");
                        Toast.makeText(LanguageSetting.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            });

        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Example: entries [All, A id 3 on, B id 5 off] give {"language_ids":[3]}. With every real
     * entry on, only {"all_lang_selected":true} is sent, with no ids. A JSONException is printed
     * and the partly built object is still returned.
     */
    private JSONObject buildSaveRequest() {
        JSONArray langIds = new JSONArray();
        JSONObject params = new JSONObject();
        try {
            if (isAllSelected()) {
                params.put("all_lang_selected", true);
            } else {
                Language language;
                for (int i = 1; i < languages.size(); i++) {
                    language = languages.get(i);
                    // The name check also leaves out any real entry that shares the all-languages
                    // name.
                    if (language.isSelected() && !language.getEnglishName().equals(getString(R.string.all_language)))
                        langIds.put(language.getLanguageId());
                }
                params.put("language_ids", langIds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    private void initData() {
        loadLanguages();
    }

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save is refused with a message when no real language is on.
                if (hasAnySelected()) {
                    saveLanguages();
                } else {
                    Toast.makeText(LanguageSetting.this, getString(R.string.error_language_min),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initViews() {
        languageList = findViewById(R.id.rv_language);
        backButton = findViewById(R.id.Goback);
        // The adapter starts on the still-empty list and is filled through updateItems once the
        // load succeeds.
        adapter = new LanguagePreferenceAdapter(languages, this, this);
        languageList.setHasFixedSize(true);
        languageList.setLayoutManager(new LinearLayoutManager(LanguageSetting.this));
        languageList.setAdapter(adapter);
        // Found before setClickListeners runs, which would otherwise call setOnClickListener on
        // null.
        saveButton = findViewById(R.id.tv_save_language);

        setClickListeners();
    }


    /**
     * True when every entry from index 1 on is selected, and also when there are no such entries.
     */
    private boolean isAllSelected() {
        for (int i = 1; i < languages.size(); i++) {
            if (!languages.get(i).isSelected())
                return false;
        }

        return true;
    }

    /**
     * Counts selected entries from index 1 on; true once the count reaches 1.
     */
    private boolean hasAnySelected() {
        int all = 0;
        for (int i = 1; i < languages.size(); i++) {
            if (languages.get(i).isSelected())
                all++;
        }

        return all >= 1;
    }

    @Override
    public void onLanguageChecked(int position, Language language, boolean isChecked) {
        if (languages.size() > 0) {
            hasChanges = true;
            // Index 0 switches every entry, itself included, to the new state.
            if (position == 0) {
                for (Language item : languages) {
                    item.setSelected(isChecked);
                }
            } else {
                languages.get(position).setSelected(isChecked);
                // Example: three real languages with two on. Turning on the third makes
                // isAllSelected true, so entry 0 turns on; turning any one off turns entry 0 off
                // again.
                if (isAllSelected()) {
                    languages.get(0).setSelected(true);
                } else {
                    languages.get(0).setSelected(false);
                }
            }
            // Full redraw so entry 0 and every other switch show the flags just set.
            adapter.updateItems(languages);

            // Only a GONE button is revealed, so once visible it stays visible.
            if (hasChanges && saveButton.getVisibility() == View.GONE) {
                saveButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        getWindow().setStatusBarColor(ContextCompat.getColor(LanguageSetting.this, R.color.orange_color));
        // initViews runs first so the load's callback finds the adapter and the buttons already
        // bound.
        initViews();
        initData();
    }
}
