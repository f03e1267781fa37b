/*
 * Robolectric tests of the transition panel, backed by a two-item catalogue that setUp publishes
 * to the test backend. open taps the mark between the first two clips and waits until the list
 * holds "none" and the two catalogue items. pick lays the list out and taps one position, drag
 * replays a user's seek through the bar's listener, and assertTransition checks a scene's type and
 * duration. Across the tests, a pick or a drag changes the edited gap at once, or every gap when
 * apply-to-all is ticked. btnRightMain keeps the changes, btnLeftMain puts back what was there
 * before, and the last clip never gets a transition.
 */
package com.dordavia.fragment;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.Scene;
import com.alvaza.models.TransitionType;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The mark between two clips on the editor's thumbnail line lists the transition catalogue;
 * the picked transition joins the clips.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Drops catalogues published by earlier tests.
        backend.reset();
        // The catalogue's order fixes the list: position 1 is blink_black and position 2 is
        // blink_white.
        JSONObject body = new JSONObject().put("type", "transition")
                .put("category", new JSONObject().put("id", "basic").put("name", "Basic"))
                .put("items", new JSONArray()
                        .put(new JSONObject().put("id", "blink_black").put("name", "Black"))
                        .put(new JSONObject().put("id", "blink_white").put("name", "White")));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/v1/ext/publish").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // the app points the editor's catalogues at its backend
        AppConstants.setupEditor();
    }

    /** Taps the mark between the first two clips on the thumbnail line. */
    private static TransitionFragment open(VideoEditActivity editor) {
        EditorTestSupport.tapThumbLine(editor, 0, 1);
        TransitionFragment panel = (TransitionFragment) editor.getPanel();
        RecyclerView list = panel.getView().findViewById(R.id.gridview_transition);
        // "none", then the catalogue's two
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        return panel;
    }

    private static void pick(TransitionFragment panel, int position) {
        RecyclerView list = panel.getView().findViewById(R.id.gridview_transition);
        // Gives the RecyclerView a size so that it binds view holders; without a layout
        // findViewHolderForAdapterPosition returns null. 4000 px is wide enough for all three
        // entries.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(TransitionFragment panel, int id) {
        panel.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(TransitionFragment panel, int progress) {
        SeekBar bar = panel.getView().findViewById(R.id.sbTransitionTime);
        // Calls the listener as a touch would: start, a change flagged as coming from the user,
        // then stop.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    /**
     * Fails with a NullPointerException if the scene has no transition.
     */
    private static void assertTransition(Scene scene, TransitionType type, float duration) {
        assertEquals(type, scene.getTransition().getType());
        assertEquals(duration, scene.getTransition().getDuration(), 0.001f);
    }

    @Test
    public void pickedTransitionAppliedToAllJoinsEveryClipOnSure() throws Exception {
        // Three clips, so two gaps between them.
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 30, 30);
        TransitionFragment panel = open(editor);
        click(panel, R.id.cbTransitionApplyToAll);
        // Position 1 is Black; with no drag, its duration is 1 s.
        pick(panel, 1);
        click(panel, R.id.btnRightMain);

        assertNull(editor.getPanel());
        List<Scene> scenes = editor.getScenes();
        assertTransition(scenes.get(0), TransitionType.TRANSITION_BLINK_BLACK, 1f);
        assertTransition(scenes.get(1), TransitionType.TRANSITION_BLINK_BLACK, 1f);
        assertEquals("Black", scenes.get(1).getTransition().getTitle());
        // the last clip joins nothing
        assertNull(scenes.get(2).getTransition());
        // each gap holds its own transition
        scenes.get(0).getTransition().setDuration(0.5f);
        assertEquals(1f, scenes.get(1).getTransition().getDuration(), 0.001f);
    }

    @Test
    public void applyToAllTickedAfterThePickJoinsEveryClipOnSure() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 30, 30);
        List<Scene> scenes = editor.getScenes();
        TransitionFragment panel = open(editor);
        pick(panel, 2);
        drag(panel, 100);
        // Ticking apply-to-all after the pick and the drag still spreads both the type and the 2 s
        // duration.
        click(panel, R.id.cbTransitionApplyToAll);
        click(panel, R.id.btnRightMain);

        assertNull(editor.getPanel());
        assertTransition(scenes.get(0), TransitionType.TRANSITION_BLINK_WHITE, 2f);
        assertTransition(scenes.get(1), TransitionType.TRANSITION_BLINK_WHITE, 2f);
        assertNull(scenes.get(2).getTransition());
    }

    @Test
    public void oneGapOrAllTakeThePickAndTheDurationWithinItsRange() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 30, 30);
        List<Scene> scenes = editor.getScenes();
        TransitionFragment panel = open(editor);
        pick(panel, 2);
        // The pick applies at once, before the panel is confirmed, and only to the edited gap.
        assertTransition(scenes.get(0), TransitionType.TRANSITION_BLINK_WHITE, 1f);
        assertNull(scenes.get(1).getTransition());

        // the bar's ends are 2 s and 0.1 s, on the edited gap only
        drag(panel, 100);
        assertTransition(scenes.get(0), TransitionType.TRANSITION_BLINK_WHITE, 2f);
        drag(panel, 0);
        assertTransition(scenes.get(0), TransitionType.TRANSITION_BLINK_WHITE, 0.1f);
        assertNull(scenes.get(1).getTransition());

        click(panel, R.id.cbTransitionApplyToAll);
        pick(panel, 1);
        // With apply-to-all ticked, the new pick keeps the 0.1 s duration and spreads it to every
        // gap.
        assertTransition(scenes.get(0), TransitionType.TRANSITION_BLINK_BLACK, 0.1f);
        assertTransition(scenes.get(1), TransitionType.TRANSITION_BLINK_BLACK, 0.1f);
        drag(panel, 50);
        // Progress 50 is the middle of the range: 0.1 + (2 - 0.1) * 0.5 = 1.05 s.
        assertTransition(scenes.get(1), TransitionType.TRANSITION_BLINK_BLACK, 1.05f);
        click(panel, R.id.btnRightMain);

        // the "none" entry takes the edited gap's transition away
        panel = open(editor);
        pick(panel, 0);
        // "none" leaves a transition of type TRANSITION_NULL on the gap instead of removing it.
        assertEquals(TransitionType.TRANSITION_NULL, scenes.get(0).getTransition().getType());
        // Gap 1 keeps its Black transition from the confirmed session.
        assertTransition(scenes.get(1), TransitionType.TRANSITION_BLINK_BLACK, 1.05f);
    }

    @Test
    public void leavingForTheMainMenuPutsBackTheTransitionsBefore() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 30);
        List<Scene> scenes = editor.getScenes();
        TransitionFragment panel = open(editor);
        pick(panel, 1);
        click(panel, R.id.btnRightMain);

        panel = open(editor);
        pick(panel, 2);
        drag(panel, 100);
        assertTransition(scenes.get(0), TransitionType.TRANSITION_BLINK_WHITE, 2f);
        // btnLeftMain drops this session's White 2 s and puts back the Black 1 s confirmed
        // earlier.
        click(panel, R.id.btnLeftMain);

        assertNull(editor.getPanel());
        assertTransition(scenes.get(0), TransitionType.TRANSITION_BLINK_BLACK, 1f);
    }

    @Test
    public void randomGivesEveryGapATransitionOfTheCatalogue() throws Exception {
        // Four clips, three gaps.
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 30, 30, 30);
        TransitionFragment panel = open(editor);
        click(panel, R.id.cbTransitionApplyToAll);
        click(panel, R.id.btn_random);

        List<Scene> scenes = editor.getScenes();
        // Every gap gets one of the catalogue's two entries, never "none".
        for (int i = 0; i < 3; i++) {
            TransitionType type = scenes.get(i).getTransition().getType();
            assertTrue(type == TransitionType.TRANSITION_BLINK_BLACK || type == TransitionType.TRANSITION_BLINK_WHITE);
        }
        assertNull(scenes.get(3).getTransition());
    }
}
