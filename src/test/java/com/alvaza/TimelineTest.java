/*
 * Checks timeline arithmetic: how trim, speed and a timeline range set a media item's lengths, and
 * how scene lengths add up. It also checks how a clip rect of a given ratio is fitted, and how
 * TimeEffectParser splits one video into pieces for slow motion and repeat. Media objects come
 * from empty temp files whose length is set directly with setIntrinsicDuration.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.EffectItem;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.aefragment.ListUtils;
import com.alvaza.utils.aefragment.TimeEffectParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaObject media(float seconds) throws IOException, InvalidArgumentException {
        File file = folder.newFile();
        MediaObject media = new MediaObject(file.getAbsolutePath());
        // The temp file is empty, so the length is given here instead of being read from the file.
        media.setIntrinsicDuration(seconds);
        return media;
    }

    @Test
    public void playedLengthIsTheTrimDividedBySpeed() throws Exception {
        MediaObject media = media(10);
        media.setTimeRange(2, 8);
        media.setSpeed(2);
        // Trim 2..8 s is 6 s; at 2x it plays in 3 s, and without a timeline range the line length
        // matches.
        assertEquals(3f, media.getDuration(), 1e-6);
        assertEquals(3f, media.getLineDuration(), 1e-6);
        media.setTimelineRange(1, 5);
        // An explicit timeline range of 1..5 s makes the line length 4 s regardless of the played
        // length.
        assertEquals(4f, media.getLineDuration(), 1e-6);
    }

    @Test
    public void sceneEndsWithItsLatestMediaAndScenesAddUp() throws Exception {
        Scene first = new Scene();
        first.addMedia(media(3));
        MediaObject placed = media(2);
        placed.setTimelineRange(1, 4.5f);
        first.addMedia(placed);
        Scene second = new Scene();
        second.addMedia(media(2.5f));
        // A scene ends when its latest media ends: 4.5 s from the placed one, beyond the first's 3
        // s. The two scenes then sum to 4.5 + 2.5 = 7 s.
        assertEquals(4.5f, first.getDuration(), 1e-6);
        assertEquals(7f, ListUtils.getDuration(Arrays.asList(first, second)), 1e-6);
    }

    @Test(expected = InvalidArgumentException.class)
    public void missingFileIsRefused() throws Exception {
        // The constructor refuses a path with no file behind it.
        new MediaObject(new File(folder.getRoot(), "missing.mp4").getAbsolutePath());
    }

    @Test
    public void fitsTheLargestCentredRectOfTheRatio() {
        Rect rect = new Rect();
        MiscUtils.fixClipRect(16f / 9, 1000, 1000, rect);
        // A 16:9 box in 1000 × 1000 is 1000 × 562.5, centred from 218.75 to 781.25; the rect holds
        // 218 and 781.
        assertEquals(new Rect(0, 218, 1000, 781), rect);
        MiscUtils.fixClipRect(1f, 1920, 1080, rect);
        // A square in 1920 × 1080 is 1080 wide, centred from (1920 - 1080) / 2 = 420 to 1500.
        assertEquals(new Rect(420, 0, 1500, 1080), rect);
    }

    @Test
    public void slowMotionStretchesTheMiddleAndMovesTheRest() {
        VideoObject video = new VideoObject("/sdcard/clip.mp4", 0, 0, 10000, false);
        video.setTrim(0, 10000);
        List<VisualM> visuals = new ArrayList<>();
        visuals.add(video);
        EffectItem slow = new EffectItem(null, -1, EffectType.SLOW, 2, 2, 0.5f);

        // Three pieces are expected: source 0..2 s unchanged, then source 2..4 s at 0.5x taking 4
        // s of timeline (2000 to 6000). The remaining 6 s of source shift to 6000..12000, so the
        // line grows by 2 s.
        TimeEffectParser.parse(null, 0, slow, visuals, slow.getConfig());

        assertEquals(3, visuals.size());
        VideoObject before = (VideoObject) visuals.get(0);
        VideoObject middle = (VideoObject) visuals.get(1);
        VideoObject after = (VideoObject) visuals.get(2);
        assertEquals(0, before.getTimelineStart());
        assertEquals(2000, before.getTimelineEnd());
        assertEquals(2000, middle.getSourceStart());
        assertEquals(4000, middle.getSourceEnd());
        assertEquals(0.5f, middle.getSpeed(), 1e-6);
        assertEquals(6000, middle.getTimelineEnd());
        assertEquals(4000, after.getSourceStart());
        assertEquals(6000, after.getTimelineStart());
        assertEquals(12000, after.getTimelineEnd());
    }

    @Test
    public void repeatPlaysTheRangeAgainBeforeTheRest() {
        VideoObject video = new VideoObject("/sdcard/clip.mp4", 0, 1000, 6000, false);
        video.setTrim(0, 6000);
        List<VisualM> visuals = new ArrayList<>();
        visuals.add(video);
        EffectItem repeat = new EffectItem(null, -1, EffectType.REPEAT, 1, 2, 3);

        // Five pieces are expected: the part before the range, the range three times, then the
        // rest. In the asserted sums, the rest starts after 1000 + 1000 + 3 × 2000 ms and ends at
        // 1000 + 6000 plus two extra plays of the 2000 ms range.
        TimeEffectParser.parse(null, 0, repeat, visuals, repeat.getConfig());

        assertEquals(5, visuals.size());
        VisualM last = visuals.get(4);
        assertEquals(1000 + 1000 + 3 * 2000, last.getTimelineStart());
        assertTrue(last.getTimelineEnd() == 1000 + 6000 + 2 * 2000);
    }
}
