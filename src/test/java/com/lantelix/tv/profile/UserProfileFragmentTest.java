package com.lantelix.tv.profile;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.ChatActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** J33: another user's profile, followed from its button, and a chat started from it. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    private UserProfileActivity open(BackendServer.User user) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", user.userId);
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    @Test
    public void followButtonFollowsTheUserOnTheServer() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        UserProfileActivity activity = open(other);
        waitUntil(() -> "Ravi Das".equals(text(activity, R.id.tv_full_name)));

        activity.findViewById(R.id.follow_unfollow_btn).performClick();

        waitUntil(() -> me.profile.optJSONObject("following") != null && me.profile.optJSONObject("following").optBoolean(other.userId));
    }

    @Test
    public void messageButtonStartsAChatGroupWithTheUser() throws Exception {
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        UserProfileActivity activity = open(other);
        waitUntil(() -> "Ravi Das".equals(text(activity, R.id.tv_full_name)));

        activity.findViewById(R.id.tv_message).performClick();

        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.userId, chat.getStringExtra("user_id"));
        assertTrue(!chat.getStringExtra("group_id").isEmpty());
    }

    private static String text(UserProfileActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
