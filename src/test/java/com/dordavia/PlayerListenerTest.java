/*
 * Checks that each listener hears the host's canonical callbacks through the older method names it
 * overrides. Two anonymous listeners write what they hear into one shared list. The loop calls the
 * three canonical methods on audioPanel and then on subtitlePanel. So the list's order shows both
 * which names carried each call and which panel heard it.
 */
package com.dordavia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The panels hear the host's playback under the names they implement. */
public class PlayerListenerTest {

    @Test
    public void eachPanelHearsPlaybackUnderItsOwnNames() {
        List<String> heard = new ArrayList<>();
        PlayerController.PlayerListener audioPanel = new PlayerController.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                heard.add("prepared");
            }

            @Override
            public void onProgress(int position, int duration) {
                heard.add("progress " + position + "/" + duration);
            }

            @Override
            public void onPlayerCompletion() {
                heard.add("completed");
            }
        };
        PlayerController.PlayerListener subtitlePanel = new PlayerController.PlayerListener() {
            @Override
            public void onEditorGetPosition(int position, int duration) {
                heard.add("editor " + position);
            }
        };
        // the host tells each listener once, under the canonical names
        for (PlayerController.PlayerListener l : new PlayerController.PlayerListener[]{audioPanel, subtitlePanel}) {
            l.onPrepared();
            l.onPositionChanged(1500, 9000);
            l.onPlaybackCompleted();
        }
        // audioPanel gives three entries in call order. subtitlePanel overrides only
        // onEditorGetPosition, so onPositionChanged(1500, 9000) gives just "editor 1500", and its
        // prepared and completed calls add nothing to the list.
        assertEquals(List.of("prepared", "progress 1500/9000", "completed", "editor 1500"), heard);
    }
}
