/*
 * Robolectric tests for the followers and following lists opened from a profile's followers
 * counter, run against a local test backend. Follow relations are set up by writing a "following"
 * JSON object, keyed by user id with value true, straight into a user's server profile. openFans
 * starts the profile with my id as its "link" extra and waits until the counter reads the expected
 * count, so the tap lands after the profile has loaded. It then taps the counter and returns the
 * FollowingFollowersFragment placed in frameLayout. The followers and following pages are child
 * fragments of that fragment; button and hasText search their bound views.
 */
package com.lantelix.tv.following;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.profile.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/** The followers counter of my profile opens the list of the users who follow me. */
@RunWith(RobolectricTestRunner.class)
public class FollowingFollowersFragmentTest {

    @Before
    public void freshServer() {
        // Each test creates its own users, so server state from an earlier test must not carry
        // over.
        backend.reset();
    }

    @Test
    public void followersCounterListsTheServersFollowers() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User fan = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        // Ravi follows me on the server, which should make my followers counter read "1".
        fan.profile.put("following", new JSONObject().put(me.userId, true));

        View list = openFans(me, "1").getView();
        // Rows arrive after a server load, so the test polls; names appear as "First Last" and
        // usernames with a leading "@".
        waitUntil(() -> hasText(list, "Ravi Das"));
        assertTrue(hasText(list, "@ravi"));
    }

    @Test
    public void followersRowsShowTheirButtonAndATapFollowsBack() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("noor_a", "Noor", "Amin");
        BackendServer.User pia = SocialTestSupport.otherUser("pia_w", "Pia", "Wolf");
        BackendServer.User tomas = SocialTestSupport.otherUser("tomas_r", "Tomas", "Ruiz");
        pia.profile.put("following", new JSONObject().put(me.userId, true));
        tomas.profile.put("following", new JSONObject().put(me.userId, true));
        me.profile.put("following", new JSONObject().put(tomas.userId, true));

        Fragment lists = openFans(me, "2");
        // Both pages load on their own, so the test waits until each has bound the rows it checks.
        waitUntil(() -> button(lists, FollowersFragment.class, "pia_w") != null && button(lists, FollowingFragment.class, "tomas_r") != null);
        assertEquals("Unfollow", button(lists, FollowersFragment.class, "tomas_r").getText().toString());
        // Each page's label is checked exactly as it is spelled, so the two spellings differ by
        // the case of one letter.
        assertEquals("UnFollow", button(lists, FollowingFragment.class, "tomas_r").getText().toString());
        TextView follow = button(lists, FollowersFragment.class, "pia_w");
        // isShown is true only if the button and every parent are visible, so a hidden follow
        // button fails here.
        assertTrue(follow.isShown());
        assertEquals("Follow", follow.getText().toString());

        follow.performClick();

        // The row is looked up again on each poll because a reloaded list may bind the name to a
        // new view, leaving the held reference stale.
        waitUntil(() -> {
            TextView shown = button(lists, FollowersFragment.class, "pia_w");
            return shown != null && shown.getText().toString().equals("Unfollow");
        });
        // The tap must change my profile on the server, not just the label.
        assertTrue(me.profile.getJSONObject("following").optBoolean(pia.userId));
    }

    @Test
    public void theListsOfARecreatedProfileStillShowTheFollowers() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User fan = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        fan.profile.put("following", new JSONObject().put(me.userId, true));
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", me.userId);
        // The controller is kept so the same activity can be recreated below.
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        waitUntil(() -> controller.get().<TextView>findViewById(R.id.fan_count_txt).getText().toString().equals("1"));
        controller.get().findViewById(R.id.fans_layout).performClick();
        waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof FollowingFollowersFragment);

        // Recreate destroys the activity and builds a new one, with the fragment manager restoring
        // its fragments, as on a configuration change.
        UserProfileActivity recreated = controller.recreate().get();

        Fragment lists = null;
        // The restored fragment is searched among all fragments; if none is found, lists stays
        // null and the next line fails the test.
        for (Fragment fragment : recreated.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FollowingFollowersFragment) lists = fragment;
        }
        View restored = lists.getView();
        // The restored lists must load and show the follower again, not come back empty.
        waitUntil(() -> hasText(restored, "Ravi Das"));
    }

    /** Opens my profile and taps its followers counter once it reads fans; returns the lists. */
    private static Fragment openFans(BackendServer.User me, String fans) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", me.userId);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // The counter must equal fans before the tap; with a count still loading, the lists could
        // open on stale data.
        waitUntil(() -> activity.findViewById(R.id.fans_layout) != null && activity.<TextView>findViewById(R.id.fan_count_txt).getText().toString().equals(fans));

        activity.findViewById(R.id.fans_layout).performClick();

        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof FollowingFollowersFragment);
        // The same lookup the wait just confirmed returns a FollowingFollowersFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** The follow button of username's row on the given page of the lists, or null while it is not listed (the loading row has none). */
    private static TextView button(Fragment lists, Class<? extends Fragment> page, String username) {
        // Pages of other classes are skipped, as are pages whose views are not created yet.
        for (Fragment fragment : lists.getChildFragmentManager().getFragments()) {
            if (!page.isInstance(fragment) || fragment.getView() == null) continue;
            RecyclerView rows = fragment.getView().findViewById(R.id.recylerview);
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Rows without a user_id view, such as the loading row, give null and are skipped.
                TextView name = rows.getChildAt(i).findViewById(R.id.user_id);
                if (name != null && name.getText().toString().equals("@" + username)) return rows.getChildAt(i).findViewById(R.id.action_txt);
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; "Ravi" alone would not match
     * a view reading "Ravi Das".
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
