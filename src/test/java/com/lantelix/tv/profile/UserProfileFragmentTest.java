/*
 * Opens another user's UserProfileActivity by link against the test backend and drives its
 * buttons. Follow and unfollow are checked against the server's record and the reloaded fan count.
 * The message button must start ChatActivity with a group, and the settings button must reopen
 * that same group. An unknown user id must end in the empty video grid. Each test waits for the
 * full name to appear before tapping, so taps land after the server's profile is bound.
 */
package com.lantelix.tv.profile;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.ChatActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.profile.userVideos.UserVideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** Another user's profile, followed and unfollowed from its button, and a chat started from it. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    private UserProfileActivity open(BackendServer.User user) {
        // The link extra carries the user id, as a profile link does.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", user.userId);
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    @Test
    public void followThenUnfollowAreKeptByTheServerAndShownAfterTheProfileReloads() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        UserProfileActivity activity = open(other);
        waitUntil(() -> "Ravi Das".equals(text(activity, R.id.tv_full_name)));
        TextView follow = activity.findViewById(R.id.follow_unfollow_btn);

        // The wait below also requires the button to be enabled again, so the next tap is not made
        // while it is still disabled.
        follow.performClick();
        // The profile reloads after the follow: the follower count comes from the server again.
        waitUntil(() -> "1".equals(text(activity, R.id.fan_count_txt)) && follow.isEnabled());
        assertEquals("Following", follow.getText().toString());
        assertTrue(me.profile.getJSONObject("following").optBoolean(other.userId));

        // The second tap reverses the follow, with the same wait on the reloaded count and the
        // re-enabled button.
        follow.performClick();
        waitUntil(() -> "0".equals(text(activity, R.id.fan_count_txt)) && follow.isEnabled());
        assertEquals("Follow", follow.getText().toString());
        // Unfollow must remove the key outright; leaving a false value in place would fail this
        // check.
        assertFalse(me.profile.getJSONObject("following").has(other.userId));
    }

    @Test
    public void messageButtonStartsAChatGroupWithTheUser() throws Exception {
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        UserProfileActivity activity = open(other);
        waitUntil(() -> "Ravi Das".equals(text(activity, R.id.tv_full_name)));

        activity.findViewById(R.id.tv_message).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The chat is started asynchronously, so peek is polled, which leaves the intent queued
        // for getNextStartedActivity.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.userId, chat.getStringExtra("user_id"));
        // Any non-empty group id passes.
        assertTrue(!chat.getStringExtra("group_id").isEmpty());
    }

    @Test
    public void settingsButtonOpensTheSameChatAgainAfterAnEarlierChat() throws Exception {
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        UserProfileActivity activity = open(other);
        waitUntil(() -> "Ravi Das".equals(text(activity, R.id.tv_full_name)));
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.tv_message).performClick();
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        // Taking this intent off the queue ensures the one read after the settings tap is that
        // button's own.
        String groupId = shadow.getNextStartedActivity().getStringExtra("group_id");

        activity.findViewById(R.id.setting_btn).performClick();

        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Equal ids show that the settings button reuses the group the message button made.
        assertEquals(groupId, chat.getStringExtra("group_id"));
    }

    /** A profile link to a user the server doesn't know ends in the empty state, with no spinner left in the grid. */
    @Test
    public void aProfileTheServerDoesNotKnowShowsTheEmptyGrid() throws Exception {
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        // gone-user is not in the freshly reset backend, so the profile read finds no such user.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", "gone-user");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();

        // The settle period is timed only once the read has reached the server.
        waitUntil(() -> backend.calls.stream().anyMatch(call -> call.startsWith("/users/profileDetails ")));
        // The wait then spans a second of wall-clock time, so the grid is checked after the app
        // has had time to handle the answer rather than mid-load.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        View grid = videoGrid(activity);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.no_data_layout).getVisibility());
        // An item count of 0 means nothing, including a loading row, is left in the adapter.
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.recylerview)).getAdapter().getItemCount());
    }

    private static View videoGrid(UserProfileActivity activity) {
        // The grid sits two levels down: first the activity's profile fragment, then that
        // fragment's child pages.
        for (Fragment profile : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : profile.getChildFragmentManager().getFragments()) {
                if (page instanceof UserVideoFragment) return page.getView();
            }
        }
        // null while no UserVideoFragment is attached.
        return null;
    }

    private static String text(UserProfileActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
