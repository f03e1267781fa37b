/*
 * Holds one scene's media, its background choice, its transition and its AE fragment list, and
 * turns the background into an editor image when asked. Callers add media and set a background
 * media or colour. The inner ExtScene holds the editor's rect and group and reads the outer
 * scene's fields when createBGColorImageObject runs, so the image follows the scene as it is at
 * that call. writeToParcel and the Parcel constructor must keep the same field order. clone copies
 * the media, background and transition, but the copy shares the fragment items and the tag.
 */
package com.alvaza.models;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.internal.AEFragmentItem;
import com.alvaza.models.internal.AudioFilterState;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.aefragment.FilterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * One storyboard segment: media shown together, a background, the transition into the next
 * scene and AE fragments placed on it.
 */
public class Scene implements Parcelable {
    /**
     * Live list, also returned by getAllMedia; its size picks the permutation mode, and its
     * entries set the duration and the aspect ratio.
     */
    private List<MediaObject> media = new ArrayList<>();
    private MediaObject background;
    /**
     * Read only when hasBackgroundColor is set; a background media still wins over it in
     * createBGColorImageObject.
     */
    private int backgroundColor = Color.BLACK;
    /**
     * Set by setBackground(int); this flag, not the colour value, tells a chosen black apart from
     * the unused default.
     */
    private boolean hasBackgroundColor;
    private Transition transition;
    private List<AEFragmentItem> aeFragments = new ArrayList<>();
    private Object tag;
    /**
     * Created once for each scene and never replaced; a clone gets a new, empty one.
     */
    private final ExtScene extScene = new ExtScene();

    /**
     * What the editor built for the scene.
     */
    public class ExtScene {
        private Rect sceneRect = new Rect();
        private MGroup group;
        private boolean hasAlpha;

        /**
         * Stores a copy, so later changes to the caller's Rect do not move the scene.
         */
        public void setSceneRect(Rect rect) {
            sceneRect = new Rect(rect);
        }

        public void setMGroup(boolean hasAlpha, MGroup group) {
            this.hasAlpha = hasAlpha;
            this.group = group;
        }

        /**
         * The background behind the scene's media over [start, start + duration) ms: the
         * background media, or a plain colour; null when the scene has neither.
         */
        public ImageObject createBGColorImageObject(boolean isGif, int start, int duration, Rect rect,
                                                    PermutationMode mode, List<VideoObject> videoObjects,
                                                    AudioFilterState audioFilterState) {
            ImageObject image;
            if (background != null) {
                // A video background becomes a VideoObject only when not building a GIF; for a
                // GIF, or for an image background, the media path is drawn as a still ImageObject.
                if (background.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !isGif) {
                    VideoObject video = new VideoObject(background.getMediaPath(), 0, start, duration, false);
                    video.setWidth(background.getWidthInternal());
                    video.setHeight(background.getHeightInternal());
                    // Trim is set only for a real range with trimEnd above trimStart; with both at
                    // 0 the video keeps its whole length.
                    if (background.getTrimEnd() > background.getTrimStart()) {
                        video.setTrim(MiscUtils.s2ms(background.getTrimStart()), MiscUtils.s2ms(background.getTrimEnd()));
                    }
                    FilterFactory.attachAudioState(video, background, audioFilterState);
                    // The caller's list gains the video as a side effect; image and colour
                    // backgrounds add nothing to it.
                    videoObjects.add(video);
                    image = video;
                } else {
                    image = new ImageObject(background.getMediaPath(), duration,
                            background.getWidthInternal(), background.getHeightInternal());
                }
            } else if (hasBackgroundColor) {
                // The colour image has no file and takes the size of the target rect, so the
                // source rectangle set below covers that whole rect.
                image = new ImageObject(null, duration, rect.width(), rect.height());
                image.setParam(27, 0, backgroundColor);
            } else {
                // With neither a background media nor a colour, the caller gets null and draws no
                // background.
                return null;
            }
            // For example, start 2000 and duration 3000 place the background on the timeline from
            // 2000 to 5000 ms.
            image.setTimelineRange(start, start + duration);
            // Maps the whole image, from (0,0) to its width and height, onto rect, so it is scaled
            // to fill the rect.
            image.setClipRects(new Rect(0, 0, image.getWidth(), image.getHeight()), rect);
            return image;
        }
    }

    public Scene() {
    }

    protected Scene(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; changing one side alone
        // misreads every value after the change.
        in.readTypedList(media, MediaObject.CREATOR);
        background = in.readParcelable(MediaObject.class.getClassLoader());
        backgroundColor = in.readInt();
        hasBackgroundColor = in.readInt() != 0;
        // A 0 here means no transition was written, and none of its three values follow.
        if (in.readInt() != 0) {
            // The type comes back by ordinal, so reordering the TransitionType constants changes
            // which transition a parcelled scene restores.
            transition = new Transition(TransitionType.values()[in.readInt()]);
            transition.setDuration(in.readFloat());
            transition.setTitle(in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(media);
        dest.writeParcelable(background, flags);
        dest.writeInt(backgroundColor);
        dest.writeInt(hasBackgroundColor ? 1 : 0);
        // The presence flag comes before the optional transition values so that the reader knows
        // whether to read them.
        dest.writeInt(transition != null ? 1 : 0);
        if (transition != null) {
            dest.writeInt(transition.getType().ordinal());
            dest.writeFloat(transition.getDuration());
            dest.writeString(transition.getTitle());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };

    public List<MediaObject> getAllMedia() {
        return media;
    }

    /**
     * A null media is ignored and leaves the list as it was.
     */
    public void addMedia(MediaObject object) {
        if (object != null) {
            media.add(object);
        }
    }

    /**
     * The MediaObject is built before it is added, so if its constructor throws, the list stays
     * unchanged.
     */
    public MediaObject addMedia(String path) throws InvalidArgumentException {
        MediaObject object = new MediaObject(path);
        media.add(object);
        return object;
    }

    public MediaObject getBackground() {
        return background;
    }

    /**
     * Does not clear hasBackgroundColor; when both are set, the media wins.
     */
    public void setBackground(MediaObject background) {
        this.background = background;
    }

    public void setBackground(int color) {
        backgroundColor = color;
        hasBackgroundColor = true;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Transition getTransition() {
        return transition;
    }

    public void setTransition(Transition transition) throws InvalidArgumentException {
        // A null transition clears it, and a zero duration is accepted; only a negative duration
        // is rejected.
        if (transition != null && transition.getDuration() < 0) {
            throw new InvalidArgumentException("Transition duration < 0");
        }
        this.transition = transition;
    }

    /**
     * The end of the latest media: its timeline end when it has a timeline range, else its
     * played length (seconds).
     */
    public float getDuration() {
        float duration = 0;
        for (MediaObject object : media) {
            // Example: media A with timeline 0..4 and media B with no range and a length of 6 give
            // max(4, 6) = 6; an empty scene gives 0.
            float end = object.getTimelineTo() > object.getTimelineFrom() ? object.getTimelineTo() : object.getDuration();
            duration = Math.max(duration, end);
        }
        return duration;
    }

    /**
     * Width / height of the first media as shown (a quarter turn swaps them); 0 without media.
     */
    public float getDisAspectRatio() {
        if (media.isEmpty()) {
            return 0;
        }
        MediaObject first = media.get(0);
        // A zero width or height returns 0, as an empty scene does, instead of dividing by zero.
        if (first.getWidth() == 0 || first.getHeight() == 0) {
            return 0;
        }
        float ratio = (float) first.getWidth() / first.getHeight();
        // Example: 1920 by 1080 gives 1.78, or 0.5625 when checkIsLandRotate reports a quarter
        // turn.
        return first.checkIsLandRotate() ? 1f / ratio : ratio;
    }

    /**
     * Several media in one scene are shown together.
     */
    public PermutationMode getPermutationMode() {
        return media.size() > 1 ? PermutationMode.COMBINATION_MODE : PermutationMode.LINEAR_MODE;
    }

    public List<AEFragmentItem> getAllAEFragmentList() {
        return aeFragments;
    }

    public ExtScene getExtScene() {
        return extScene;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * A copy with copies of its media.
     */
    @Override
    public Scene clone() {
        // The new Scene brings its own fresh ExtScene, so the editor's rect and group are not
        // carried over.
        Scene copy = new Scene();
        for (MediaObject object : media) {
            copy.media.add(object.clone());
        }
        copy.background = background == null ? null : background.clone();
        copy.backgroundColor = backgroundColor;
        copy.hasBackgroundColor = hasBackgroundColor;
        copy.transition = transition == null ? null : transition.clone();
        // New list, same fragment items: adding or removing fragments on one scene leaves the
        // other alone, but a change to an item shows in both.
        copy.aeFragments = new ArrayList<>(aeFragments);
        copy.tag = tag;
        return copy;
    }
}
