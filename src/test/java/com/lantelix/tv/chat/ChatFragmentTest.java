/*
 * Runs the chat screen end to end against the test backend and the Realtime Database. A signed-in
 * user opens a chat from another user's profile and sends text or a GIF. The test then reads three
 * things: the stored messages under messages/groupId, the push recorded on the recipient's
 * profile, and the row the recipient's own chat shows. signInAs switches sides by rewriting the
 * stored and in-memory current user id before the next activity is built. One test blocks the
 * sender first and checks that nothing is stored. Another sends into a group id that has no group
 * record.
 */
package com.lantelix.tv.chat;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.lantelix.tv.ChatActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.profile.UserProfileActivity;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** A message sent in a chat reaches the other user's chat through the database, and a push to them. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Before
    public void freshServer() {
        // Each test starts from an empty backend, so users, messages and pushes from other tests
        // do not leak in.
        backend.reset();
    }

    /** The chat that the Message button of the other user's profile opens. */
    static Intent chatFromProfile(BackendServer.User other) {
        // Opens the other user's profile by passing their id as the link extra.
        Intent profile = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", other.userId);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
        // Waits until the profile has loaded a name longer than one character, so the Message tap
        // acts on the loaded user.
        waitUntil(() -> activity.<TextView>findViewById(R.id.tv_full_name).getText().length() > 1);
        activity.findViewById(R.id.tv_message).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The chat may start after an asynchronous step, so the test polls with peek, which leaves
        // the intent queued, before taking it with get.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /**
     * Switches the current user both in shared preferences and in AppConstants.currentUserId.
     * commit writes synchronously, so an activity built right after reads the new id.
     */
    static void signInAs(BackendServer.User user) {
        AppConstants.sharedPrefs.edit().putString(AppConstants.userIdKey, user.userId).commit();
        AppConstants.currentUserId = user.userId;
    }

    @Test
    public void sentMessageIsStoredAndShownInTheOtherUsersChat() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        Intent intent = chatFromProfile(other);
        // The group id comes from the intent the profile built, so both sides' chats address the
        // same messages node.
        String groupId = intent.getStringExtra("group_id");
        ChatActivity mine = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Waits for the chat to finish loading, which the hidden progress bar signals, before
        // typing.
        waitUntil(() -> !mine.findViewById(R.id.progress_bar).isShown());

        mine.<EditText>findViewById(R.id.msgedittext).setText("hello ravi");
        mine.findViewById(R.id.sendbtn).performClick();

        // messages reads the database on each call, so polling sees the write once it lands; one
        // child means exactly one message was stored.
        waitUntil(() -> messages(groupId).getChildrenCount() == 1);
        DataSnapshot sent = messages(groupId).getChildren().iterator().next();
        assertEquals("hello ravi", sent.child("text").getValue());
        assertEquals(me.userId, sent.child("fromId").getValue());
        // The push is recorded asynchronously as a notifications array on the recipient's profile,
        // and its first entry carries the message text.
        waitUntil(() -> other.profile.optJSONArray("notifications") != null);
        JSONArray pushes = other.profile.getJSONArray("notifications");
        assertEquals("hello ravi", pushes.getJSONObject(0).getString("message"));

        // Acting as the recipient, their own chat must show the text as its newest row.
        signInAs(other);
        assertEquals("hello ravi", lastRowOfChatWith(me, groupId).<TextView>findViewById(R.id.msgtxt).getText().toString());
    }

    @Test
    public void messageToAUserWhoBlockedMeIsNotSent() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        Intent intent = chatFromProfile(other);
        String groupId = intent.getStringExtra("group_id");

        signInAs(other);
        // The other user opens the same group from their side, with the sender as the chat
        // partner.
        Intent theirs = new Intent(ApplicationProvider.getApplicationContext(), ChatActivity.class)
                .putExtra("user_id", me.userId).putExtra("group_id", groupId).putExtra("user_name", "maya").putExtra("timestamp", 0L);
        ChatActivity blocker = Robolectric.buildActivity(ChatActivity.class, theirs).setup().get();
        // Takes the first item of the dialog that alert_btn opens as the block action; the wait
        // below confirms it through the isBlocked flag.
        blocker.findViewById(R.id.alert_btn).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The block is checked under the sender's user-groups entry for this group.
        waitUntil(() -> Boolean.TRUE.equals(FirebaseDatabase.getInstance().getReference()
                .child("user-groups").child(me.userId).child(groupId).child("isBlocked").get().getResult().getValue()));

        signInAs(me);
        ChatActivity mine = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitUntil(() -> !mine.findViewById(R.id.progress_bar).isShown());
        mine.<EditText>findViewById(R.id.msgedittext).setText("hello?");
        mine.findViewById(R.id.sendbtn).performClick();
        // A send that must not happen gives nothing to wait for, so the test waits a fixed second
        // before checking that the database is still empty.
        long sendWindow = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > sendWindow);

        assertEquals(0, messages(groupId).getChildrenCount());
        // The input box is cleared even though nothing was stored.
        assertEquals("", mine.<EditText>findViewById(R.id.msgedittext).getText().toString());
    }

    @Test
    public void aMessageInAChatWithoutAGroupRecordIsSent() throws Exception {
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        // A hand-built intent with a group id that has no group record, unlike the profile route;
        // the message must still be stored under that id.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ChatActivity.class)
                .putExtra("user_id", other.userId).putExtra("group_id", "new-group").putExtra("user_name", "ravi").putExtra("timestamp", 0L);
        ChatActivity mine = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitUntil(() -> !mine.findViewById(R.id.progress_bar).isShown());

        mine.<EditText>findViewById(R.id.msgedittext).setText("hello ravi");
        mine.findViewById(R.id.sendbtn).performClick();

        waitUntil(() -> messages("new-group").getChildrenCount() == 1);
        assertEquals("hello ravi", messages("new-group").getChildren().iterator().next().child("text").getValue());
    }

    /** Opens the signed-in user's chat with maya and returns its newest row once it shows. */
    static View lastRowOfChatWith(BackendServer.User me, String groupId) {
        Intent theirs = new Intent(ApplicationProvider.getApplicationContext(), ChatActivity.class)
                .putExtra("user_id", me.userId).putExtra("group_id", groupId).putExtra("user_name", "maya").putExtra("timestamp", 0L);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, theirs).setup().get();
        RecyclerView list = chat.findViewById(R.id.chatlist);
        // Waits for adapter items and for bound child views, since items can exist before rows are
        // laid out; the last child is then the newest message on screen.
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list.getChildAt(list.getChildCount() - 1);
    }

    static DataSnapshot messages(String groupId) {
        // Each call issues a fresh read of messages/groupId and returns the snapshot from the
        // task.
        return FirebaseDatabase.getInstance().getReference().child("messages").child(groupId).get().getResult();
    }

    @Test
    public void aSentGifShowsAsAnImageInTheOtherUsersChat() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        // Seeds one GIF, so the picker that upload_gif_btn opens has a row to tap.
        backend.catalog.addGif("wave1", "wave");
        Intent intent = chatFromProfile(other);
        String groupId = intent.getStringExtra("group_id");
        ChatActivity mine = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitUntil(() -> !mine.findViewById(R.id.progress_bar).isShown());

        mine.findViewById(R.id.upload_gif_btn).performClick();
        RecyclerView gifs = mine.findViewById(R.id.gif_recylerview);
        waitUntil(() -> gifs.getChildCount() > 0);
        gifs.getChildAt(0).performClick();
        waitUntil(() -> messages(groupId).getChildrenCount() == 1);

        signInAs(other);
        View row = lastRowOfChatWith(me, groupId);
        // A GIF message shows the image view and hides the text view in the recipient's row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.chatimage).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.msgtxt).getVisibility());
    }
}
