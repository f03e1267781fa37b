/*
 * Robolectric tests of the caption panel against a local test backend. setUp resets the backend,
 * clears the shared caption list, publishes a sub_title style catalogue over HTTP and points the
 * editor's catalogues at the backend. openPanel opens the editor, opens the captions tool and
 * waits until style 101 has arrived. addCaption then adds, types and confirms a caption inside the
 * panel. Each test finishes with the panel's right or left button and checks the WordInfo list in
 * EditDataManager, or the panel's own state.
 */
package com.dordavia.fragment;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dordavia.EditDataManager;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.model.WordInfo;
import com.dordavia.style.EditorReleaser;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** The editor's captions button (rb_word) opens the caption panel; a caption typed there is kept on the video. */
@RunWith(RobolectricTestRunner.class)
public class SubtitlePanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * editor, panel and root are set by openPanel; a test that reopens the panel has to reassign
     * them itself.
     */
    private VideoEditActivity editor;
    private SubtitleFragment panel;
    private View root;

    /** The caption style catalogue of the backend: one category with a multi-line and a one-line style. */
    @Before
    public void setUp() throws Exception {
        // Drops catalogues published by earlier tests.
        backend.reset();
        // Clears the shared caption list, so each test's size and index checks see only its own
        // captions.
        EditDataManager.getInstance().setWordInfoList(null);
        JSONObject style = new JSONObject().put("id", 101).put("text", "Sample").put("textColor", "#ffcc00")
                .put("showRect", new JSONArray().put(0.2).put(0.7).put(0.8).put(0.8));
        // Style 102 has singleLine set; oneLineStyleDropsTheLineBreaksTyped picks it.
        JSONObject oneLine = new JSONObject().put("id", 102).put("text", "Line").put("singleLine", true);
        JSONObject body = new JSONObject().put("type", "sub_title")
                .put("category", new JSONObject().put("id", "basic").put("name", "Basic"))
                .put("items", new JSONArray().put(style).put(oneLine));
        // Publishes the catalogue with a POST to the backend's publish path; the 200 check fails
        // the setup when the backend refuses it.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/v1/ext/publish").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // Called after publishing, so the editor's catalogues are pointed at the backend that now
        // holds the styles.
        AppConstants.setupEditor();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due within it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the editor on one clip and its captions tool, once the styles are in. */
    private void openPanel(int frames) throws Exception {
        editor = EditorTestSupport.openEditor(folder.getRoot(), frames);
        EditorTestSupport.clickShown(editor, R.id.rb_word);
        panel = (SubtitleFragment) editor.getPanel();
        root = panel.getView();
        // The styles load asynchronously; waitUntil polls until style 101 is known, so that an
        // added caption gets it as its style.
        waitUntil(() -> EditorReleaser.getInstance().findStyle(101) != null);
    }

    /** Adds a caption at the playhead with the page's first style, types text and confirms it. */
    private void addCaption(String text) {
        root.findViewById(R.id.btn_add_item).performClick();
        // 600 ms lets the caption editor, which appears after a delay, come up before its text box
        // is used.
        idle(600);
        ((EditText) root.findViewById(R.id.subtitle_et)).setText(text);
        // ivAddSubSure keeps the caption inside the panel; only btnRight later puts it on the
        // video.
        root.findViewById(R.id.ivAddSubSure).performClick();
        idle(100);
    }

    @Test
    public void typedCaptionIsKeptOnTheVideo() throws Exception {
        // 5 s of video
        openPanel(150);
        addCaption("Hello");
        root.findViewById(R.id.btnRight).performClick();
        idle(100);

        assertNull(editor.getPanel());
        List<WordInfo> words = EditDataManager.getInstance().getWordInfoList();
        assertEquals(1, words.size());
        WordInfo word = words.get(0);
        assertEquals("Hello", word.getText());
        assertEquals(101, word.getStyleId());
        // 3 s from the playhead (0), 50 ms earlier
        assertEquals(0f, word.getStart(), 0);
        assertEquals(3000f, word.getEnd(), 0);
        assertEquals("Hello", word.getCaptionObject().getText());
    }

    @Test
    public void captionOnAShortClipEndsBeforeTheVideoDoes() throws Exception {
        // 1 s of video: the 3 s caption is cut at the end, 50 ms before it
        openPanel(30);
        addCaption("Short");
        root.findViewById(R.id.btnRight).performClick();
        idle(100);

        WordInfo word = EditDataManager.getInstance().getWordInfoList().get(0);
        assertEquals(0f, word.getStart(), 0);
        // 30 frames is 1000 ms of video, so the 3000 ms caption is capped at 1000 - 50 = 950 ms.
        assertEquals(950f, word.getEnd(), 0);
    }

    @Test
    public void oneLineStyleDropsTheLineBreaksTyped() throws Exception {
        openPanel(150);
        root.findViewById(R.id.btn_add_item).performClick();
        idle(600);
        // the second style of the page
        ((androidx.recyclerview.widget.RecyclerView) panel.getChildFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.rv_data)).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        ((EditText) root.findViewById(R.id.subtitle_et)).setText("Hel\nlo");
        root.findViewById(R.id.ivAddSubSure).performClick();
        idle(100);
        root.findViewById(R.id.btnRight).performClick();
        idle(100);

        WordInfo word = EditDataManager.getInstance().getWordInfoList().get(0);
        // With style 102, the typed "Hel\nlo" is kept without its line break as "Hello".
        assertEquals(102, word.getStyleId());
        assertEquals("Hello", word.getText());
    }

    @Test
    public void deletedCaptionLeavesTheVideo() throws Exception {
        openPanel(150);
        addCaption("Gone");
        root.findViewById(R.id.btn_del_item).performClick();
        idle(100);
        // The delete empties the panel's own list at once; the shared list only changes once
        // btnRight commits.
        assertTrue(panel.itemList.isEmpty());
        root.findViewById(R.id.btnRight).performClick();
        idle(100);

        assertTrue(EditDataManager.getInstance().getWordInfoList().isEmpty());
    }

    @Test
    public void backWithoutChangesLeavesAtOnceAndAfterAnAddAsksFirst() throws Exception {
        openPanel(150);
        // With nothing added, btnLeft closes the panel straight away and shows no dialog.
        root.findViewById(R.id.btnLeft).performClick();
        idle(100);
        assertNull(editor.getPanel());
        assertNull(ShadowDialog.getLatestDialog());

        // Reopens the panel; panel and root are reassigned because openPanel is not used here.
        EditorTestSupport.clickShown(editor, R.id.rb_word);
        panel = (SubtitleFragment) editor.getPanel();
        root = panel.getView();
        waitUntil(() -> EditorReleaser.getInstance().findStyle(101) != null);
        addCaption("Dropped");
        root.findViewById(R.id.btnLeft).performClick();
        idle(100);
        // After an unconfirmed add, btnLeft keeps the same panel open and asks first.
        assertSame(panel, editor.getPanel());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Presses the dialog's button labelled with the sure string; this leaves the panel and
        // drops the caption.
        RotatePanelTest.findButton(dialog.getWindow().getDecorView(), editor.getString(R.string.sure)).performClick();
        idle(100);

        assertNull(editor.getPanel());
        assertTrue(EditDataManager.getInstance().getWordInfoList().isEmpty());
    }

    @Test
    public void fontPickedFromTheCatalogueIsDownloadedAndUsedByTheCaption() throws Exception {
        java.io.File font = folder.newFile("round.ttf");
        // A five-byte file stands in for the font; only its name and length are checked below.
        java.nio.file.Files.write(font.toPath(), new byte[]{0, 1, 0, 0, 7});
        // The catalogue entry's url is a file URI, so the download reads the local file.
        JSONObject body = new JSONObject().put("type", "ttf")
                .put("category", new JSONObject().put("id", "ttf").put("name", "Fonts"))
                .put("items", new JSONArray().put(new JSONObject().put("name", "Round").put("key", "round")
                        .put("url", font.toURI().toString())));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/v1/ext/publish").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        openPanel(150);
        root.findViewById(R.id.btn_add_item).performClick();
        idle(600);
        root.findViewById(R.id.subtitle_font).performClick();
        android.widget.ListView fonts = root.findViewById(R.id.gridview_ttf);
        // the default font, then the catalogue's
        waitUntil(() -> fonts.getAdapter().getCount() == 2);
        // Position 1 is the catalogue's font; position 0 is the default.
        fonts.performItemClick(null, 1, 1);
        // The font is fetched asynchronously, so the test polls until a local path is set.
        waitUntil(() -> panel.selectedItem.getTtfLocalPath() != null);

        String path = panel.selectedItem.getTtfLocalPath();
        assertEquals("round.ttf", new java.io.File(path).getName());
        // Five bytes, the same as the file written, so the whole file was copied.
        assertEquals(5, new java.io.File(path).length());
        assertEquals(path, panel.selectedItem.getInputTTF());
        // The registry maps the entry's key "round" to the same downloaded path.
        assertEquals(path, com.dordavia.catalog.ListenerRegistry.getInstance().getTtfPath("round"));
    }
}
