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

import com.bumptech.glide.load.a;
import com.bumptech.glide.load.n.q;
import com.bumptech.glide.load.o.g_2;
import com.bumptech.glide.o.e_2;
import com.bumptech.glide.o.f_2;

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
    private final f_2 options = new f_2();
    private RequestBuilder<TranscodeType> thumbnail;
    private e_2<TranscodeType> listener;

    RequestBuilder(RequestManager manager) {
        this.manager = manager;
    }

    @SuppressWarnings("unchecked")
    private i_2<TranscodeType> self() {
        return (i_2<TranscodeType>) this;
    }

    public i_2<TranscodeType> load(Object model) {
        this.model = model;
        return self();
    }

    public i_2<TranscodeType> J(Object model) {
        return load(model);
    }

    public i_2<TranscodeType> K0(Object model) {
        return load(model);
    }

    public i_2<TranscodeType> L0(Object model) {
        return load(model);
    }

    public i_2<TranscodeType> J0(int resId) {
        return load(resId);
    }

    public i_2<TranscodeType> I(int resId) {
        return load(resId);
    }

    public i_2<TranscodeType> apply(f_2 other) {
        options.merge(other);
        return self();
    }

    public i_2<TranscodeType> a(f_2 other) {
        return apply(other);
    }

    public i_2<TranscodeType> placeholder(Drawable drawable) {
        options.b0(drawable);
        return self();
    }

    public i_2<TranscodeType> b0(Drawable drawable) {
        return placeholder(drawable);
    }

    /** ≈ placeholder(int). */
    public i_2<TranscodeType> a0(int resId) {
        options.placeholderRes = resId;
        options.placeholder = null;
        return self();
    }

    /** ≈ skipMemoryCache(boolean). */
    public i_2<TranscodeType> j0(boolean skip) {
        options.skipMemory = skip;
        return self();
    }

    /** ≈ thumbnail(RequestBuilder). */
    public i_2<TranscodeType> S0(RequestBuilder<TranscodeType> thumbnailRequest) {
        this.thumbnail = thumbnailRequest;
        return self();
    }

    /** ≈ listener(RequestListener). */
    public i_2<TranscodeType> F0(e_2<TranscodeType> requestListener) {
        this.listener = requestListener;
        return self();
    }

    public void into(ImageView view) {
        Object token = new Object();
        CURRENT.put(view, token);
        Context context = manager.context;
        Object requestModel = model;
        f_2 opts = options.copy();
        e_2<TranscodeType> requestListener = listener;
        if (opts.centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String key = cacheKey(requestModel, opts);
        Bitmap cached = key == null || skipMemory(opts) ? null : Glide.MEMORY.get(key);
        if (cached != null) {
            deliver(view, new BitmapDrawable(context.getResources(), cached), requestModel, a.MEMORY_CACHE, requestListener);
            return;
        }
        if (opts.placeholder != null) {
            view.setImageDrawable(opts.placeholder);
        } else if (opts.placeholderRes != 0) {
            view.setImageResource(opts.placeholderRes);
        }
        boolean[] done = new boolean[1];
        if (thumbnail != null) {
            Object thumbModel = thumbnail.model;
            f_2 thumbOpts = thumbnail.options.copy();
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
                    deliver(view, new BitmapDrawable(context.getResources(), result), requestModel, a.REMOTE, requestListener);
                    return;
                }
                Drawable local = requestModel instanceof Integer ? resourceDrawable(context, (Integer) requestModel) : null;
                if (local != null) {
                    deliver(view, local, requestModel, a.LOCAL, requestListener);
                } else if (requestListener != null) {
                    requestListener.a(new q("Failed to load " + requestModel, cause), requestModel, null, true);
                }
            });
        });
    }

    public void D0(ImageView view) {
        into(view);
    }

    private static boolean skipMemory(f_2 opts) {
        return Boolean.TRUE.equals(opts.skipMemory);
    }

    static void cancel(ImageView view) {
        CURRENT.remove(view);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(ImageView view, Drawable drawable, Object model, a source, e_2<T> listener) {
        if (listener != null && listener.b((T) drawable, model, null, source, true)) {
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

    private static String cacheKey(Object model, f_2 opts) {
        if (model == null) {
            return null;
        }
        String key = model instanceof g_2 ? ((g_2) model).c() : String.valueOf(model);
        return key + "@" + opts.width + "x" + opts.height;
    }

    private static Bitmap decodeQuietly(Context context, Object model, f_2 opts) {
        try {
            return decode(context, model, opts);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, Object model, f_2 opts) throws IOException {
        if (model instanceof Bitmap) {
            return scale((Bitmap) model, opts.width, opts.height);
        }
        byte[] data = read(context, model);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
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
        String source = model instanceof g_2 ? ((g_2) model).h() : model.toString();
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
