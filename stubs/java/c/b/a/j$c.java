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
 * Stand-in for the AE drawing of the renamed player library c.b.a. It does no composition:
 * at a time it draws, for each layer shown then, the image its delegate supplies, scaled to
 * the canvas. c_2 is a bitmap image, d_2 an image rendered from a media group (drawn by the
 * video renderer, so nothing is drawn here for it).
 */
public class j$c {

    public static class c_2 extends j_2.a {
        private final Bitmap bitmap;
        private final AELayer layer;

        private c_2(Bitmap bitmap, AELayer layer) {
            this.bitmap = bitmap;
            this.layer = layer;
        }

        public static c_2 d(Bitmap bitmap, AELayer layer) {
            return new c_2(bitmap, layer);
        }

        public Bitmap a() {
            return bitmap;
        }
    }

    public static class d_2 extends j_2.a {
        private final MGroup group;
        private final AELayer layer;

        private d_2(MGroup group, AELayer layer) {
            this.group = group;
            this.layer = layer;
        }

        public static d_2 d(MGroup group, AELayer layer) {
            return new d_2(group, layer);
        }
    }

    private final AEFragmentInfo info;
    private j_2 delegate;
    private final Map<String, j_2.a> images = new HashMap<>();

    public j$c(AEFragmentInfo info) {
        this.info = info;
    }

    /**
     * Sets the image delegate.
     */
    public void i(j_2 delegate) {
        this.delegate = delegate;
        invalidateImages();
    }

    public void invalidateImages() {
        images.clear();
        if (delegate != null) {
            delegate.This();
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

    private j_2.a image(AELayer layer, boolean background) {
        String id = layer.getRefId();
        if (!images.containsKey(id)) {
            a asset = asset(layer);
            images.put(id, background ? delegate.thing(asset) : delegate.This(asset));
        }
        return images.get(id);
    }

    private a asset(AELayer layer) {
        String path = layer.getPath();
        String dir = info.getResourceDir();
        String file = path == null ? layer.getName() : new File(path).getName();
        String folder = "";
        if (path != null && dir != null && path.startsWith(dir + File.separator)) {
            String relative = path.substring(dir.length() + 1);
            folder = relative.substring(0, relative.length() - file.length());
        }
        return new a(layer.getRefId(), folder, file);
    }

    private static void drawImage(Canvas canvas, Rect dst, j_2.a image) {
        if (image instanceof c_2 && ((c_2) image).bitmap != null) {
            canvas.drawBitmap(((c_2) image).bitmap, null, dst, null);
        }
    }
}
