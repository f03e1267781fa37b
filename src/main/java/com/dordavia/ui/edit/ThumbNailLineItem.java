/*
 * Draws one timeline clip as a strip of thumbnails, with duration, speed, ending and mute labels
 * on top. setScene builds the list of per-second frame timestamps and the view width.
 * preloadThumbs asks a background pool to render the frames near a playback position, and each
 * finished frame goes into the shared ThumbCache and triggers a redraw through the main-thread
 * handler. onDraw reads those cached frames by key and tiles them across the width, shifted by the
 * trim start for video or by trimOffset for an image. While frames are missing it draws a held
 * frame or a placeholder and retries a limited number of times.
 */
package com.dordavia.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dordavia.R;
import com.dordavia.listener.ThumbLoadTask;
import com.dordavia.model.CacheEntry;
import com.dordavia.model.ThumbLoadRequest;
import com.dordavia.utils.ThreadPoolManager;
import com.dordavia.utils.ThumbConfig;
import com.dordavia.utils.ThumbnailGenerator;
import com.dordavia.utils.TimeUtils;
import com.dordavia.utils.cache.ThumbCache;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ThumbNailLineItem extends View {
    /**
     * Static, so it is shared by every instance; each construction recomputes it in init from the
     * screen width, and preloadThumbs uses it as the half-width of its preload window.
     */
    public static int thumbCount = 6;

    private String tag = "ThumbNailLineItem";
    private MediaObject mediaObject; // 文件源

    private Scene scene;
    private int retryCount;
    /**
     * Caps the delayed redraws that drawImage schedules while no frame is available; setScene and
     * updateScene reset the counter.
     */
    private final int maxRetries = 10;

    private Bitmap placeholder;//占位图
    /**
     * Refreshed from ThumbConfig.zoom in init, refresh and at the start of every onDraw, so widths
     * and tile positions follow the current zoom.
     */
    private int unitDuration;//制定间隔多少毫秒取一张图
    private boolean muted = false;// 是否静音
    private Bitmap muteIcon;//静音图标
    /**
     * Filled by setScene and updateScene and returned as-is by onMeasure, so the view keeps a zero
     * width until a scene is set.
     */
    private int[] size = new int[2]; // 宽度 高度
    private Context context;
    private Paint fillPaint;
    private RectF labelRect = new RectF();
    private RectF muteRect;

    private Paint textPaint;
    private Paint bgPaint;
    private Paint endingPaint;

    private int itemWidth;//缩率图宽度
    private int itemHeight;//缩率图高度
    private RectF destRect = new RectF();
    private Rect srcRect = new Rect();
    /**
     * Cleared by setScene and set by drawImage once a cached frame is found, so later draws skip
     * the cache search.
     */
    private Bitmap fixedBitmap;//固定缩率图，取不到对应帧时使用
    private int frameWidth;//真实单帧图片宽
    private int frameHeight;
    private boolean showDuration = false;//显示时长
    private boolean showSpeed = false;//显示变速

    private DecimalFormat durationFormat = new DecimalFormat("0.0");

    private Rect textBounds = new Rect();

    private boolean ending = false;//是否是片尾资源
    /**
     * Kept within one frame width by the modulo in setImageTrimDistance; only the image branch of
     * drawImage reads it.
     */
    private float trimOffset = 0;//裁剪偏移
    /**
     * Added to each per-second timestamp (see setScene) so frame keys computed in drawImage and
     * getThumb match the keys that were requested.
     */
    private final int baseOffset = 100;
    /**
     * Pixels kept free at both sides; tiles are clipped so that they stay between edgeMargin and
     * getWidth() - edgeMargin.
     */
    private final int edgeMargin = 6;
    private boolean exMode = false;


    public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Frame times in milliseconds within the media, built by setScene; they serve as cache-key
     * suffixes and as capture times before startOffset is added.
     */
    private ArrayList<Integer> timestamps = new ArrayList<>();

    private void cacheBitmap(Integer timestamp, Bitmap bitmap) {
        ThumbCache.getInstance().putBitmap(cacheKey(timestamp), bitmap, true);
    }

    /**
     * Set by preloadThumbs and added to the timestamp only when capturing, never to the cache key.
     */
    private int startOffset = 0;


    /**
     * Does nothing if a live bitmap is already cached. Otherwise it first stores an entry marked
     * loading, so that preloadThumbs skips this timestamp while the task is queued.
     */
    private void requestThumb(int timestamp, int priority) {
        final Bitmap bitmap = getCachedBitmap(timestamp);
        boolean hasCache = bitmap != null && !bitmap.isRecycled();//有缓存直接取
        if (!hasCache) {
            CacheEntry cacheEntry = new CacheEntry(null);
            cacheEntry.setLoading(true);
            ThumbCache.getInstance().putEntry(cacheKey(timestamp), cacheEntry);
            ThreadPoolManager.getInstance().execute(new ThumbLoadRequest(priority, startOffset + timestamp, new ThumbLoadTask() {
                @Override
                public void run() {
                    // A fresh frame-sized bitmap for each task; captureSnapshot fills it, and the
                    // bitmap is recycled if the capture fails.
                    Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                    boolean success = ThumbnailGenerator.getInstance().captureSnapshot(context, timestamp + startOffset, bitmap, exMode);
                    if (success) {
                        cacheBitmap(timestamp, bitmap);
                        // This runs on a pool thread, so the redraw is sent to the main-looper
                        // handler instead of calling invalidate directly.
                        handler.sendEmptyMessage(6);
                    } else {
                        // Replacing the entry with one that is not loading lets a later
                        // preloadThumbs call request this timestamp again.
                        CacheEntry entry = new CacheEntry(null);
                        entry.setLoading(false);
                        ThumbCache.getInstance().putEntry(cacheKey(timestamp), entry);
                        bitmap.recycle();
                    }
                }
            }));
        }
    }

    /**
     * Truncates toward zero, e.g. 2750 becomes 2000 and -500 becomes 0.
     */
    private int alignToSecond(int millis) {
        return (millis / 1000) * 1000;
    }


    public Scene getScene() {
        return scene;
    }

    /**
     * Probes the aligned keys unitDuration * i + baseOffset for i below timestamps.size(), and
     * returns the first hit or the placeholder when nothing is cached.
     */
    public Bitmap getThumb() {
        for (int i = 0; i < (timestamps.size()); i++) {
            int ms = alignToSecond(unitDuration * i) + baseOffset;
            Bitmap bitmap = getCachedBitmap(ms);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return placeholder;
    }

    /**
     * Recomputes only the width and media; unlike setScene it keeps timestamps and fixedBitmap.
     */
    public void updateScene(Scene scene) {
        if (null == scene) return;
        retryCount = 0;
        this.scene = scene;
        this.mediaObject = (MediaObject) scene.getAllMedia().get(0);
        size[0] = 0;
        size[1] = itemHeight;
        long duration = TimeUtils.s2ms(scene.getDuration());//总时长
        // Width equals the number of unitDuration slices times itemWidth, e.g. 5000 ms / 1000 ms *
        // 80 px = 400 px.
        size[0] = (int) (duration / (0f + unitDuration) * itemWidth);//除以帧时长得到个数
        setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
        invalidate();
    }

    /**
     * Used after the zoom changes, so that the width is recalculated with the new unitDuration.
     */
    public void refresh() {
        unitDuration = TimeUtils.s2ms(ThumbConfig.zoom);
        updateScene(scene);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Full-height background inset by edgeMargin on each side; drawImage then paints the
        // frames over it.
        labelRect.set(edgeMargin, 0, getWidth() - edgeMargin, getHeight());
        canvas.drawRoundRect(labelRect, 0, 0, bgPaint);
        unitDuration = TimeUtils.s2ms(ThumbConfig.zoom);
        // A true result means there is no media or no frame list, so no labels are drawn either.
        boolean shouldReturn = drawImage(canvas);
        if (shouldReturn) return;
        float xb = 20;
        // The ending label replaces the duration label unless showSpeed is set; each drawLabel
        // call returns the x at which the next label starts.
        if (ending && !showSpeed) {
            xb = drawLabel(canvas, xb, context.getString(R.string.edit_menu_ending), endingPaint);
        } else if (showDuration) {
            xb = drawLabel(canvas, xb, durationFormat.format(scene.getDuration()) + "s", textPaint);
        }

        // The speed and mute badges apply only to video that is not an ending; the speed badge
        // appears for any speed other than exactly 1.0.
        if (scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !ending) {
            if (scene.getAllMedia().get(0).getSpeed() != 1.0f) {
                xb = drawLabel(canvas, xb, durationFormat.format(scene.getAllMedia().get(0).getSpeed()) + "x", textPaint);
            }
            if (muted) {
                // The mute icon sits at the x left after the labels and 10 px from the top.
                muteRect.set(xb, 10, xb + muteIcon.getWidth(), 10 + muteIcon.getHeight());
                canvas.drawBitmap(muteIcon, null, muteRect, null);
            }
        }
    }

    /**
     * 绘制缩略图，返回 true 表示无法绘制，不再继续绘制标签
     */
    private boolean drawImage(Canvas canvas) {
        if (mediaObject == null) {
            Log.e(tag, "drawImage: mMediaObject is null " + this);
            return true;
        }
        // Every return after this point first restores to saveCount, so the canvas state is
        // balanced.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), fillPaint, 31);
        Bitmap fallback = null;
        // Preference order: the held fixedBitmap, then the frame at the last timestamp, then the
        // newest frame found by searching backward.
        if (fixedBitmap != null && !fixedBitmap.isRecycled()) {
            fallback = fixedBitmap;
        } else {
            if (timestamps == null || timestamps.size() == 0) {
                canvas.restoreToCount(saveCount);
                return true;
            }
            Bitmap lastBitmap = getCachedBitmap(timestamps.get(timestamps.size() - 1));
            if (lastBitmap == null) {
                // 从后往前找一张已缓存的缩略图
                for (int i = timestamps.size() - 1; i >= 0; i--) {
                    Bitmap cached = getCachedBitmap(alignToSecond(unitDuration * i) + baseOffset);
                    if (cached != null) {
                        fallback = Bitmap.createBitmap(cached);
                        fixedBitmap = fallback;
                        break;
                    }
                }
            } else {
                fallback = Bitmap.createBitmap(lastBitmap);
                fixedBitmap = fallback;
            }
        }
        // With no frame yet, the placeholder is drawn and a redraw is scheduled 800 ms later, up
        // to maxRetries times, in case the loader has finished meanwhile.
        if (fallback == null || fallback.isRecycled()) {
            LogUtil.w(tag, "drawImage: xxxx " + fallback + " obj:" + this + " mFixedInfo:" + fixedBitmap + " nCount:" + retryCount);
            fallback = placeholder;
            if (++retryCount < maxRetries) {
                postInvalidateDelayed(800);
            }
        }
        Bitmap lastDrawn;
        // An image has a single frame, so the same bitmap is repeated every itemWidth pixels,
        // shifted left by trimOffset.
        if (TimeUtils.isImage(mediaObject)) {
            // 图片：同一张图平铺，按裁剪偏移错位
            int i = -1;
            lastDrawn = null;
            // i climbs without bound; the loop ends only when a tile reaches the right edge and i
            // is set to -100.
            while (i >= -1) {
                srcRect.set(0, 0, frameWidth, frameHeight);
                float left = i * itemWidth - trimOffset;
                i++;
                float right = itemWidth * i - trimOffset;
                if (right <= edgeMargin) {
                    continue;
                }
                if (left <= edgeMargin) {
                    // The tile is cut to its right part, e.g. frameWidth 80, edgeMargin 6, right
                    // 40 gives srcRect.left 46, so source columns 46 to 80 fill the destination
                    // from 6 to 40.
                    srcRect.left = (int) (frameWidth - right + edgeMargin);
                    left = edgeMargin;
                }
                if (left < getWidth() && right >= getWidth() - edgeMargin) {
                    // The last tile is cut on the right; frameWidth - right + getWidth() -
                    // edgeMargin is the frame width minus the overhang past the inner edge.
                    srcRect.set(0, 0, (int) (frameWidth - right + getWidth() - edgeMargin), frameHeight);
                    right = getWidth() - edgeMargin;
                    i = -100;
                }
                destRect.left = left;
                destRect.right = right;
                if (fallback.isRecycled()) {
                    canvas.drawBitmap(placeholder, srcRect, destRect, fillPaint);
                    lastDrawn = placeholder;
                    continue;
                }
                canvas.drawBitmap(fallback, srcRect, destRect, fillPaint);
                lastDrawn = fallback;
            }
        } else {
            // Tile k shows the frame at k * unitDuration * speed ms, and the strip is shifted left
            // so that the trim start meets x = 0.
            int trimStartMs = TimeUtils.s2ms(mediaObject.getTrimStart());
            int durationMs = TimeUtils.s2ms(mediaObject.getIntrinsicDuration());
            float trimStart = trimStartMs;
            // e.g. trimStart 2000 ms, unitDuration 1000, speed 1, itemWidth 80 gives startX =
            // -160, so the first two tiles lie left of the view.
            int startX = -(int) (trimStart / (unitDuration + 0f) / mediaObject.getSpeed() * itemWidth);
            float stepMs = unitDuration * mediaObject.getSpeed();
            float speed = mediaObject.getSpeed();
            // e.g. 10 timestamps, speed 2 and zoom 1 give 5 tiles; with stepMs 2000 they request
            // 100, 2100, up to 8100 ms.
            int count = (int) (timestamps.size() / speed / ThumbConfig.zoom);
            lastDrawn = null;
            int index = 0;
            while (index >= 0 && index < count) {
                int ms = alignToSecond((int) (index * stepMs)) + baseOffset;
                // Tiles more than five steps before the trim start are skipped without drawing,
                // because they would land left of the view.
                if (ms < trimStart - 5.0f * stepMs) {
                    index++;
                    continue;
                }
                // Within the last second, the final timestamp is used instead, e.g. duration 3400
                // and ms 3100 switch to 3200, the midpoint of the trailing remainder.
                if (durationMs - ms < 1000) {
                    ms = timestamps.get(timestamps.size() - 1);
                }
                Bitmap bitmap = getCachedBitmap(ms);
                // A frame missing from the cache is replaced by the fallback, so every slot shows
                // some picture.
                if (bitmap == null) {
                    bitmap = fallback;
                }
                srcRect.set(0, 0, frameWidth, frameHeight);
                if (bitmap != null) {
                    int left = index * itemWidth + startX;
                    index++;
                    int right = itemWidth * index + startX;
                    if (right < edgeMargin) {
                        continue;
                    }
                    if (left <= edgeMargin) {
                        srcRect.left = frameWidth - right + edgeMargin;
                        left = edgeMargin;
                    }
                    // The tile that crosses the right edge is cut, and setting index to -1 ends
                    // the loop.
                    if (left <= getWidth() && right >= getWidth() - edgeMargin) {
                        srcRect.right = frameWidth - right + getWidth() - edgeMargin;
                        right = getWidth() - edgeMargin;
                        index = -1;
                    }
                    destRect.left = left;
                    destRect.right = right;
                    if (bitmap.isRecycled()) {
                        canvas.drawBitmap(placeholder, srcRect, destRect, fillPaint);
                        bitmap = placeholder;
                    } else {
                        canvas.drawBitmap(bitmap, srcRect, destRect, fillPaint);
                    }
                    lastDrawn = bitmap;
                    continue;
                }
                index++;
            }
        }
        // Repeats the last drawn bitmap after destRect.right, e.g. width 500, right 415, itemWidth
        // 80: remaining 85 gives two tiles, 415 to 495 and 495 to 500.
        if (lastDrawn != null) {
            // 用最后一张图填满剩余宽度
            float width = getWidth();
            float right = destRect.right;
            int remaining = (int) (width - right);
            int tiles = remaining / itemWidth;
            if (remaining % itemWidth != 0) {
                tiles++;
            }
            for (int i = 0; i < tiles; i++) {
                RectF tile = new RectF(right, destRect.top, Math.min(itemWidth + right, width), destRect.bottom);
                canvas.drawBitmap(lastDrawn, null, tile, fillPaint);
                right = tile.right;
            }
        }
        canvas.restoreToCount(saveCount);
        return false;
    }

    /**
     * Draws white text on a rounded grey chip whose left side sits 20 px before xb, and returns xb
     * advanced by 20 plus the text width.
     */
    private float drawLabel(Canvas canvas, float xb, String label, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        paint.getTextBounds(label, 0, label.length(), textBounds);
        // Distance from the text's vertical centre to its baseline; adding it to half the mute
        // icon height centres the label on the icon.
        float sy = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float labelY = muteIcon.getHeight() / 2f + sy;
        float xa = xb - 10 + textBounds.width() / 2f;
        labelRect.set(xb - 20, 0, xa + 6 + textBounds.width() / 2f, (labelY - sy) + 10 + textBounds.height() / 2f);
        xb += 20 + textBounds.width();
        canvas.drawRoundRect(labelRect, 5, 5, bgPaint);
        canvas.drawText(label, xa, labelY, paint);
        return xb;
    }

    /**
     * The specs are ignored, and the width and height come from the last setScene or updateScene.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    /**
     * Message 6 is the only one handled; a pool thread sends it after it caches a frame.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    invalidate();
                    break;
            }
        }
    };

    /**
     * Drops pending redraw messages so that frames finishing later do not invalidate this view.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    private Bitmap getCachedBitmap(Integer timestamp) {
        return ThumbCache.getInstance().getBitmap(cacheKey(timestamp));
    }

    /**
     * The key combines the media path and the timestamp, so the same media at the same time shares
     * a cache entry across views.
     */
    private String cacheKey(int timestamp) {
        return MD5.getMD5(mediaObject.getMediaPath() + timestamp);
    }

    private void init(Context context) {
        this.context = context;
        unitDuration = TimeUtils.s2ms(ThumbConfig.zoom);
        itemWidth = ThumbConfig.thumbWidth;
        itemHeight = ThumbConfig.thumbHeight;
        frameWidth = itemWidth;
        frameHeight = itemHeight;
        destRect.set(0, 0, 0, itemHeight);
        // e.g. a 1080 px screen with 80 px frames: 1080 / 80 = 13, 13 / 2 = 6, plus 2 gives 8.
        thumbCount = CoreUtils.getMetrics().widthPixels / frameWidth / 2 + 2;
        //缩率占位图
        Bitmap source = BitmapFactory.decodeResource(this.getResources(), R.drawable.placeholder);
        // Scales both axes by the width ratio, so the placeholder is itemWidth wide and keeps its
        // aspect.
        float scaleWidth = (itemWidth * 1.0f / source.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        placeholder = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        if (!source.isRecycled()) {
            source.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(CoreUtils.dip2px(this.context, 10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        endingPaint = new Paint();
        endingPaint.setAntiAlias(true);
        endingPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        endingPaint.setTextAlign(Paint.Align.CENTER);
        endingPaint.setColor(Color.WHITE);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(ContextCompat.getColor(this.context, R.color.grey_trasparent));

        muteIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mute_n);
        muteRect = new RectF();

    }


    public void setMute(boolean mute) {
        this.muted = mute;
        invalidate();
    }

    /**
     * Rebuilds everything that depends on the media: it drops fixedBitmap and regenerates
     * timestamps, because cache keys are tied to the media path.
     */
    public void setScene(Scene scene) {
        size[0] = 0;
        size[1] = itemHeight;
        if (null == scene) return;
        retryCount = 0;
        this.scene = scene;
        this.mediaObject = (MediaObject) scene.getAllMedia().get(0);
        fixedBitmap = null;
        timestamps.clear();
        if (TimeUtils.isImage(mediaObject)) {
            // An image needs one frame; 100 matches baseOffset so that drawImage's aligned lookups
            // hit it.
            timestamps.add(100);
        } else {
            int duration = TimeUtils.s2ms(scene.getAllMedia().get(0).getIntrinsicDuration());
            int count = duration / 1000;
            for (int j = 0; j < count; j++) {
                timestamps.add(j * 1000 + 100);
            }
            // e.g. a duration of 3400 ms gives 100, 1100 and 2100 for the full seconds, plus 3400
            // - 200 = 3200 for the 400 ms remainder.
            int ms = (duration % 1000);
            if (ms > 0) {
                timestamps.add(duration - (int) (ms * 0.5));
            }
        }

        long duration = TimeUtils.s2ms(scene.getDuration());//总时长
        size[0] = (int) (duration / (0f + unitDuration) * itemWidth);//除以帧时长得到个数
        setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
    }

    public void setLabelFlags(boolean showDuration, boolean showSpeed) {
        this.showDuration = showDuration;
        this.showSpeed = showSpeed;
        invalidate();
    }

    public void setEnding(boolean ending) {
        this.ending = ending;
        invalidate();
    }

    public void setExMode(boolean exMode) {
        this.exMode = exMode;
    }

    /**
     * Accumulates the drag distance wrapped to one frame, e.g. frameWidth 80, current 50, distance
     * 45 gives 15.
     */
    public void setImageTrimDistance(float distance) {
        this.trimOffset = (this.trimOffset + distance) % frameWidth;
    }

    /**
     * For an image it requests the single frame. A negative limit requests only the frame at the
     * trim end. Otherwise it requests frames in a window around the position limit ms past the
     * trim start.
     */
    public void preloadThumbs(int limit, int offset, int priority) {
        startOffset = offset;
        if (TimeUtils.isImage(mediaObject)) {
            requestThumb(timestamps.get(0), priority);
        } else {
            int firstMs = TimeUtils.s2ms(mediaObject.getTrimStart());
            int secondMs = TimeUtils.s2ms(mediaObject.getTrimEnd());
            // Converts a trim time into a timestamps index, e.g. 2300 ms gives (2300 - 100) / 1000
            // = 2.
            int firstIndex = (firstMs - baseOffset) / 1000;
            int secondIndex = (secondMs - baseOffset) / 1000;
            int positionIndex;
            if (limit < 0) {
                if (secondIndex < timestamps.size()) {
                    requestThumb(timestamps.get(secondIndex), priority);
                } else {
                    // A trim end beyond the list falls back to the last timestamp.
                    requestThumb(timestamps.get(timestamps.size() - 1), priority);
                }
            } else {
                // At speeds above 1 only every step-th frame is requested, and the window widens
                // by the same factor.
                int step = (int) Math.max(1, mediaObject.getSpeed());
                int range = thumbCount * step;
                positionIndex = (int) (firstIndex + (limit * mediaObject.getSpeed() / 1000f));
                // e.g. firstIndex 2, limit 3000, speed 1, thumbCount 8: position 5, start max(0,
                // -3, 0) = 0, end min(secondIndex + 2, 13).
                int startIndex = Math.max(Math.max(firstIndex - 2, positionIndex - range), 0);
                int endIndex = Math.max(Math.min(secondIndex + 2, positionIndex + range), 0);
                for (int j = startIndex; j < timestamps.size() && j < endIndex; j += step) {
                    Integer currentIndex = timestamps.get(j);
                    CacheEntry entry = ThumbCache.getInstance().getEntry(cacheKey(currentIndex));
                    // A timestamp counts as covered when it has a live bitmap or a request already
                    // in flight.
                    boolean hasCache = entry != null && ((entry.getBitmap() != null && !entry.getBitmap().isRecycled()) || entry.isLoading());
                    if (!hasCache) {
                        requestThumb(currentIndex, priority);
                    }
                }
            }
        }
    }

}
