/*
 * Checks the signed-in user's own profile against data planted in the test backend. The tests
 * cover names, bio, and the fan, following and like counts on UserProfileActivity opened by link,
 * plus the Private tab of home's profile tab and a profile recreated right after opening. Each
 * test edits the backend user's profile JSON before the screen loads, then waits for text that
 * only the server's answer can supply.
 */
package com.lantelix.tv.profile;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.homePages.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/** My profile shows what the server holds about me, my private videos on its Private tab. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    @Test
    public void ownProfileShowsTheServersNamesBioAndCounts() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        me.profile.put("bio", "Dancing on weekends");
        // This single video is the only source of likes, so the heart count below must read its
        // likeCount of 7.
        me.profile.put("videos", new JSONArray().put(new JSONObject().put("id", "v1").put("userId", me.userId)
                .put("privacyMode", 2).put("likeCount", 7).put("thumbUrl", "").put("videoUrl", "")));
        BackendServer.User fan = SocialTestSupport.otherUser("fan", "Fa", "N");
        fan.profile.put("following", new JSONObject().put(me.userId, true));

        // Opening by link with my own user id shows my profile in UserProfileActivity.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", me.userId);
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        UserProfileActivity activity = controller.get();

        // The bio shows that the server's answer is bound; the counts are then checked without any
        // further waiting.
        waitUntil(() -> "Dancing on weekends".equals(text(activity, R.id.tv_bio)));
        assertEquals("Maya Lind", text(activity, R.id.tv_full_name));
        assertEquals("1", text(activity, R.id.fan_count_txt));
        assertEquals("0", text(activity, R.id.follow_count_txt));
        assertEquals("7", text(activity, R.id.heart_count_txt));
    }

    @Test
    public void ownPrivateVideoIsListedOnThePrivateTab() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        // privacyMode 0 is the value this test expects the Private tab to list.
        me.profile.put("videos", new JSONArray().put(new JSONObject().put("id", "p1").put("userId", me.userId)
                .put("privacyMode", 0).put("thumbUrl", "").put("videoUrl", "")));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_profile).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyProfileFragment);
        MyProfileFragment tab = (MyProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // tabLayout is only assigned once the fragment's view exists.
        waitUntil(() -> tab.tabLayout != null);

        // Tab 1 is the Private tab; the pager position checked below confirms that the tap moved
        // the pager.
        tab.tabLayout.getTabAt(1).view.performClick();

        waitUntil(() -> privateList(tab) != null && privateList(tab).getAdapter().getItemCount() == 1);
        assertEquals(1, tab.viewPager.getCurrentItem());
    }

    private static RecyclerView privateList(MyProfileFragment tab) {
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            // Only a page with a view has its list, so until then the caller's wait keeps polling
            // on null.
            if (page instanceof PrivateVideosFragment && page.getView() != null) return page.getView().findViewById(R.id.recylerview);
        }
        return null;
    }

    private static String text(UserProfileActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void ownProfileTurnedRightAfterOpeningShowsTheProfile() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        me.profile.put("bio", "Dancing on weekends");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", me.userId);
        // This stops at resume without waiting for the first load, so the recreate below happens
        // while that load may still be running.
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class, intent).create().start().resume();

        // The recreated activity must load and bind the profile on its own.
        UserProfileActivity turned = controller.recreate().get();

        waitUntil(() -> "Dancing on weekends".equals(text(turned, R.id.tv_bio)));
    }
}
