/*
 * Builds template zips with AeTestSupport.templateZip, passing the output file, the folder inside
 * the zip and the config.json text (null for none). It parses them with TemplateParser and checks
 * that names in the config resolve to paths inside the extraction folder. The first test then
 * loads the parsed template through AETemplateLoader and waits on its callback before inspecting
 * the layers. The second feeds unusable zips through assertRefused, which demands one exception
 * type each.
 */
package com.dordavia.ai;

import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AELayer;
import com.alvaza.recorder.api.RecorderCore;
import com.dordavia.AeTestSupport;
import com.dordavia.ae.model.AETemplateInfo;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A downloaded template zip becomes a template the engine loads; zips it cannot use are refused. */
@RunWith(RobolectricTestRunner.class)
public class TemplateParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aZipBecomesATemplateWhoseEditLayersTakeTheCamera() throws Exception {
        // The config names files by relative path and sets a 1 s head, a 2 s tail and forced
        // software decoding.
        File zip = AeTestSupport.templateZip(new File(folder.getRoot(), "love.zip"), "tpl",
                "{\"name\":\"Love\",\"head\":1,\"tail\":2,\"music\":\"music.aac\",\"background\":[\"bg.mp4\"],"
                        + "\"blend\":[{\"file\":\"light.mp4\"}],\"forceSWDecoder\":true}");

        AETemplateInfo info = TemplateParser.parse(zip.getAbsolutePath());

        // Extraction lands beside the zip, in a folder named after it without ".zip", plus the
        // inner "tpl" folder.
        File data = new File(folder.getRoot(), "love/tpl");
        assertEquals(data.getAbsolutePath(), info.getDataPath());
        assertTrue(new File(data, "images/img_0.png").isFile());
        assertEquals(zip.getAbsolutePath(), info.getLocalPath());
        assertEquals("Love", info.getName());
        assertEquals(1f, info.getHeadDuration(), 1e-6);
        assertEquals(2f, info.getTailDuration(), 1e-6);
        // Relative names in the config resolve against the data path, not against the zip's
        // folder.
        assertEquals(new File(data, "music.aac").getAbsolutePath(), info.getMusic().getMusicPath());
        assertEquals(new File(data, "bg.mp4").getAbsolutePath(),
                info.getBackgroundMedias().get(0).getMediaObject().getMediaPath());
        assertEquals(new File(data, "light.mp4").getAbsolutePath(), info.getBlendEffects().get(0).getMediaPath());

        // the template recorder loads it: every EDIT layer shows the camera
        AETemplateInfo[] loaded = new AETemplateInfo[1];
        // The loader answers through the listener, and onFailed fails the test. A one-slot array
        // carries the result out, because the anonymous class can only capture effectively final
        // locals.
        AETemplateLoader.loadTemplate(info, new AETemplateLoader.LoadListener() {
            @Override
            public void onLoaded(AETemplateInfo template) {
                loaded[0] = template;
            }

            @Override
            public void onFailed(String err) {
                fail(err);
            }
        });
        waitUntil(() -> loaded[0] != null);
        // The 10000 duration and 25 frame rate come from the template's own animation data, since
        // config.json sets neither.
        assertEquals(10000, loaded[0].getDuration());
        assertEquals(25, loaded[0].getFrameRate());
        int edit = 0;
        for (AELayer layer : loaded[0].getAEFragmentInfo().getLayers()) {
            if (layer.getLayerType() == AEFragmentInfo.LayerType.EDIT) {
                assertSame(RecorderCore.getCameraMedia(), layer.getMediaObject());
                edit++;
            }
        }
        // Three EDIT layers are found, and each holds the same camera media object.
        assertEquals(3, edit);
        // The config's forceSWDecoder flag reaches the background media.
        assertTrue(loaded[0].getBackgroundMedias().get(0).getMediaObject().isForceSWDecoder());
    }

    @Test
    public void zipsThatAreNoUsableTemplateAreRefused() throws Exception {
        File text = folder.newFile("text.zip");
        // Plain text under a .zip name cannot be opened as a zip and gives an IOException.
        Files.write(text.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        assertRefused(text, IOException.class);

        // The config names a music file the zip does not carry, which is refused with an
        // IOException.
        File missing = AeTestSupport.templateZip(new File(folder.getRoot(), "missing.zip"), "",
                "{\"music\":\"song.mp3\"}");
        assertRefused(missing, IOException.class);

        // A truncated config ("{\"head\":") fails as JSON rather than as I/O.
        File broken = AeTestSupport.templateZip(new File(folder.getRoot(), "broken.zip"), "", "{\"head\":");
        assertRefused(broken, JSONException.class);

        // without config.json the template is its Lottie data alone
        AETemplateInfo plain = TemplateParser.parseTemplate(
                AeTestSupport.templateZip(new File(folder.getRoot(), "plain.zip"), "", null).getAbsolutePath());
        assertEquals(new File(folder.getRoot(), "plain").getAbsolutePath(), plain.getDataPath());
        assertEquals(0f, plain.getHeadDuration(), 1e-6);
        assertTrue(plain.getBackgroundMedias().isEmpty());
    }

    /**
     * fail throws AssertionError, which is an Error and not an Exception. So a zip that parses is
     * reported by that fail, not swallowed by the catch.
     */
    private static void assertRefused(File zip, Class<? extends Exception> expected) {
        try {
            TemplateParser.parse(zip.getAbsolutePath());
            fail(zip.getName() + " was taken");
        } catch (Exception e) {
            assertTrue(zip.getName() + ": " + e, expected.isInstance(e));
        }
    }
}
