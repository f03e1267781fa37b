// Stand-in for Glide's RequestBuilder: loads a picture from a URL, a file, a content Uri or a
// resource on a loader thread, decodes it with BitmapFactory and sets it on the ImageView on the main
// looper, with placeholder, size, thumbnail, memory cache and listener. There is no disk cache, so
// the disk cache strategies are accepted and have no effect.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class RequestBuilder<TranscodeType> {

    private static final Map<ImageView, Object> CURRENT = new WeakHashMap<>();

    private final RequestManager manager;
    private Object model;
    private final RequestOptions options = new RequestOptions();
    private RequestBuilder<TranscodeType> thumbnail;
    private RequestListener<TranscodeType> listener;

    RequestBuilder(RequestManager manager) {
        this.manager = manager;
    }

    public RequestBuilder<TranscodeType> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions other) {
        options.merge(other);
        return this;
    }

    public RequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        options.placeholder(drawable);
        return this;
    }

    public RequestBuilder<TranscodeType> placeholder(int resId) {
        options.placeholderRes = resId;
        options.placeholder = null;
        return this;
    }

    public RequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        options.skipMemory = skip;
        return this;
    }

    public RequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        this.thumbnail = thumbnailRequest;
        return this;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        this.listener = requestListener;
        return this;
    }

    /**
     * Glide's into must run on the main thread and returns the target; this stub checks no thread
     * and returns nothing.
     */
    public void into(ImageView view) {
        Object token = new Object();
        CURRENT.put(view, token);
        Context context = manager.context;
        Object requestModel = model;
        RequestOptions opts = options.copy();
        RequestListener<TranscodeType> requestListener = listener;
        // Only the view's scale type changes here, whereas Glide's centerCrop crops the bitmap
        // itself.
        if (opts.centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String key = cacheKey(requestModel, opts);
        Bitmap cached = key == null || skipMemory(opts) ? null : Glide.MEMORY.get(key);
        if (cached != null) {
            deliver(view, new BitmapDrawable(context.getResources(), cached), requestModel, DataSource.MEMORY_CACHE, requestListener);
            return;
        }
        if (opts.placeholder != null) {
            view.setImageDrawable(opts.placeholder);
        } else if (opts.placeholderRes != 0) {
            view.setImageResource(opts.placeholderRes);
        }
        boolean[] done = new boolean[1];
        // The thumbnail here reads no memory cache and tells no listener, unlike Glide's thumbnail
        // request.
        if (thumbnail != null) {
            Object thumbModel = thumbnail.model;
            RequestOptions thumbOpts = thumbnail.options.copy();
            Glide.LOADER.execute(() -> {
                Bitmap bitmap = decodeQuietly(context, thumbModel, thumbOpts);
                Glide.MAIN.post(() -> {
                    if (bitmap != null && !done[0] && CURRENT.get(view) == token) {
                        view.setImageBitmap(bitmap);
                    }
                });
            });
        }
        Glide.LOADER.execute(() -> {
            Bitmap bitmap = null;
            Exception failure = null;
            try {
                bitmap = decode(context, requestModel, opts);
            } catch (Exception e) {
                failure = e;
            }
            Bitmap result = bitmap;
            Exception cause = failure;
            Glide.MAIN.post(() -> {
                if (CURRENT.get(view) != token) {
                    return;
                }
                done[0] = true;
                if (result != null) {
                    if (key != null && !skipMemory(opts)) {
                        Glide.MEMORY.put(key, result);
                    }
                    // Every decoded picture is reported as REMOTE, even a file or a resource,
                    // which Glide reports as LOCAL.
                    deliver(view, new BitmapDrawable(context.getResources(), result), requestModel, DataSource.REMOTE, requestListener);
                    return;
                }
                Drawable local = requestModel instanceof Integer ? resourceDrawable(context, (Integer) requestModel) : null;
                if (local != null) {
                    deliver(view, local, requestModel, DataSource.LOCAL, requestListener);
                } else if (requestListener != null) {
                    requestListener.onLoadFailed(new GlideException("Failed to load " + requestModel, cause), requestModel, null, true);
                }
            });
        });
    }

    private static boolean skipMemory(RequestOptions opts) {
        return Boolean.TRUE.equals(opts.skipMemory);
    }

    static void cancel(ImageView view) {
        CURRENT.remove(view);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(ImageView view, Drawable drawable, Object model, DataSource source, RequestListener<T> listener) {
        // The listener gets a null target here, where Glide passes the view's target.
        if (listener != null && listener.onResourceReady((T) drawable, model, null, source, true)) {
            return;
        }
        view.setImageDrawable(drawable);
    }

    private static Drawable resourceDrawable(Context context, int resId) {
        try {
            return context.getDrawable(resId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String cacheKey(Object model, RequestOptions opts) {
        if (model == null) {
            return null;
        }
        String key = model instanceof GlideUrl ? ((GlideUrl) model).getCacheKey() : String.valueOf(model);
        return key + "@" + opts.width + "x" + opts.height;
    }

    private static Bitmap decodeQuietly(Context context, Object model, RequestOptions opts) {
        try {
            return decode(context, model, opts);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, Object model, RequestOptions opts) throws IOException {
        if (model instanceof Bitmap) {
            return scale((Bitmap) model, opts.width, opts.height);
        }
        byte[] data = read(context, model);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        // With no override size the whole picture is decoded, while Glide waits for the view's
        // laid-out size and downsamples to it.
        if (opts.width > 0 && opts.height > 0) {
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= opts.width && bounds.outHeight / (sample * 2) >= opts.height) {
                sample *= 2;
            }
            decode.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        return bitmap == null ? null : scale(bitmap, opts.width, opts.height);
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        float factor = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    private static byte[] read(Context context, Object model) throws IOException {
        if (model == null) {
            throw new IOException("No model");
        }
        if (model instanceof Integer) {
            try (InputStream in = context.getResources().openRawResource((Integer) model)) {
                return readAll(in);
            }
        }
        if (model instanceof File) {
            try (InputStream in = new FileInputStream((File) model)) {
                return readAll(in);
            }
        }
        String source = model instanceof GlideUrl ? ((GlideUrl) model).toStringUrl() : model.toString();
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + source);
                }
                try (InputStream in = connection.getInputStream()) {
                    return readAll(in);
                }
            } finally {
                connection.disconnect();
            }
        }
        if (model instanceof Uri || source.contains("://")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(source))) {
                if (in == null) {
                    throw new IOException("Cannot open " + source);
                }
                return readAll(in);
            }
        }
        try (InputStream in = new FileInputStream(source)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
