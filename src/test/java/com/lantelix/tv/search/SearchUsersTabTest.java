/*
 * Robolectric tests for the search tab's Users page. Setup resets the backend, signs in "me",
 * creates dana and danny through SocialTestSupport, and adds zed straight to the catalog before
 * building HomeActivity. Each test sends an "@" query, waits for UsersSearchFragment, and reads
 * row names with the names helper. The tests check following, where the server-side profile of
 * "me" records the follow, and opening a profile in the MainMenuFragment container. They also
 * check that an answer arriving late is not shown, and paging by scroll.
 */
package com.lantelix.tv.search;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.search.SearchAllTabTest.laidOut;
import static com.lantelix.tv.search.SearchAllTabTest.openSearchTab;
import static com.lantelix.tv.search.SearchAllTabTest.page;
import static com.lantelix.tv.search.SearchAllTabTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.profile.UserProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.BackendServer;

/** "@" takes the search to the Users tab, which lists the server's matching users; follow and open one. */
@RunWith(RobolectricTestRunner.class)
public class SearchUsersTabTest {
    private HomeActivity home;
    /**
     * Server-side record of the signed-in user. Its profile JSON is read to confirm a follow
     * reached the backend.
     */
    private BackendServer.User me;
    private BackendServer.User dana;
    private BackendServer.User danny;

    @Before
    public void catalog() throws Exception {
        backend.reset();
        // Signs in before HomeActivity is built, so the activity starts with this user.
        me = SocialTestSupport.launchSignedIn("me", "Me", "Myself");
        dana = SocialTestSupport.otherUser("dana", "Dana", "Smith");
        danny = SocialTestSupport.otherUser("danny", "Danny", "Ray");
        // zed is added only as a catalog user. Its name does not contain "dan", which lets the
        // second test tell apart the answers to "@dan" and "@zed".
        backend.catalog.addUser("u3", "zed", "Zed", "Bell");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The names on the list's rows, in order. */
    private static List<String> names(RecyclerView list) {
        // Each row is read after laidOut, by adapter position. If a row is not bound,
        // findViewHolderForAdapterPosition gives null and the call throws. The helper therefore
        // assumes every row can be laid out.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = laidOut(list).findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.item_user_search_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void atSearchListsTheMatchingUsersFollowsOneAndOpensAnother() {
        SearchFragment search = openSearchTab(home);
        // "@dan" matches dana and danny, but not me or zed.
        search(search, "@dan");
        waitUntil(() -> page(search, UsersSearchFragment.class) != null);
        UsersSearchFragment users = page(search, UsersSearchFragment.class);
        RecyclerView list = users.getView().findViewById(R.id.search_users_rcv);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Order matters: Dana Smith comes first and Danny Ray second.
        assertEquals(List.of("Dana Smith", "Danny Ray"), names(list));

        // Follows the user at position 1, which is Danny.
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action_follow).performClick();
        // optJSONObject returns null until "following" exists, so both checks are needed. The
        // follow must reach the server before the row changes.
        waitUntil(() -> me.profile.optJSONObject("following") != null && me.profile.optJSONObject("following").optBoolean(danny.userId));
        // After a follow the button is set INVISIBLE, not GONE.
        waitUntil(() -> laidOut(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action_follow).getVisibility() == View.INVISIBLE);

        // Tapping Dana's row replaces MainMenuFragment with a UserProfileFragment whose user_id
        // argument is Dana's id.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainlayout).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.MainMenuFragment) instanceof UserProfileFragment);
        assertEquals(dana.userId, home.getSupportFragmentManager().findFragmentById(R.id.MainMenuFragment).getArguments().getString("user_id"));
    }

    /** A search made before the previous one has answered lists only its own users. */
    @Test
    public void aSearchMadeBeforeTheLastOneAnsweredListsOnlyItsOwnUsers() {
        SearchFragment search = openSearchTab(home);
        search(search, "@danny");
        waitUntil(() -> page(search, UsersSearchFragment.class) != null);
        RecyclerView list = page(search, UsersSearchFragment.class).getView().findViewById(R.id.search_users_rcv);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        // Two queries are sent back to back without waiting. "@dan" would answer with two users,
        // so if its answer arrived late and were shown, the list would not equal only Zed Bell.
        search(search, "@dan");
        search(search, "@zed");
        // The test first waits for Zed, then asserts the exact list, so a stale answer mixed in
        // would fail.
        waitUntil(() -> names(list).contains("Zed Bell"));
        assertEquals(List.of("Zed Bell"), names(list));
    }

    /** Past the server's first page the list asks for the next with its last_key and shows each user once. */
    @Test
    public void scrollingToTheEndLoadsTheNextPageOfUsers() throws Exception {
        // Adds 14 users, fan10 through fan23, shown as "Fan N10" through "Fan N23".
        for (int i = 10; i < 24; i++) {
            backend.catalog.addUser("p" + i, "fan" + i, "Fan", "N" + i);
        }
        SearchFragment search = openSearchTab(home);
        search(search, "@fan");
        waitUntil(() -> page(search, UsersSearchFragment.class) != null);
        RecyclerView list = page(search, UsersSearchFragment.class).getView().findViewById(R.id.search_users_rcv);
        // The first page has 12 of the 14 users.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        laidOut(list).scrollBy(0, 1);
        // 14 rows, with the last one bound, means the second page added exactly 2.
        waitUntil(() -> list.getAdapter().getItemCount() == 14 && laidOut(list).findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.item_user_search_name) != null);
        // A set of 14 distinct names shows that no user appears twice across the pages.
        Set<String> names = new HashSet<>(names(list));
        assertEquals(14, names.size());
        assertTrue(names.contains("Fan N23"));
    }
}
