/*
 * Attaches a SoundSortAdapter to a horizontal RecyclerView set as an activity's content. It sets
 * two categories and then an empty list, counting the shown children after each call. The list set
 * last decides the child count.
 */
package com.dordavia.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.model.SortItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** The sound category tabs show the categories last set, none when an empty list is set. */
@RunWith(RobolectricTestRunner.class)
public class SoundSortAdapterTest {

    @Test
    public void anEmptyListTakesTheShownTabsAway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView tabs = new RecyclerView(activity);
        tabs.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        SoundSortAdapter adapter = new SoundSortAdapter();
        tabs.setAdapter(adapter);
        // Setting the view as content attaches it, so the RecyclerView gets measured and laid out;
        // a detached one would show no children.
        activity.setContentView(tabs);
        ArrayList<SortItem> sorts = new ArrayList<>();
        sorts.add(new SortItem("1", "Pop"));
        sorts.add(new SortItem("2", "Rock"));

        adapter.setSortItems(sorts);
        // The RecyclerView adds children during layout passes run on the main looper. Idling it
        // for 100 ms lets them happen before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, tabs.getChildCount());

        adapter.setSortItems(new ArrayList<SortItem>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The empty list removes the two tabs shown before rather than leaving them in place.
        assertEquals(0, tabs.getChildCount());
    }
}
