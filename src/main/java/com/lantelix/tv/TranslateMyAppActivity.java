package com.lantelix.tv;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lets the user pick the language of the app's own texts among the languages the server lists in
 * the metadata ("lang", stored under languagesKey). The choice is kept in the preferences and
 * applied to the app's resources.
 */
public class TranslateMyAppActivity extends AppCompatActivity implements LanguageTranslate_Adapter.OnLanguageSelectedListener {

    /** Preference key of the chosen language code. */
    public static final String appLanguageKey = "appLanguage";

    private final ArrayList<LanguageModel> languages = new ArrayList<>();
    private LanguageModel chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_my_app);
        AppConstants.sharedPrefs = AppHelper.getPreferences(this);
        LanguageTranslate_Adapter adapter = new LanguageTranslate_Adapter(this, languages, this);
        String current = AppConstants.sharedPrefs.getString(appLanguageKey, Locale.getDefault().getLanguage());
        try {
            JSONArray stored = new JSONArray(AppConstants.sharedPrefs.getString(AppConstants.languagesKey, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject language = stored.getJSONObject(i);
                String code = languageCode(language.optString("eng_name"));
                if (code == null) {
                    continue;
                }
                languages.add(new LanguageModel(language.optString("local_name", language.optString("eng_name")), code));
                if (code.equals(current)) {
                    adapter.selectedPosition = languages.size() - 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView list = findViewById(R.id.rv_translate);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.Goback).setOnClickListener(v -> finish());
        findViewById(R.id.tv_apply_language).setOnClickListener(v -> applyChoice());
    }

    /** The ISO code of a language named in English, or null when the device knows no such language. */
    private static String languageCode(String englishName) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(englishName)) {
                return locale.getLanguage();
            }
        }
        return null;
    }

    @Override
    public void onLanguageSelected(int position, LanguageModel language, View view) {
        chosen = language;
    }

    private void applyChoice() {
        if (chosen != null) {
            AppConstants.sharedPrefs.edit().putString(appLanguageKey, chosen.code).apply();
            applyLanguage(this);
        }
        finish();
    }

    /** Puts the app's resources in the language kept in the preferences, if one was chosen. */
    public static void applyLanguage(Context context) {
        String code = AppHelper.getPreferences(context).getString(appLanguageKey, "");
        if (code.isEmpty()) {
            return;
        }
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
