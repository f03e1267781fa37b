/*
 * Checks that choosing the second language the server lists closes the translate screen, stores
 * "hi" under the app's language key and switches the application's locale to it. The splash is run
 * by hand first, so the translate screen is opened only once a session the backend knows is
 * stored.
 */
package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The app's texts switch to a language the server lists. */
@RunWith(RobolectricTestRunner.class)
public class TranslateMyAppActivityTest {

    @Test
    public void theChosenLanguageIsKeptAndApplied() throws Exception {
        // The backend is a static shared by every test, so it is reset before the language list is
        // put in.
        backend.reset();
        // Two languages in this order, so the row at index 1 is the one whose local name the test
        // reads and clicks.
        backend.settings.put("lang", new JSONArray()
                .put(new JSONObject().put("id", 1).put("eng_name", "English").put("local_name", "English"))
                .put(new JSONObject().put("id", 4).put("eng_name", "Hindi").put("local_name", "हिन्दी")));
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        // The session the server issued is stored (the splash may move on before that).
        waitUntil(() -> backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, "")) != null);
        TranslateMyAppActivity screen = Robolectric.buildActivity(TranslateMyAppActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_translate);
        // Both listed languages must be bound as rows before getChildAt(1) can be used.
        waitUntil(() -> list.getChildCount() == 2);

        assertEquals("हिन्दी", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(1).performClick();
        screen.findViewById(R.id.tv_apply_language).performClick();

        assertEquals(true, screen.isFinishing());
        assertEquals("hi", AppConstants.sharedPrefs.getString(TranslateMyAppActivity.appLanguageKey, ""));
        // The application context's configuration is checked, not only the screen's, so the locale
        // change must reach the whole app.
        assertEquals("hi", ApplicationProvider.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
