package com.dordavia.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;
import com.dordavia.MoreMusicActivity;
import com.dordavia.fragment.AudioInfo;
import com.dordavia.listener.ResizeCallback;
import com.dordavia.model.SoundInfo;
import com.dordavia.model.CollageInfo;
import com.dordavia.model.GraffitiInfo;
import com.dordavia.model.ICommon;
import com.dordavia.model.WordInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The editor's time conversions (the timeline keeps seconds as float, the views milliseconds as
 * int), the ids of new timeline items, lookups of the item under a time, and small view helpers.
 */
public class TimeUtils {

    private static final AtomicInteger lastId = new AtomicInteger((int) (System.currentTimeMillis() & 0xffff));

    public static float toSeconds(int ms) {
        return MiscUtils.ms2s(ms);
    }

    public static float msToSeconds(int ms) {
        return toSeconds(ms);
    }

    public static float msToS(int ms) {
        return toSeconds(ms);
    }

    public static float ms2s(int ms) {
        return toSeconds(ms);
    }

    public static float msLongToS(long ms) {
        return ms / 1000f;
    }

    /**
     * Rounded to the nearest millisecond.
     */
    public static int toMillis(float seconds) {
        return MiscUtils.s2ms(seconds);
    }

    public static int sToMs(float seconds) {
        return toMillis(seconds);
    }

    public static int secondsToMs(float seconds) {
        return toMillis(seconds);
    }

    public static int s2ms(float seconds) {
        return toMillis(seconds);
    }

    public static int toMs(float seconds) {
        return toMillis(seconds);
    }

    public static int toMilliseconds(float seconds) {
        return toMillis(seconds);
    }

    /**
     * A time in ms as the engine's timeline takes it (seconds).
     */
    public static float toTimeline(int ms) {
        return toSeconds(ms);
    }

    /**
     * A new id, different from every id handed out before in this process.
     */
    public static int nextId() {
        return lastId.incrementAndGet();
    }

    public static int nextNId() {
        return nextId();
    }

    public static int newId() {
        return nextId();
    }

    public static int createId() {
        return nextId();
    }

    public static int newSoundId() {
        return nextId();
    }

    /**
     * Start and end (ms) of a timeline item.
     */
    interface Range<T> {
        int start(T item);

        int end(T item);
    }

    /**
     * The item whose [start, end] holds timeMs. When the item at preferred holds it, that one
     * (items may overlap and the selected one stays selected); else the first one; null if none.
     */
    static <T> T findAt(List<T> items, int timeMs, int preferred, Range<T> range) {
        if (items == null) {
            return null;
        }
        if (preferred >= 0 && preferred < items.size()) {
            T item = items.get(preferred);
            if (item != null && range.start(item) <= timeMs && timeMs <= range.end(item)) {
                return item;
            }
        }
        for (T item : items) {
            if (item != null && range.start(item) <= timeMs && timeMs <= range.end(item)) {
                return item;
            }
        }
        return null;
    }

    private static final Range<EffectInfo> EFFECT_RANGE = new Range<EffectInfo>() {
        @Override
        public int start(EffectInfo item) {
            return toMillis(item.getStartTime());
        }

        @Override
        public int end(EffectInfo item) {
            return toMillis(item.getEndTime());
        }
    };

    public static EffectInfo findEffectAt(List<EffectInfo> effects, int timeMs, int preferred) {
        return findAt(effects, timeMs, preferred, EFFECT_RANGE);
    }

    /**
     * Same size and equal items in the same order; two nulls are the same.
     */
    public static boolean isSameList(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }

    public static boolean isImage(MediaObject media) {
        return media != null && media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return root == null ? null : (T) root.findViewById(id);
    }

    public static <T extends View> T findChildView(View root, int id) {
        return findView(root, id);
    }

    /**
     * The drawable resource drawn into a bitmap of its own size.
     */
    public static Bitmap getBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return getBitmap(context, resId);
    }

    public static Bitmap decodeBitmap(Context context, int resId) {
        return getBitmap(context, resId);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Doodles and boxes (mosaic, blur, logo removal) on the timeline. */
    private static final Range<Object> ITEM_RANGE = new Range<Object>() {
        @Override
        public int start(Object item) {
            return item instanceof GraffitiInfo ? ((GraffitiInfo) item).getTimelineFrom()
                    : ((ICommon) item).getStart();
        }

        @Override
        public int end(Object item) {
            return item instanceof GraffitiInfo ? ((GraffitiInfo) item).getTimelineTo()
                    : ((ICommon) item).getEnd();
        }
    };

    /** The doodle or box shown at timeMs (the one at preferred first), null if none. */
    @SuppressWarnings("unchecked")
    public static Object findItemAt(ArrayList<?> items, int timeMs, int preferred) {
        return findAt((List<Object>) items, timeMs, preferred, ITEM_RANGE);
    }

    /** Index of the doodle with this id, -1 if none. */
    public static int indexOfTime(ArrayList<GraffitiInfo> items, int id) {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the item with this id (a box or an overlay), -1 if none. */
    public static int indexOfId(List<?> items, int id) {
        for (int i = 0; items != null && i < items.size(); i++) {
            Object item = items.get(i);
            int itemId = item instanceof ICommon ? ((ICommon) item).getId()
                    : item instanceof AudioInfo ? ((AudioInfo) item).getId()
                    : ((CollageInfo) item).getId();
            if (itemId == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A PNG of the media's picture (a video's first frame), width px wide, in the temp folder;
     * null when the picture cannot be read.
     */
    public static String createThumbnail(Context context, MediaObject media, int width) {
        Bitmap frame;
        if (isImage(media)) {
            frame = android.graphics.BitmapFactory.decodeFile(media.getMediaPath());
        } else {
            android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
            try {
                retriever.setDataSource(media.getMediaPath());
                frame = retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                frame = null;
            } finally {
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        if (frame == null || frame.getWidth() == 0 || width <= 0) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frame, width,
                Math.max(1, width * frame.getHeight() / frame.getWidth()), true);
        String path = PathUtils.getTempFilePath("thumb", "png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** An angle in degrees folded into 0..359. */
    public static int convertAngle(int angle) {
        return ((angle % 360) + 360) % 360;
    }

    private static final Range<SoundInfo> SOUND_RANGE = new Range<SoundInfo>() {
        @Override
        public int start(SoundInfo item) {
            return item.getStart();
        }

        @Override
        public int end(SoundInfo item) {
            return item.getEnd();
        }
    };

    private static final Range<AudioInfo> AUDIO_RANGE = new Range<AudioInfo>() {
        @Override
        public int start(AudioInfo item) {
            return item.getStartRecordTime();
        }

        @Override
        public int end(AudioInfo item) {
            return item.getEndRecordTime();
        }
    };

    /** The music or sound effect playing at timeMs (the one at preferred first), null if none. */
    public static SoundInfo findSoundAt(ArrayList<SoundInfo> sounds, int timeMs, int preferred) {
        return findAt(sounds, timeMs, preferred, SOUND_RANGE);
    }

    /** The voice-over playing at timeMs (the one at preferred first), null if none. */
    public static AudioInfo findAt(ArrayList<AudioInfo> audios, int timeMs, int preferred) {
        return findAt(audios, timeMs, preferred, AUDIO_RANGE);
    }

    /** Whether the editor has its music library screen. */
    public static boolean hasMusicModule(Context context) {
        return new Intent(context, MoreMusicActivity.class)
                .resolveActivity(context.getPackageManager()) != null;
    }

    /** Index of the music or sound effect with this id, -1 if none. */
    public static int indexOfSound(ArrayList<SoundInfo> sounds, int id) {
        return indexOfId(sounds, id);
    }

    public static float msToSeconds(long ms) {
        return msLongToS(ms);
    }
    /**
     * The media as an overlay can use it: a video must have a picture size and a length (one the
     * engine cannot read is refused).
     */
    public static MediaObject prepareMedia(MediaObject media) throws InvalidArgumentException {
        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                && (media.getWidth() <= 0 || media.getHeight() <= 0 || media.getIntrinsicDuration() <= 0)) {
            throw new InvalidArgumentException("Media can't be used: " + media.getMediaPath());
        }
        return media;
    }

    private static final Range<CollageInfo> COLLAGE_RANGE = new Range<CollageInfo>() {
        @Override
        public int start(CollageInfo item) {
            return item.getSubInfo().getTimelinefrom();
        }

        @Override
        public int end(CollageInfo item) {
            return item.getSubInfo().getTimelineTo();
        }
    };

    /** The overlay shown at timeMs (the one at preferred first), null if none. */
    public static Object findCollageAt(List<CollageInfo> collages, int timeMs, int preferred) {
        return findAt(collages, timeMs, preferred, COLLAGE_RANGE);
    }

    /**
     * Gives the preview the aspect of a width x height output (its frame fits that into the area
     * it has) and calls back once the preview has laid out at it. relayout, when not null, is laid
     * out again with it.
     */
    public static void resizeVideo(float oldAspect, int width, int height, View relayout,
                                   ResizeCallback callback, int areaWidth, int areaHeight,
                                   VirtualVideo video, VirtualVideoView preview) {
        float aspect = width / (float) height;
        preview.setPreviewAspectRatio(aspect);
        if (relayout != null) {
            relayout.requestLayout();
        }
        preview.requestLayout();
        preview.post(callback::onResized);
    }

    private static final Range<WordInfo> WORD_RANGE = new Range<WordInfo>() {
        @Override
        public int start(WordInfo item) {
            return (int) item.getStart();
        }

        @Override
        public int end(WordInfo item) {
            return (int) item.getEnd();
        }
    };

    /** The caption shown at timeMs (the one at preferred first), null if none. */
    public static Object findInfoAt(List<WordInfo> infos, int timeMs, int preferred) {
        return findAt(infos, timeMs, preferred, WORD_RANGE);
    }

    /** Index of the caption with this id, -1 if none. */
    public static int indexOfInfo(List<WordInfo> infos, int id) {
        for (int i = 0; infos != null && i < infos.size(); i++) {
            if (infos.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Whether (x, y) lies inside the polygon of points (even-odd rule); false for no points. */
    public static boolean containsPoint(List<PointF> points, float x, float y) {
        if (points == null || points.size() < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            PointF a = points.get(i);
            PointF b = points.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
