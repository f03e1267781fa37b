/*
 * Drives the maintenance screen under Robolectric. It builds the activity with a message extra
 * that holds an HTML bold tag, reads the rendered message text, then clicks the close button and
 * checks that the activity is finishing.
 */
package com.lantelix.tv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The maintenance notice shows the server's message and its button closes the app. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceActivityTest {

    @Test
    public void showsTheMessageAsHtmlAndTheButtonClosesTheApp() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MaintenanceActivity.class)
                .putExtra("message", "Back at <b>noon</b>");
        MaintenanceActivity activity = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup().get();

        // The expected text has the <b> tags stripped while the words stay, so showing the raw
        // extra as plain text would fail here.
        assertEquals("Back at noon", ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
        activity.findViewById(R.id.btnCloseTheApp).performClick();
        // isFinishing turns true once finish() has been called, which is how the click's effect
        // shows without a real process exit.
        assertTrue(activity.isFinishing());
    }
}
