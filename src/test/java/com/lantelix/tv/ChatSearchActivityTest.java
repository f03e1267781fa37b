/*
 * Signs a user in through SocialTestSupport, adds a second server user, searches a prefix of that
 * user's name in the chat search screen and taps the single result. It then checks the started
 * chat intent's extras. It also checks that the Firebase database holds a user-groups entry for
 * the new group under each of the two users, each naming the other as receiver.
 */
package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** A user found by name is tapped, and a chat group with them is made and opened. */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchActivityTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    @Test
    public void foundUserTapCreatesTheGroupAndOpensTheChat() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class).setup().get();

        EditText field = search.findViewById(R.id.search_edit);
        field.setText("rav");
        // Fires the IME search action the keyboard would send, which starts the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.searchlist);
        // One row means the prefix matched only the second user; rows appear once the server's
        // answer is bound.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Ravi Das", list.getChildAt(0).<TextView>findViewById(R.id.username).getText().toString());
        list.getChildAt(0).performClick();

        ShadowActivity shadow = shadowOf(search);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.userId, chat.getStringExtra("user_id"));
        // The group id comes from the intent because the group is created by the tap.
        String groupId = chat.getStringExtra("group_id");
        // The group is stored twice, once under each member's id, and each copy names the other
        // member under the key recieverId, spelled as the database keys it.
        assertEquals(other.userId, FirebaseDatabase.getInstance().getReference()
                .child("user-groups").child(me.userId).child(groupId).child("recieverId").get().getResult().getValue());
        assertEquals(me.userId, FirebaseDatabase.getInstance().getReference()
                .child("user-groups").child(other.userId).child(groupId).child("recieverId").get().getResult().getValue());
    }
}
