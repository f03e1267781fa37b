/*
 * Keeps a caption's text style, placement and time range, and turns them into a single image for
 * the video. render() draws the text with its stroke, frame image and background into a cache PNG,
 * then replaces the rendered list with one CaptionLiteObject carrying the display rectangle and
 * time range. apply and quitEditCaptionMode call it, then updateCaption hands the caption to the
 * VirtualVideo, which needs setVirtualVideo to have stored a view first. Placement is either an
 * explicit showRectF or the base size scaled about center: setting the centre or scale clears the
 * rectangle, and setting the rectangle moves the centre.
 */
package com.alvaza.models.caption;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.TextLayout;
import com.alvaza.utils.aefragment.TextRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An editable styled caption. Applying it renders the text to an image (one
 * CaptionLiteObject) placed at its centre, scale and rotation over its time range.
 */
public class CaptionObject implements Cloneable {

    public enum CaptionType {
        sub, word, sticker
    }

    /**
     * Size of the text layout in pixels, and the caption's unscaled size against a 1280 x 720
     * frame: at scale 1 it covers 640/1280 = 0.5 of the width and 160/720 ≈ 0.22 of the height.
     */
    private static final int BASE_WIDTH = 640;
    private static final int BASE_HEIGHT = 160;
    /**
     * Text size in pixels for the fill and stroke paints; it is also handed to TextLayout in place
     * of 0 when autoWrap is on.
     */
    private static final int FONT_SIZE = 48;

    private String text;
    private int textColor = Color.WHITE;
    /**
     * Used as 0..1: render clamps it and scales it to 0..255, so 0.5 becomes 128.
     */
    private float textAlpha = 1f;
    private boolean bold;
    private boolean italic;
    private int shadowColor;
    private float shadowRadius;
    private int strokeColor;
    private float strokeWidth;
    private int backgroundColor;
    /** The style's frame image drawn under the text, null for none. */
    private String framePath;
    private CaptionType captionType = CaptionType.sub;
    private String fontPath;
    private boolean autoWrap = true;
    private TextLayout.Alignment alignment = TextLayout.Alignment.center;
    private PointF center = new PointF(0.5f, 0.5f);
    private float scale = 1f;
    private float rotation;
    /**
     * When non-null, this rectangle (0..1 of the frame) wins over center and scale in
     * getCaptionDisplayRectF; setCenter and setScale clear it.
     */
    private RectF showRectF;
    private float timelineFrom;
    private float timelineTo;
    /**
     * Corner points set from outside; while the list is non-empty, getListPoint returns a copy of
     * them instead of computing the rotated rectangle.
     */
    private List<PointF> points = new ArrayList<>();
    private List<AnimationObject> animations = new ArrayList<>();
    /**
     * Replaced by a new list on every render, so references taken earlier through getList keep the
     * old images.
     */
    private List<CaptionLiteObject> rendered = new ArrayList<>();
    private Object bound;
    private boolean editing;
    private VirtualVideo virtualVideo;
    private VirtualVideoView view;

    public CaptionObject(String text) {
        this.text = text == null ? "" : text;
    }

    public List<CaptionLiteObject> getList() {
        return rendered;
    }

    public void bindInternalObject(Object object) {
        bound = object;
    }

    public Object getBindInternalObject() {
        return bound;
    }

    /**
     * The copy gets its own point, rectangle and lists, but it shares the list elements, including
     * the rendered CaptionLiteObject instances, and the video and view; the bound object is
     * dropped.
     */
    @Override
    public CaptionObject clone() {
        try {
            CaptionObject copy = (CaptionObject) super.clone();
            copy.center = new PointF(center.x, center.y);
            copy.showRectF = showRectF == null ? null : new RectF(showRectF);
            copy.points = new ArrayList<>(points);
            copy.animations = new ArrayList<>(animations);
            copy.rendered = new ArrayList<>(rendered);
            copy.bound = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Both are needed, because updateCaption and removeCaption do nothing while the view is unset.
     */
    public void setVirtualVideo(VirtualVideo virtualVideo, VirtualVideoView view) throws InvalidArgumentException {
        if (virtualVideo == null || view == null) {
            throw new InvalidArgumentException("virtualVideo or view is null");
        }
        this.virtualVideo = virtualVideo;
        this.view = view;
    }

    /**
     * Puts the rendered caption into the video's preview.
     */
    public void updateCaption(VirtualVideo video) {
        // Uses the video passed in rather than the stored one, but still needs the view from
        // setVirtualVideo.
        if (video != null && view != null) {
            video.updateCaption(view, this);
        }
    }

    /**
     * Renders the caption; with show, the preview is updated.
     */
    public void apply(boolean show) throws InvalidArgumentException {
        // Renders even when show is false, so the rendered list is current for a later
        // updateCaption.
        render();
        if (show) {
            updateCaption(virtualVideo);
        }
    }

    public void removeCaption() {
        if (virtualVideo != null && view != null) {
            virtualVideo.deleteCaption(view, this);
        }
    }

    public void editCaptionMode() throws InvalidArgumentException {
        editing = true;
    }

    public boolean isEditing() {
        return editing;
    }

    public void quitEditCaptionMode(boolean apply) {
        quitEditCaptionMode(apply, true);
    }

    /**
     * Ends editing; with apply the caption is rendered again, with show the preview follows.
     */
    public void quitEditCaptionMode(boolean apply, boolean show) {
        editing = false;
        if (apply) {
            render();
            if (show) {
                updateCaption(virtualVideo);
            }
        }
    }

    /**
     * Clamps the same way CaptionLiteObject does, then pushes the range onto the images already
     * rendered, so a time change needs no new render.
     */
    public void setTimelineRange(float from, float to) {
        timelineFrom = Math.max(0, from);
        timelineTo = Math.max(timelineFrom, to);
        for (CaptionLiteObject lite : rendered) {
            lite.setTimelineRange(timelineFrom, timelineTo);
        }
    }

    /**
     * @param center 0..1 of the frame
     */
    public void setCenter(PointF center) {
        // Clearing showRectF makes the display rectangle follow the new centre and the current
        // scale.
        this.center = new PointF(center.x, center.y);
        showRectF = null;
    }

    public void offSetCenter(float dx, float dy) {
        setCenter(new PointF(center.x + dx, center.y + dy));
    }

    public void setScale(float scale) {
        if (scale > 0) {
            this.scale = scale;
            showRectF = null;
        }
    }

    public void offSetScale(float factor) {
        // Multiplies the current scale, so scale 1.5 with factor 2 gives 3; setScale ignores any
        // result of 0 or less.
        setScale(scale * factor);
    }

    public void rotateCaption(float degrees) {
        // Java's remainder keeps the sign, so the result stays within -360..360: 350 + 20 gives
        // 10, and -350 - 20 gives -10.
        rotation = (rotation + degrees) % 360;
    }

    public void setShowRectF(RectF rect) {
        // Copies the rectangle and moves the centre to its middle; scale is left unchanged, so a
        // later setScale drops this rectangle in favour of a base-size one.
        showRectF = rect == null ? null : new RectF(rect);
        if (rect != null) {
            center = new PointF(rect.centerX(), rect.centerY());
        }
    }

    /**
     * Where the caption shows, 0..1 of the frame: the set rectangle, else the base size scaled
     * about the centre (base size relative to a 1280 x 720 frame).
     */
    public RectF getCaptionDisplayRectF() {
        if (showRectF != null) {
            return new RectF(showRectF);
        }
        // With scale 2 and centre (0.5, 0.5), half width is 640 * 2 / 1280 / 2 = 0.5 and half
        // height is 160 * 2 / 720 / 2 ≈ 0.22, giving a rectangle from 0, 0.28 to 1, 0.72.
        float hw = BASE_WIDTH * scale / 1280f / 2;
        float hh = BASE_HEIGHT * scale / 720f / 2;
        return new RectF(center.x - hw, center.y - hh, center.x + hw, center.y + hh);
    }

    public void updateDisplayRectF(RectF rect) {
        setShowRectF(rect);
    }

    /**
     * The corners of the display rectangle, turned by the rotation about its centre.
     */
    public List<PointF> getListPoint() {
        if (!points.isEmpty()) {
            return new ArrayList<>(points);
        }
        RectF r = getCaptionDisplayRectF();
        List<PointF> list = new ArrayList<>();
        double rad = Math.toRadians(rotation);
        // Corners go top-left, top-right, bottom-right, bottom-left, and each is rotated about the
        // rectangle's centre in 0..1 frame coordinates.
        float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
        for (float[] c : corners) {
            float dx = c[0] - r.centerX();
            float dy = c[1] - r.centerY();
            list.add(new PointF((float) (r.centerX() + dx * Math.cos(rad) - dy * Math.sin(rad)),
                    (float) (r.centerY() + dx * Math.sin(rad) + dy * Math.cos(rad))));
        }
        return list;
    }

    public void updatePointFList(List<PointF> list) {
        points = list == null ? new ArrayList<PointF>() : new ArrayList<>(list);
    }

    public void setAutoWrap(boolean autoWrap) throws InvalidArgumentException {
        this.autoWrap = autoWrap;
    }

    public void setFontByFilePath(String path) {
        fontPath = path;
    }

    public void setCaptionType(CaptionType type) {
        captionType = type == null ? CaptionType.sub : type;
    }

    /**
     * @param alignment 0 left, 1 centre, 2 right
     */
    public void setTextAlignment(int alignment) {
        TextLayout.Alignment[] values = TextLayout.Alignment.values();
        // Out-of-range values are clamped to the ends of the enum: -1 picks the first value and 5
        // picks the last.
        this.alignment = values[Math.max(0, Math.min(values.length - 1, alignment))];
    }

    /**
     * The size (pixels) of the player the caption is edited in; 0, 0 before it is set.
     */
    public PointF getParentSize() {
        return view == null ? new PointF() : new PointF(view.getWidth(), view.getHeight());
    }

    /**
     * The screen comes back: the caption image is made again (the cache may have been emptied).
     */
    public void onResume() {
        // Only the first image is checked; a missing file triggers a full render, which also
        // replaces the list.
        if (!rendered.isEmpty() && !new File(rendered.get(0).getPath()).exists()) {
            render();
        }
    }

    public List<AnimationObject> getAnimationObjectList() {
        return animations;
    }

    /** The text drawn (applied on the next render). */
    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /** -1: the default white. */
    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextAlpha(float alpha) {
        textAlpha = alpha;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    /** color 0: no shadow. */
    public void setShadow(int color, float radius) {
        shadowColor = color;
        shadowRadius = radius;
    }

    public void setStroke(int color, float width) {
        strokeColor = color;
        strokeWidth = width;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Takes a caption style's frame: where it shows (rect, 0..1 of the frame), its frame image,
     * whether the text stays on one line; type, frame id, interval, layout and text spacing are
     * the style's own.
     */
    public void setFrameArray(int type, RectF rect, int frameId, String frameData, int frameValue, int layoutMode,
                              boolean singleLine, float disf) throws InvalidArgumentException {
        // Rejects a null rectangle before changing anything; of the remaining arguments, only
        // frameData and singleLine are kept.
        if (rect == null) {
            throw new InvalidArgumentException("frame rect is null");
        }
        // The rectangle replaces the centre/scale placement, and the frame image is read only at
        // the next render.
        setShowRectF(rect);
        framePath = frameData;
        autoWrap = !singleLine;
    }

    /**
     * Draws the text, its stroke over it and the frame image and background colour under it into a
     * PNG in the app's cache, turned by the rotation, and makes it the caption's one image.
     */
    private void render() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor == -1 ? Color.WHITE : textColor);
        // Alpha is set after setColor because setColor replaces the whole ARGB value, alpha
        // included.
        paint.setAlpha(Math.round(255 * Math.max(0, Math.min(1, textAlpha))));
        paint.setTextSize(FONT_SIZE);
        // A font path whose file is missing falls back to the default typeface instead of failing.
        Typeface face = fontPath != null && new File(fontPath).exists() ? Typeface.createFromFile(fontPath)
                : Typeface.DEFAULT;
        paint.setTypeface(Typeface.create(face, (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0)));
        Paint stroke = null;
        // The stroke paint is copied before the shadow is added below, so only the fill casts a
        // shadow.
        if (strokeColor != 0 && strokeWidth > 0) {
            stroke = new Paint(paint);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(strokeWidth);
            stroke.setColor(strokeColor);
        }
        if (shadowColor != 0) {
            // The radius is at least 1 because Paint removes a shadow layer whose radius is 0.
            paint.setShadowLayer(Math.max(1, shadowRadius), 0, 0, shadowColor);
        }
        TextLayout layout = new TextLayout(BASE_WIDTH, BASE_HEIGHT, new Rect(), autoWrap ? FONT_SIZE : 0, false,
                alignment);
        Bitmap bitmap = TextRenderer.getInstance().renderBitmap(layout, text, fontPath, paint, stroke);
        // Emptied before the early returns, so a failed render leaves the caption with no image
        // rather than a stale one.
        rendered = new ArrayList<>();
        if (bitmap == null || EnhanceVideoEditor.getAppContext() == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        Bitmap frame = framePath == null ? null : BitmapFactory.decodeFile(framePath);
        if (frame != null) {
            Paint under = new Paint();
            // DST_OVER paints only behind existing pixels, so the frame sits under the text, and
            // the background colour drawn next sits under both.
            under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), under);
            frame.recycle();
        }
        canvas.drawColor(backgroundColor, PorterDuff.Mode.DST_OVER);
        RectF show = getCaptionDisplayRectF();
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            // createBitmap with a rotation returns the turned image's bounding box, and the inset
            // below grows show by the same ratios: at 90° a 640 x 160 image becomes 160 x 640, so
            // show keeps its centre but becomes 0.25 times as wide and 4 times as tall.
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // the turned image's bounding box, at the same scale as the upright image in its rectangle
            show.inset(-show.width() * (turned.getWidth() / (float) bitmap.getWidth() - 1) / 2,
                    -show.height() * (turned.getHeight() / (float) bitmap.getHeight() - 1) / 2);
            bitmap.recycle();
            bitmap = turned;
        }
        // Each render writes a new file named from the object's identity hash and the current
        // time; earlier files are not removed here.
        File file = new File(EnhanceVideoEditor.getAppContext().getCacheDir(),
                "caption_" + System.identityHashCode(this) + "_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
            return;
        } finally {
            bitmap.recycle();
        }
        CaptionLiteObject lite = new CaptionLiteObject(null, file.getAbsolutePath());
        lite.setShowRectF(show);
        lite.setTimelineRange(timelineFrom, timelineTo);
        rendered.add(lite);
    }
}
