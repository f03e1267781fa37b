package c.b.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AELayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AE drawing of the AE player library. It does no composition:
 * at a time it draws, for each layer shown then, the image its delegate supplies, scaled to
 * the canvas. BitmapImage is a bitmap image, GroupImage an image rendered from a media group (drawn by the
 * video renderer, so nothing is drawn here for it).
 */
public class AEDrawable {

    public static class BitmapImage extends ImageDelegate.Image {
        private final Bitmap bitmap;
        private final AELayer layer;

        private BitmapImage(Bitmap bitmap, AELayer layer) {
            this.bitmap = bitmap;
            this.layer = layer;
        }

        public static BitmapImage create(Bitmap bitmap, AELayer layer) {
            return new BitmapImage(bitmap, layer);
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public static class GroupImage extends ImageDelegate.Image {
        private final MGroup group;
        private final AELayer layer;

        private GroupImage(MGroup group, AELayer layer) {
            this.group = group;
            this.layer = layer;
        }

        public static GroupImage create(MGroup group, AELayer layer) {
            return new GroupImage(group, layer);
        }
    }

    private final AEFragmentInfo info;
    private ImageDelegate delegate;
    private final Map<String, ImageDelegate.Image> images = new HashMap<>();

    public AEDrawable(AEFragmentInfo info) {
        this.info = info;
    }

    /**
     * Sets the image delegate.
     */
    public void setImageDelegate(ImageDelegate delegate) {
        this.delegate = delegate;
        invalidateImages();
    }

    public void invalidateImages() {
        images.clear();
        if (delegate != null) {
            delegate.invalidate();
        }
    }

    /**
     * @param time seconds into the template
     */
    public void draw(Canvas canvas, float time) {
        if (delegate == null) {
            return;
        }
        Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        for (AELayer layer : info.getBackgroundLayers()) {
            drawImage(canvas, dst, image(layer, true));
        }
        for (AELayer layer : info.getLayers()) {
            if (time >= layer.getStartTime() && time < layer.getEndTime()) {
                drawImage(canvas, dst, image(layer, false));
            }
        }
    }

    private ImageDelegate.Image image(AELayer layer, boolean background) {
        String id = layer.getRefId();
        if (!images.containsKey(id)) {
            ImageAsset asset = asset(layer);
            images.put(id, background ? delegate.fetchBackgroundImage(asset) : delegate.fetchImage(asset));
        }
        return images.get(id);
    }

    private ImageAsset asset(AELayer layer) {
        String path = layer.getPath();
        String dir = info.getResourceDir();
        String file = path == null ? layer.getName() : new File(path).getName();
        String folder = "";
        if (path != null && dir != null && path.startsWith(dir + File.separator)) {
            String relative = path.substring(dir.length() + 1);
            folder = relative.substring(0, relative.length() - file.length());
        }
        return new ImageAsset(layer.getRefId(), folder, file);
    }

    private static void drawImage(Canvas canvas, Rect dst, ImageDelegate.Image image) {
        if (image instanceof BitmapImage && ((BitmapImage) image).bitmap != null) {
            canvas.drawBitmap(((BitmapImage) image).bitmap, null, dst, null);
        }
    }
}
