/*
 * Robolectric test of the language screen against a server that offers two languages, id 4 Hindi
 * and id 7 Tamil. It launches the splash so that a guest session token is stored, then opens
 * LanguageSetting, switches on one row and saves. Afterwards it reads that guest's profile on the
 * server to confirm that only id 7 was sent.
 */
package com.lantelix.tv.language;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The feed languages come from the server, one switch each; Save sends the chosen ones. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingTest {

    @Before
    public void serverWithTwoLanguages() throws Exception {
        backend.reset();
        backend.settings.put("lang", new JSONArray()
                .put(new JSONObject().put("id", 4).put("eng_name", "Hindi").put("local_name", "Hindi").put("hindi_name", "Hindi"))
                .put(new JSONObject().put("id", 7).put("eng_name", "Tamil").put("local_name", "Tamil").put("hindi_name", "Tamil")));
    }

    @Test
    public void theSwitchedOnLanguageIsSavedOnTheServer() throws Exception {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        // The session the server issued is stored (the splash may move on before that).
        waitUntil(() -> backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, "")) != null);
        LanguageSetting screen = Robolectric.buildActivity(LanguageSetting.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_language);
        // Two server languages give three rows here; the test treats child 2 as Tamil, the second
        // entry in the server's list.
        waitUntil(() -> list.getChildCount() == 3);

        View tamil = list.getChildAt(2).findViewById(R.id.switch_language);
        // setPressed copies the state a real touch leaves on the switch before the click is
        // performed.
        tamil.setPressed(true);
        tamil.performClick();
        View save = screen.findViewById(R.id.tv_save_language);
        // Save is checked to be visible before it is clicked.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();

        waitUntil(screen::isFinishing);
        assertEquals("Your language preferences are saved", ShadowToast.getTextOfLatestToast());
        BackendServer.User guest = backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));
        // Only id 7 was switched on, so the stored list is exactly [7] and allLanguages is false.
        assertEquals("[7]", guest.profile.getJSONArray("languages").toString());
        assertFalse(guest.profile.getBoolean("allLanguages"));
    }
}
