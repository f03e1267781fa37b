/*
 * Checks how a Lottie-style data.json loads into a SceneItem: frame numbers become seconds at the
 * "fr" rate, image layers (ty 2) are kept and ordered, and trims stay inside the template. The
 * load helper writes the JSON to a fresh temp folder and starts the asynchronous load. It then
 * pumps the main looper until the listener reports back, and both tests build on the item it
 * returns.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AEFragmentItem;
import com.alvaza.models.internal.AELayer;
import com.alvaza.models.internal.SceneItem;
import com.alvaza.utils.AEFragmentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AeTemplateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SceneItem load(String json) throws Exception {
        File dir = folder.newFolder();
        FileUtils.writeText2File(json, new File(dir, "data.json"));
        // A one-element array lets the anonymous listener hand its result out, since it can only
        // capture effectively final locals.
        final AEFragmentInfo[] result = new AEFragmentInfo[1];
        AEFragmentUtils.load(dir.getAbsolutePath(), new AEFragmentUtils.AEFragmentListener() {
            @Override
            public void onLoadComplete(AEFragmentInfo info) {
                result[0] = info;
            }

            @Override
            public void onLoadFailed(int errorCode, String msg) {
                // A failed load turns into an AssertionError carrying the loader's message.
                throw new AssertionError(msg);
            }
        });
        // Waits up to 500 rounds of 10 ms (about 5 s), idling the main looper each round so work
        // posted to it can run and deliver the callback.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        // The cast requires the loader to return a SceneItem for this folder.
        return (SceneItem) result[0];
    }

    @Test
    public void framesBecomeSecondsAndImageLayersAreSorted() throws Exception {
        SceneItem item = load("{\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":250,"
                + "\"assets\":[{\"id\":\"image_0\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"img_0.png\"},"
                + "{\"id\":\"image_1\",\"w\":400,\"h\":200,\"u\":\"images/\",\"p\":\"img_1.png\"},"
                + "{\"id\":\"image_2\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"bg.png\"}],"
                + "\"layers\":[{\"ty\":2,\"nm\":\"img_1.png\",\"refId\":\"image_1\",\"ip\":125,\"op\":250},"
                + "{\"ty\":4,\"nm\":\"shape\"},"
                + "{\"ty\":2,\"nm\":\"img_0.png\",\"refId\":\"image_0\",\"ip\":0,\"op\":125},"
                + "{\"ty\":2,\"nm\":\"background\",\"refId\":\"image_2\",\"ip\":0,\"op\":250}]}");

        assertEquals(720, item.getWidth());
        // 250 frames at 25 fps give 10 s, and 720 / 1280 gives the 0.5625 ratio below.
        assertEquals(10f, item.getDuration(), 1e-6);
        assertEquals(0.5625f, item.getAspectRatio(), 1e-6);
        // Of the four layers, the shape (ty 4) is expected to be dropped and the one named
        // background to go to the background list. That leaves two, ordered by start: image_0 (ip
        // 0) before image_1 (ip 125).
        assertEquals(2, item.getLayers().size());
        AELayer first = item.getLayers().get(0);
        assertEquals("image_0", first.getRefId());
        // op 125 / 25 fps = 5 s, half of the 10 s template, hence a play ratio of 0.5.
        assertEquals(5f, first.getEndTime(), 1e-6);
        assertEquals(0.5f, first.getPlayRatio(), 1e-6);
        AELayer second = item.getLayers().get(1);
        assertEquals(5f, second.getStartTime(), 1e-6);
        // image_1's asset is 400 × 200, so its ratio is 2.
        assertEquals(2f, second.getAspectRatio(), 1e-6);
        assertEquals(1, item.getBackgroundLayers().size());
        assertEquals("image_2", item.getBackgroundLayers().get(0).getRefId());
    }

    @Test
    public void trimIsClampedToTheTemplateAndSetsThePlacedLength() throws Exception {
        // (210 - 30) / 30 fps = 6 s of template.
        SceneItem item = load("{\"w\":100,\"h\":100,\"fr\":30,\"ip\":30,\"op\":210,\"layers\":[]}");
        assertEquals(6f, item.getDuration(), 1e-6);
        item.setTrimStart(1);
        // A trim end past the 6 s length is clamped to 6.
        item.setTrimEnd(20);
        assertEquals(6f, item.getTrimEnd(), 1e-6);

        // Placed at 4 s with trim 1..6 s, the piece lasts 5 s and ends at 9 s; playing half of it
        // lasts 2.5 s.
        AEFragmentItem placed = new AEFragmentItem(item, 4, item.getTrimStart(), item.getTrimEnd(), false);
        assertEquals(5f, placed.getDuration(), 1e-6);
        assertEquals(9f, placed.getEndTime(), 1e-6);
        placed.setPlayRange(0, 0.5f);
        assertEquals(2.5f, placed.getPlayDuration(), 1e-6);
    }
}
