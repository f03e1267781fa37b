/*
 * Robolectric test that hosts NotifFragment in a bare FragmentActivity whose only view is a
 * FrameLayout with id MainMenuFragment. It clicks the inbox button, idles the main looper so the
 * posted fragment change runs, then checks that MyChatsListFragment now fills that container and
 * that its new-chat button is shown.
 */
package com.lantelix.tv.notifications;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.lantelix.tv.R;
import com.lantelix.tv.myMessages.MyChatsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The notifications tab, whose inbox button opens the chat inbox in the home container. */
@RunWith(RobolectricTestRunner.class)
public class NotifFragmentTest {

    @Test
    public void inboxButtonOpensTheChatInbox() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(home);
        container.setId(R.id.MainMenuFragment);
        home.setContentView(container);
        // commitNow attaches the fragment synchronously, so inbox_btn can be found straight away.
        home.getSupportFragmentManager().beginTransaction().add(R.id.MainMenuFragment, new NotifFragment()).commitNow();

        home.findViewById(R.id.inbox_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.MainMenuFragment) instanceof MyChatsListFragment);
        assertTrue(home.findViewById(R.id.new_chat_btn).isShown());
    }
}
