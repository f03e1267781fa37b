/*
 * Robolectric test that a chat message sent by one user shows up in the recipient's inbox on the
 * same device. As maya, the test opens ravi's profile, taps Message, builds the ChatActivity that
 * opens and sends a text. It then clears the local chat store, switches the stored and in-memory
 * user id to ravi, and hosts MyChatsListFragment in a bare FragmentActivity whose container
 * carries the id MainMenuFragment.
 */
package com.lantelix.tv.myMessages;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.ChatActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.profile.UserProfileActivity;
import com.lantelix.tv.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** The inbox lists a conversation that another user started, with its latest message. */
@RunWith(RobolectricTestRunner.class)
public class MyChatsListFragmentTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    /**
     * Application context of the given activity, used to open the chat database apart from any one
     * screen.
     */
    private static android.content.Context home(android.app.Activity activity) {
        return activity.getApplicationContext();
    }

    @Test
    public void inboxShowsTheSendersNameAndLatestMessage() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        Intent profile = new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), UserProfileActivity.class)
                .putExtra("link", other.userId);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
        // The full name is filled in from the server; waiting for more than one character keeps
        // Message from being clicked before the profile has loaded.
        waitUntil(() -> activity.<TextView>findViewById(R.id.tv_full_name).getText().length() > 1);
        activity.findViewById(R.id.tv_message).performClick();
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        // ChatActivity is built from the exact intent the profile started, so it receives the
        // extras that profile passed for the conversation with ravi.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadow.getNextStartedActivity()).setup().get();
        chat.<EditText>findViewById(R.id.msgedittext).setText("see you at six");
        chat.findViewById(R.id.sendbtn).performClick();

        // The other user signs in on this device: the chat data of the one before is cleared, as at logout.
        new com.lantelix.tv.ChatDatabase(home(chat)).clearChatData();
        // commit() writes synchronously, and the id is changed both in preferences and in
        // AppConstants.currentUserId, keeping the two in step before the inbox is built.
        AppConstants.sharedPrefs.edit().putString(AppConstants.userIdKey, other.userId).commit();
        AppConstants.currentUserId = other.userId;
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(home);
        // The container takes the MainMenuFragment id, the id that the fragment transaction below
        // adds to.
        container.setId(R.id.MainMenuFragment);
        home.setContentView(container);
        home.getSupportFragmentManager().beginTransaction().add(R.id.MainMenuFragment, new MyChatsListFragment()).commitNow();

        RecyclerView list = home.findViewById(R.id.recylerview);
        waitUntil(() -> list.getChildCount() > 0);
        // The local chat data was cleared above, so the sender name maya and her message listed
        // here come from the server.
        assertEquals("maya", list.getChildAt(0).<TextView>findViewById(R.id.username).getText().toString());
        assertEquals("see you at six", list.getChildAt(0).<TextView>findViewById(R.id.message).getText().toString());
    }
}
