/*
 * Robolectric test of onboarding from the splash to home. The server is seeded with a guest user
 * as a creator, one category with id 5 whose trendingUsers lists that creator, and onBoarding set
 * to true so that the splash opens OnBoardingInterest. The test picks the category, moves on to
 * OnBoardingSettingUp and checks the interests and follow saved for the session's guest. It then
 * waits for the setup screen's server call and for home to start, and reads the response kept in
 * AppConstants.settingUpResponse.
 */
package com.lantelix.tv.onboarding;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.databinding.DataBindingUtil;

import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.databinding.RowOnboardingInterestBinding;
import com.lantelix.tv.databinding.RowTopCreatorsBinding;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/**
 * When the server says onBoarding, the splash opens the interests, each creator's card with
 * their username; choosing a category follows its creators, and both are saved on the server
 * before the setup opens home.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingInterestTest {

    @Test
    public void theChosenInterestAndItsCreatorsAreSavedOnTheServer() throws Exception {
        backend.reset();
        // A second server user created as a guest; it is only seeded, never signed in, and acts as
        // the creator to be followed.
        BackendServer.User creator = backend.newGuest();
        creator.profile.put("firstName", "Ravi").put("username", "ravi");
        // One category gives one row below, and its trendingUsers lists only the creator, so that
        // row shows exactly one creator card.
        backend.settings.put("onBoarding", true).put("categories", new JSONArray()
                .put(new JSONObject().put("id", 5).put("name", "Comedy").put("iconCode", "e001")
                        .put("trendingUsers", new JSONArray().put(creator.userId))));

        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        Intent interests = splash.getNextStartedActivity();
        assertEquals(OnBoardingInterest.class.getName(), interests.getComponent().getClassName());
        OnBoardingInterest screen = Robolectric.buildActivity(OnBoardingInterest.class, interests).setup().get();
        // The category list is filled asynchronously, so the test waits for its single row before
        // reading it.
        waitUntil(() -> screen.binding.categoryList.getChildCount() == 1);

        // DataBindingUtil.findBinding returns the row's generated binding, so its views can be
        // reached as fields.
        RowOnboardingInterestBinding row = DataBindingUtil.findBinding(screen.binding.categoryList.getChildAt(0));
        // The category's card of its creator reads the creator's username.
        waitUntil(() -> row.rvTopCreators.getChildCount() == 1);
        RowTopCreatorsBinding card = DataBindingUtil.findBinding(row.rvTopCreators.getChildAt(0));
        assertEquals("@ravi", card.tvUserName.getText().toString());
        // Clicking the icon selects the category; Next then sends the chosen interest and its
        // creators to the server.
        row.ivIcon.performClick();
        screen.binding.nextText.performClick();

        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent settingUp = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnBoardingSettingUp.class.getName(), settingUp.getComponent().getClassName());
        // The session token that the splash stored identifies the guest whose profile the server
        // updated.
        BackendServer.User guest = backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));
        assertEquals("[5]", guest.profile.getJSONArray("interests").toString());
        // Choosing the category also followed its trending creator, which is stored as a true
        // value under the creator's id.
        assertTrue(guest.profile.getJSONObject("following").getBoolean(creator.userId));

        OnBoardingSettingUp setup = Robolectric.buildActivity(OnBoardingSettingUp.class, settingUp).setup().get();
        // The setting-up animation runs until the server has answered: the looper's clock is held
        // still until the request has reached the server.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && backend.calls.stream().noneMatch(call -> call.startsWith("/onboarding/settingUp")); ) {
            Thread.sleep(10);
        }
        waitUntil(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent home = shadowOf(setup).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // fromOnBoarding must carry "y", and the saved response must report one follow, the
        // creator chosen above.
        assertEquals("y", home.getStringExtra("fromOnBoarding"));
        assertEquals(1, new JSONObject(AppConstants.settingUpResponse).getInt("followingCount"));
    }
}
