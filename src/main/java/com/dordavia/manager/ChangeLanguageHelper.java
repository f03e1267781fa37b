package com.dordavia.manager;

import android.content.Context;

import java.util.Locale;

/**
 * The language the editor's screens show.
 */
public class ChangeLanguageHelper {

    /** Whether the screens show in English. */
    public static boolean isEn(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "en".equals(locale.getLanguage());
    }
}
