// Stand-in for Picasso's RequestCreator: loads a picture from a URL, a content/file Uri or a file path
// on a loader thread, decodes it with BitmapFactory and sets it on the ImageView on the main looper,
// with placeholder, resize and center crop.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestCreator {

    private final Picasso picasso;
    private final String path;
    private Drawable placeholder;
    private int placeholderRes;
    private int targetWidth;
    private int targetHeight;
    private boolean centerCrop;

    RequestCreator(Picasso picasso, String path) {
        this.picasso = picasso;
        this.path = path;
    }

    public RequestCreator placeholder(Drawable drawable) {
        this.placeholder = drawable;
        return this;
    }

    public RequestCreator placeholder(int resId) {
        this.placeholderRes = resId;
        return this;
    }

    public RequestCreator resize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
        return this;
    }

    /** Fills the resize box and crops what sticks out. */
    public RequestCreator centerCrop() {
        this.centerCrop = true;
        return this;
    }

    /**
     * Unlike Picasso, into() here does not check that it runs on the main thread, keeps no memory
     * or disk cache (so every call decodes the picture anew) and shows no error drawable when
     * loading fails; the view keeps its placeholder instead.
     */
    public void into(ImageView view) {
        Object token = new Object();
        picasso.pending.put(view, token);
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        } else if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        Context context = view.getContext();
        picasso.loader.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = decode(context);
            } catch (IOException | RuntimeException e) {
                bitmap = null;
            }
            Bitmap result = bitmap;
            picasso.main.post(() -> {
                if (picasso.pending.get(view) != token) {
                    return;
                }
                picasso.pending.remove(view);
                if (result != null) {
                    view.setImageBitmap(result);
                }
            });
        });
    }

    private Bitmap decode(Context context) throws IOException {
        Bitmap bitmap;
        try (InputStream in = open(context)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // centerCrop() without a positive resize is ignored here, where Picasso throws
        // IllegalStateException; a zero side also skips resizing here, while Picasso keeps the
        // aspect ratio for that side.
        if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }
        if (!centerCrop) {
            return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }
        float scale = Math.max(targetWidth / (float) bitmap.getWidth(), targetHeight / (float) bitmap.getHeight());
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(targetWidth / scale));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(targetHeight / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                (bitmap.getHeight() - cropHeight) / 2, Math.max(1, cropWidth), Math.max(1, cropHeight));
        return Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
    }

    private InputStream open(Context context) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("No path");
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            return connection.getInputStream();
        }
        if (path.contains("://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) {
                throw new IOException("Cannot open " + path);
            }
            return in;
        }
        return new FileInputStream(path);
    }
}
