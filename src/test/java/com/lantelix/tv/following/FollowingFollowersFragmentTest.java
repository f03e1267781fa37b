package com.lantelix.tv.following;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import server.BackendServer;

/** J34: the followers counter of my profile opens the list of the users who follow me. */
@RunWith(RobolectricTestRunner.class)
public class FollowingFollowersFragmentTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    @Test
    public void followersCounterListsTheServersFollowers() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User fan = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        fan.profile.put("following", new JSONObject().put(me.userId, true));
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", me.userId);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.fans_layout) != null && activity.<TextView>findViewById(R.id.fan_count_txt).getText().toString().equals("1"));

        activity.findViewById(R.id.fans_layout).performClick();

        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof FollowingFollowersFragment);
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        waitUntil(() -> hasText(list, "Ravi Das"));
        assertTrue(hasText(list, "@ravi"));
    }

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
