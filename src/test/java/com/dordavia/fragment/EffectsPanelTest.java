/*
 * Tests the effects panel against the local backend. setUp resets the backend, publishes one
 * category whose items each have a zipped package uploaded by PUT, and configures the editor as
 * the app does. Each test opens the panel, taps a catalogue item, polls until the package is
 * fetched and given a filter id, confirms it, and then reads the effects the editor holds. One
 * test checks the default 3 s range and the item's name; the other checks that the range is cut at
 * a 2 s video's end and that delete leaves no effect.
 */
package com.dordavia.fragment;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.EffectInfo;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.model.EffectsTag;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Effects button (rb_effect) lists the catalogue; an effect, downloaded on tap, lands on
 * the video over a time range.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests published so that the catalogue holds exactly these two items.
        backend.reset();
        // The items alternate id and name, so position 0 is Sparkle (g1) and position 1 is Halo
        // (g2), as the tests assert.
        publish("glow", "Glow", "g1", "Sparkle", "g2", "Halo");
        // the app configures the editor before it opens it
        AppConstants.setupEditor();
    }

    /** Puts an effect package (a zip) on the stand-in's file store; its URL. */
    static String pack(String name) throws Exception {
        // Builds in memory a zip holding one entry, effect/filter.json, whose JSON carries the
        // effect's name.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("effect/filter.json"));
            zip.write(("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // The package URL is /files/<name>.zip, and it becomes the catalogue item's "file".
        String url = backend.baseUrl() + "/files/" + name + ".zip";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(bytes.toByteArray());
        }
        // The upload must answer 200 before the catalogue points at the package, or the later
        // download would find nothing.
        assertEquals(200, put.getResponseCode());
        return url;
    }

    /** Publishes a category of the effects catalogue with items (id, name)…, their packages uploaded. */
    static void publish(String id, String name, String... items) throws Exception {
        JSONArray list = new JSONArray();
        // The loop steps over (id, name) pairs, so items must come in pairs: an odd count would
        // read past the end at items[i + 1].
        for (int i = 0; i < items.length; i += 2) {
            list.put(new JSONObject().put("id", items[i]).put("name", items[i + 1])
                    .put("file", pack(items[i])).put("cover", "").put("timestamp", 1));
        }
        JSONObject body = new JSONObject().put("type", "specialeffects")
                .put("category", new JSONObject().put("id", id).put("name", name))
                .put("items", list);
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/v1/ext/publish").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Taps an item of the panel's catalogue list, once the catalogue is shown. */
    static void tapItem(View panel, int position, int count) {
        RecyclerView data = panel.findViewById(R.id.rv_data);
        // The catalogue loads off the test thread, so the loop polls until the adapter exists and
        // holds count items.
        waitUntil(() -> data.getAdapter() != null && data.getAdapter().getItemCount() == count);
        // Measuring and laying out wide makes the row at the position bound; without it
        // findViewHolderForAdapterPosition returns null.
        data.measure(0, 0);
        data.layout(0, 0, 4000, 200);
        data.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivItemImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EffectsFragment openAndAdd(VideoEditActivity editor) {
        EditorTestSupport.clickShown(editor, R.id.rb_effect);
        EffectsFragment panel = (EffectsFragment) editor.getPanel();
        // Clicking the panel's own rb_effect comes before tapping the catalogue list.
        panel.getView().findViewById(R.id.rb_effect).performClick();
        return panel;
    }

    /** Taps the item, waits for its package to be downloaded and tried on the preview, confirms it. */
    private static void pickAndConfirm(EffectsFragment panel, int position) {
        // The 2 matches the two items published in setUp.
        tapItem(panel.getView(), position, 2);
        // A positive filter id on the adapter's effect means its package was fetched and
        // registered, so the wait needs both this and the visible ll_add.
        waitUntil(() -> panel.getView().findViewById(R.id.ll_add).getVisibility() == View.VISIBLE
                && ((com.dordavia.adapter.EffectsDataAdapter) ((RecyclerView) panel.getView()
                .findViewById(R.id.rv_data)).getAdapter()).getEffectAt(position).getFilterId() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // ivEffectSure places the effect, and the caller then closes the panel with
        // btnRightEffects.
        panel.getView().findViewById(R.id.ivEffectSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedEffectIsKeptOnTheVideoOverThreeSeconds() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 150);
        EffectsFragment panel = openAndAdd(editor);
        pickAndConfirm(panel, 1);
        panel.getView().findViewById(R.id.btnRightEffects).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(editor.getPanel());
        List<EffectInfo> kept = editor.getEffects();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getFilterId() > 0);
        assertEquals(0f, kept.get(0).getStartTime(), 0.001f);
        assertEquals(3f, kept.get(0).getEndTime(), 0.001f);
        // Position 1 is Halo, and the effect's tag carries its catalogue entry as an EffectsTag.
        assertEquals("Halo", ((EffectsTag) kept.get(0).getTag()).getName());
    }

    @Test
    public void effectEndsWithAShortVideoAndDeleteTakesItOff() throws Exception {
        // a 2 s video: the 3 s effect ends at its end
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 60);
        EffectsFragment panel = openAndAdd(editor);
        pickAndConfirm(panel, 0);
        panel.getView().findViewById(R.id.btnRightEffects).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 3 s effect starts at 0, so its end is min(0 + 3, 2) = 2 on the 2 s video.
        assertEquals(2f, editor.getEffects().get(0).getEndTime(), 0.001f);

        // the effect under the playhead is deleted, and the video keeps none
        EditorTestSupport.clickShown(editor, R.id.rb_effect);
        panel = (EffectsFragment) editor.getPanel();
        // This list holds the effects already placed, and it is laid out so that row 0 exists to
        // be tapped.
        RecyclerView placed = panel.getView().findViewById(R.id.recyclerView);
        placed.measure(0, 0);
        placed.layout(0, 0, 4000, 200);
        placed.findViewHolderForAdapterPosition(0).itemView.performClick();
        View delete = panel.getView().findViewById(R.id.btn_del_effect);
        // Once the placed effect is tapped, the delete button is enabled.
        assertTrue(delete.isEnabled());
        delete.performClick();
        panel.getView().findViewById(R.id.btnRightEffects).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.getPanel());
        assertTrue(editor.getEffects().isEmpty());
    }
}
