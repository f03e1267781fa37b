/*
 * Static helpers that turn project data into editor objects. Scene lengths are summed, watermark
 * and trailer files become ImageObject or VideoObject clips added to an editor or sink, captions
 * are converted and bound back to their sources, and effect items become AnimationEffects. Times
 * arrive in seconds and pass through MiscUtils.s2ms before reaching timeline objects. Several
 * helpers first probe a file with EnhanceVideoEditor.getMediaInfo into a fresh VideoConfiguration
 * and then use its width, height or duration. No helper keeps state between calls.
 */
package com.alvaza.utils.aefragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EditorSink;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.SubtitleItem;
import com.alvaza.internal.editor.modal.TextureItem;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AudioFilterState;
import com.alvaza.models.internal.EffectItem;
import com.alvaza.utils.MiscUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers VirtualVideo builds its timeline with.
 */
public class ListUtils {

    /**
     * The scenes play one after another: the sum of their lengths, seconds.
     */
    public static float getDuration(List<Scene> scenes) {
        // An empty list gives 0.
        float duration = 0;
        for (Scene scene : scenes) {
            duration += scene.getDuration();
        }
        return duration;
    }

    /**
     * Saves count frames, one every sampleTime ms from 0 (within videoTime seconds), as
     * saveTo_0.jpg, saveTo_1.jpg, ...
     *
     * @return false when a frame could not be taken or written
     */
    public static boolean getSnapShots(String path, String saveTo, float videoTime, int sampleTime, int count) {
        VideoConfiguration info = new VideoConfiguration();
        EnhanceVideoEditor.getMediaInfo(path, info, null);
        // No size means the file could not be probed, so nothing is written.
        if (info.getWidth() <= 0 || info.getHeight() <= 0) {
            return false;
        }
        // The loop stops after count frames or once the next sample time passes the video length.
        // For example, if videoTime maps to 2000 ms, sampleTime 800 and count 5 give frames at 0,
        // 800 and 1600, so three files are written.
        for (int i = 0; i < count && i * sampleTime <= MiscUtils.s2ms(videoTime); i++) {
            Bitmap bitmap = Bitmap.createBitmap(info.getWidth(), info.getHeight(), Bitmap.Config.ARGB_8888);
            try {
                // A failure returns at once and leaves the frames already written on disk.
                if (!EnhanceVideoEditor.getSnapShot(path, bitmap, i * sampleTime, false)) {
                    return false;
                }
                try (FileOutputStream out = new FileOutputStream(saveTo + "_" + i + ".jpg")) {
                    // The stream closes before the finally block recycles the bitmap, and the
                    // finally block also runs on every early return.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    return false;
                }
            } finally {
                bitmap.recycle();
            }
        }
        return true;
    }

    /**
     * Gives the music (or, with musicPath null, the videos' own sound) the filter.
     */
    public static void setMusicFilter(List<VideoObject> videos, List<AudioObject> audios, String musicPath,
                                      MusicFilterType filter, float strength,
                                      MusicFilterType.MusicReverbOption[] reverb,
                                      MusicFilterType.MusicReverbOption[] echo) {
        AudioFilterState state = new AudioFilterState();
        state.setFilterType(filter);
        state.setCustomOptions(strength, reverb, echo);
        // custom is non-null only for MUSIC_FILTER_CUSTOM, so any other filter passes only its
        // ordinal.
        AudioFilterState custom = FilterFactory.createAudioFilter(state);
        // A null musicPath applies the filter to every video. Otherwise audios are matched by
        // exact path, so every track with that path gets the filter and the videos are left alone.
        if (musicPath == null) {
            for (VideoObject video : videos) {
                video.setMusicFilter(filter.ordinal(), custom);
            }
            return;
        }
        for (AudioObject audio : audios) {
            if (musicPath.equals(audio.getPath())) {
                audio.setMusicFilter(filter.ordinal(), custom);
            }
        }
    }

    /**
     * Puts the watermark image over the video: in its rectangle (0..1 of the frame), or at its
     * natural size placed by gravity and offsets (0..1 of the frame); until the end of the
     * scenes when it has no end time.
     */
    public static void applyWatermark(Watermark watermark, EnhanceVideoEditor editor, VirtualVideo.Size size,
                                      List<Scene> scenes) {
        if (watermark == null || !EnhanceVideoEditor.fileExists(watermark.getPath())) {
            return;
        }
        VideoConfiguration info = new VideoConfiguration();
        EnhanceVideoEditor.getMediaInfo(watermark.getPath(), info, null);
        int from = MiscUtils.s2ms(watermark.getStartTime());
        // An end that is not after the start means "until the end". For example, a start of 3, an
        // end of 0 and scenes of 4 s and 6 s give 3000 to 10000.
        int to = watermark.getEndTime() > watermark.getStartTime()
                ? MiscUtils.s2ms(watermark.getEndTime()) : MiscUtils.s2ms(getDuration(scenes));
        Rect frame = new Rect(0, 0, size.width, size.height);
        Rect show = new Rect();
        RectF rect = watermark.getShowRect();
        if (rect != null && !rect.isEmpty()) {
            // The show rectangle's fractions are scaled to output pixels.
            show.set(Math.round(rect.left * size.width), Math.round(rect.top * size.height),
                    Math.round(rect.right * size.width), Math.round(rect.bottom * size.height));
        } else {
            // A gravity of 0 falls back to top-start. Gravity.apply places a box of the
            // watermark's own pixel size inside the frame, with the offsets scaled from fractions
            // to pixels.
            Gravity.apply(watermark.getGravity() == 0 ? Gravity.TOP | Gravity.START : watermark.getGravity(),
                    info.getWidth(), info.getHeight(), frame,
                    Math.round(watermark.getXAdj() * size.width), Math.round(watermark.getYAdj() * size.height), show);
        }
        ImageObject image = new ImageObject(watermark.getPath(), to - from, info.getWidth(), info.getHeight());
        image.setTimelineRange(from, to);
        // The whole watermark image is the crop, and show is where it lands.
        image.setClipRects(new Rect(0, 0, info.getWidth(), info.getHeight()), show);
        image.setEnabled(true);
        editor.addMedia(image);
    }

    /**
     * Puts the trailer clip after the end of what the sink holds.
     */
    public static void applyTrailer(EditorSink sink, Trailer trailer) {
        if (trailer == null || !EnhanceVideoEditor.fileExists(trailer.getPath())) {
            return;
        }
        // start stays 0 for any other sink type. An EnhanceVideoEditor's duration is used as it
        // stands, while the view's duration goes through s2ms.
        int start = 0;
        if (sink instanceof EnhanceVideoEditor) {
            start = ((EnhanceVideoEditor) sink).getDuration();
        } else if (sink instanceof VirtualVideoView) {
            start = MiscUtils.s2ms(((VirtualVideoView) sink).getDuration());
        }
        VideoConfiguration info = new VideoConfiguration();
        EnhanceVideoEditor.getMediaInfo(trailer.getPath(), info, null);
        int length = MiscUtils.s2ms(trailer.getDuration());
        ImageObject clip;
        // A positive probed duration is taken to mean a video file; otherwise the file is placed
        // as a still image of the trailer's length.
        if (info.getDuration() > 0) {
            clip = new VideoObject(trailer.getPath(), 0, start, length, false);
            clip.setWidth(info.getWidth());
            clip.setHeight(info.getHeight());
        } else {
            clip = new ImageObject(trailer.getPath(), length, info.getWidth(), info.getHeight());
        }
        clip.setTimelineRange(start, start + length);
        clip.setEnabled(true);
        sink.addMedia(clip);
        // The fade covers the first fadeDuration of the trailer, starting at the same time as the
        // trailer.
        if (trailer.getFadeDuration() > 0) {
            sink.addMedia(new AnimationEffects(VisualM.AnimationType.FADE_IN, start,
                    start + MiscUtils.s2ms(trailer.getFadeDuration())));
        }
    }

    /**
     * Timeline items of the captions: each caption image, then the images of each styled
     * caption. Every caption keeps what was made for it.
     */
    public static List<SubtitleItem> createSubtitleItems(List<CaptionLiteObject> lites, VirtualVideo.Size size,
                                                         CaptionConverter converter, List<CaptionObject> captions) {
        List<SubtitleItem> items = new ArrayList<>();
        // The output size is set once, before any convert call.
        converter.setOutputSize(size);
        for (CaptionLiteObject lite : lites) {
            List<SubtitleItem> made = converter.convert(lite);
            // Each lite is bound to exactly the list its conversion added to items.
            lite.bindInternalObject(made);
            items.addAll(made);
        }
        for (CaptionObject caption : captions) {
            java.util.Map<String, List<SubtitleItem>> made = new java.util.LinkedHashMap<>();
            for (CaptionLiteObject lite : caption.getList()) {
                List<SubtitleItem> list = converter.convert(lite);
                // The map is keyed by path, so two lites with the same path in one caption leave
                // only the last list in the map, although both lists are added to items.
                made.put(lite.getPath(), list);
                items.addAll(list);
            }
            caption.bindInternalObject(made);
        }
        return items;
    }

    /**
     * Mask captions become visuals blended over the video.
     */
    public static List<BlendVisualM> createMaskSubtitleVisuals(List<CaptionLiteObject> lites, VirtualVideo.Size size) {
        List<BlendVisualM> visuals = new ArrayList<>();
        for (CaptionLiteObject lite : lites) {
            SubtitleItem item = CaptionConverter.createItem(lite, size);
            // The show rectangle's fractions become frame pixels, and the timing comes from the
            // SubtitleItem that createItem builds.
            BlendVisualM visual = new BlendVisualM(lite.getPath(), item.getTimelineFrom(), item.getTimelineTo(),
                    new RectF(lite.getShowRectF().left * size.width, lite.getShowRectF().top * size.height,
                            lite.getShowRectF().right * size.width, lite.getShowRectF().bottom * size.height));
            lite.bindInternalObject(visual);
            visuals.add(visual);
        }
        return visuals;
    }

    /**
     * Textures shared by the scenes' visuals; scenes here bring none.
     */
    public static List<TextureItem> createTextureItems(List<Scene> scenes, List<VisualM> visuals) {
        return new ArrayList<>();
    }

    /**
     * Filter effects (not time effects, which change the clips themselves) become whole-frame
     * effects over their time ranges.
     */
    public static List<AnimationEffects> createAnimationEffects(List<EffectItem> items) {
        List<AnimationEffects> effects = new ArrayList<>();
        if (items == null) {
            return effects;
        }
        for (EffectItem item : items) {
            EffectType type = item.getType();
            // Time effects are the enum range from SLOW to REVERSE in declaration order, so a
            // constant added inside that range becomes a time effect.
            boolean timeEffect = type.ordinal() >= EffectType.SLOW.ordinal() && type.ordinal() <= EffectType.REVERSE.ordinal();
            // Zero-length or reversed ranges are dropped.
            if (!timeEffect && item.getEnd() > item.getStart()) {
                effects.add(new AnimationEffects(item.getId(), MiscUtils.s2ms(item.getStart()), MiscUtils.s2ms(item.getEnd())));
            }
        }
        return effects;
    }
}
