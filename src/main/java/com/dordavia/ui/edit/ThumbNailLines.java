/*
 * A horizontal timeline strip that draws thumbnails for a list of scenes under stacked item bars,
 * and lets the user select one item, drag either end or the whole item, and auto-scroll near the
 * screen edges. Item bounds are kept in pixels that include the left padding; pxToTime and timeToX
 * convert them using thumbSize[0] and timeScaleMs, so updateLayoutWidth or setWidthAndBuffer must
 * run before items are added or drawn. Thumbnails come from a shared cache keyed by an MD5 of
 * media path plus time. A cache miss submits a capture task to a thread pool, and the task posts
 * an invalidate message to the main-thread handler when it finishes. onTouchEvent and the
 * long-press listener set pressedThumb, isMoving and isDraggingSub. dragSubThumb and the move code
 * then write both the list entry and editingSub, and finishTouch reports the result through the
 * listener.
 */
package com.dordavia.ui.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dordavia.EditDataManager;
import com.dordavia.R;
import com.dordavia.listener.OnCompleteListener;
import com.dordavia.listener.ThumbLoadTask;
import com.dordavia.model.CacheEntry;
import com.dordavia.model.ThumbLoadRequest;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.SubtitleThumbNailListener;
import com.dordavia.ui.extrangseekbar.RangSeekBarBase;
import com.dordavia.utils.ThreadPoolManager;
import com.dordavia.utils.ThumbConfig;
import com.dordavia.utils.ThumbnailGenerator;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;
import com.dordavia.utils.cache.ThumbCache;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip view built on RangSeekBarBase, whose getpadding(), isNearThumb() and sliderWidth it uses;
 * the view must sit two levels inside a HorizontalScrollView, because several paths cast
 * getParent().getParent() to one.
 */
public class ThumbNailLines extends RangSeekBarBase {

    /**
     * Message codes for the main-thread handler: a plain redraw, one step of each auto-scroll
     * loop, and a delayed thumbnail refresh.
     */
    private static final int MSG_INVALIDATE = 6;
    private static final int MSG_SCROLL_LEFT = 7;
    private static final int MSG_SCROLL_RIGHT = 8;
    private static final int MSG_REFRESH = 9;

    /**
     * Both thumbnail passes draw a bitmap only when its centre lies within this many pixels of the
     * parent's scroll position; bitmaps farther away are still counted, and may be loaded, but are
     * not drawn.
     */
    private final int screenWidth;
    private final int timeUnit = 100;// 缩略图时间取整单位/毫秒
    /**
     * Thumbnails that fit across the screen plus one; it sets the redraw threshold in setProgress
     * and the preload range in overall mode.
     */
    private int visibleCount = 2;
    private Context context;
    private SubtitleThumbNailListener subtitleListener;
    private String logTag = "ThumbNailLines";

    /**
     * Set once a move reaches 50 px before any drag has started; after that the gesture scrolls
     * the parent instead of editing.
     */
    private boolean isScrolling = false;

    private boolean isAudio = false;//是否是音乐
    /**
     * Touch rectangles are shifted this far from the handle bitmaps, toward the bar, so the hit
     * area overlaps the bar edge.
     */
    private int handleWidth = 30;// 手柄触摸响应区域的偏移

    private boolean isEditing = false;
    private TimelineHorizontalScrollView scrollView;
    private int pointerIndex;
    private Rect trackRect = new Rect();      // 轨道区域
    private Rect labelRect = new Rect();      // 时长文字区域
    /**
     * 0 means no handle, 1 the start handle and 2 the end handle, as returned by getHitArea;
     * dragSubThumb and onDraw branch on these values.
     */
    private int pressedThumb = 0;

    /**
     * Playback position in ms, set by setProgress; in overall mode it ranks thumbnail load
     * priority by distance from here.
     */
    private int progress;//时间轴滑动时间
    private int lastProgress;//记录上次重绘时的进度，滑动一定的范围后再重绘
    private boolean canTouch = false;
    private boolean isDraggingThumb = false;
    private boolean moveEnabled = false;
    /**
     * Pointer id taken at ACTION_DOWN; MOVE looks its index up again, and a missing pointer makes
     * the MOVE return false.
     */
    private int activePointerId = 255;
    private ValueAnimator animator;
    private boolean isMoving = false;
    private Paint subPaint = new Paint();
    private Paint strokePaint = new Paint();

    private Paint textPaint = new Paint();
    private Paint bgPaint = new Paint();

    /**
     * Height of the duration text, descent minus ascent of durationPaint, used to size the label
     * box inside the edited bar.
     */
    private int labelHeight;
    private Paint durationPaint = new Paint();

    private Paint timePaint = new Paint();
    private Paint roundPaint = new Paint();

    private Paint bitmapPaint = new Paint();
    private Bitmap placeholderBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private final int strokeWidth;
    /**
     * Milliseconds covered by one thumbnail, from ThumbConfig.thumbDuration; onDraw reads it again
     * on every frame.
     */
    private int totalTimeMs;
    private int thumbWidth;
    private int thumbHeight;
    private Bitmap handLeftBitmap;
    private Bitmap handRightBitmap;
    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    private Bitmap handLeftPressed;
    private Bitmap handRightPressed;
    private Bitmap leftHandleSmallBitmap;
    private Bitmap rightHandleSmallBitmap;

    private Drawable durationBg;// 时长显示背景

    private Rect leftHandleRect = new Rect();
    private Rect rightHandleRect = new Rect();
    private Rect leftTouchRect = new Rect();
    private Rect rightTouchRect = new Rect();
    //缩略图左边，右边起点位置
    private int lastPx = -1;
    /**
     * headerPx and lastPx are the header and trailer durations scaled to pixels by
     * updatePlayheadPx; both stay -1 until a layout method runs.
     */
    private int headerPx = -1;
    private float touchX;
    private float touchY;
    private int handleIconWidth;// 时长背景宽度
    private int handleIconHeight;// 时长背景高度
    //字幕线段
    private int subMargin = 10;
    private Rect timeRect = new Rect();
    private SubInfo highlightedSub;
    /**
     * Enables the whole-item drag: velocity tracking, long-press pickup inside the edited bar, and
     * flinging the parent after a tap.
     */
    private boolean needOverall = false;
    private boolean maskEnabled = true;
    private RectF subRectF = new RectF();
    private Rect highlightRect = new Rect();

    // 时间轴总时长（毫秒）
    private int timeScaleMs = 1000;
    private boolean enableAnim = true;
    /**
     * When true, items may overlap; drags and addSub then stop only at getMaxRight instead of at
     * neighbouring items.
     */
    private boolean enableRepeat = false;
    private ArrayList<SubInfo> subs = new ArrayList<>();

    private List<Scene> scenes = new ArrayList<>();
    private SubInfo editingSub;
    private Rect subRect = new Rect();
    private int rowGap = 5;
    /**
     * Bar colours by item index modulo four; the edited bar uses the same colour for its fill when
     * the mask is on.
     */
    private int[] bgColors = {R.color.timeline_bg_blue, R.color.timeline_bg_red, R.color.timeline_bg_yellow, R.color.timeline_bg_green};
    private RectF bitmapRect = new RectF();
    private boolean showOverall = false;
    /**
     * Source times in ms to sample for the current scene, rebuilt by setScene before each scene is
     * drawn.
     */
    private ArrayList<Integer> thumbTimes = new ArrayList<>();
    private int rowHeight;

    /**
     * Vertical offset of the edited bar during the select/deselect slide; animFraction is the
     * animator's 0..1 value, and animReverse picks the direction.
     */
    private int animOffsetY = 0;
    private float animFraction = 0f;
    private boolean animReverse = false;
    private int currentTime = 0;
    private OnMoveThumbLineListener moveListener;
    /**
     * On the first move of a drag, dragOffset stores the gap between the finger and the dragged
     * edge, so the edge keeps that gap instead of jumping under the finger.
     */
    private boolean firstMove = true;
    private int dragOffset = 0;
    private float downX = -1;
    private float downY = -1;
    /**
     * Screen x of the previous move; the whole-item drag moves the bar by the difference from this
     * value.
     */
    private float lastRawX;
    private boolean isMoveable = true;
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private boolean isEffect = false;
    /**
     * [width, height] of the thumbnail track in pixels; setWidthAndBuffer replaces the array with
     * the caller's own instance.
     */
    private int[] thumbSize = new int[2];
    /**
     * Sample time used for the last, partial thumbnail in overall mode: the duration minus 30% of
     * one step, so 10500 ms with 1000 ms steps gives 10200.
     */
    private int tailThumbTime = -1;
    /**
     * thumbCount is totalThumbs plus one when the duration leaves a remainder; thumbStepMs is one
     * thumbnail's span in ms.
     */
    private int thumbCount = 0;
    private int totalThumbs = 40;
    private int thumbStepMs = 100;
    /**
     * Passed to every captureSnapshot call made by the async loader.
     */
    private boolean useHighQuality = false;
    private Handler handler;
    private DrawFilter drawFilter;
    private GestureDetector gestureDetector;

    public ThumbNailLines(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbNailLines(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The handler runs on the main looper, so capture tasks on pool threads can request
        // redraws, and the auto-scroll loops can repost themselves, without touching the view off
        // the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INVALIDATE:
                        invalidate();
                        break;
                    case MSG_SCROLL_LEFT:
                        autoScrollLeft();
                        break;
                    case MSG_SCROLL_RIGHT:
                        autoScrollRight();
                        break;
                    case MSG_REFRESH:
                        onThumbRefresh(0, 0, 4);
                        break;
                    default:
                        break;
                }
            }
        };
        this.context = context;
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // Thumbnail size starts from ThumbConfig; capture bitmaps are allocated at bitmapWidth by
        // bitmapHeight.
        totalTimeMs = TimeUtils.toMs(ThumbConfig.thumbDuration);
        thumbWidth = ThumbConfig.thumbWidth;
        thumbHeight = ThumbConfig.thumbHeight;
        bitmapWidth = thumbWidth;
        bitmapHeight = thumbHeight;

        // 滑块等图片的Bitmap
        handRightPressed = BitmapFactory.decodeResource(getResources(), R.drawable.special_hand_right_p);
        // sliderWidth ends at 0, so no side slider width is reserved in the base class's layout.
        sliderWidth = Math.min(handRightPressed.getWidth() + 10, 50);//sliderWidth表示边框左右滑块的宽度
        sliderWidth = 0;
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapRect.set(0, 0, 0, thumbHeight);

        subPaint.setColor(getResources().getColor(R.color.main_orange_transparent_66));
        subPaint.setAntiAlias(true);
        strokeWidth = 3;
        updateStrokePaint();
        textPaint.setColor(Color.WHITE);
        // 抗锯齿
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_14));
        durationPaint.setColor(Color.parseColor("#FFFFFF"));
        durationPaint.setAntiAlias(true);
        durationPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_12));

        // 默认缩略图
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        // Scales the placeholder uniformly so its width equals thumbWidth; for example, a 300 px
        // source with 100 px thumbnails scales by 1/3 in both directions.
        float scale = (thumbWidth * 1.0f / src.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        placeholderBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
        if (!src.isRecycled()) {
            src.recycle();
        }

        handLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.special_hand_left);
        handRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.special_hand_right);
        leftHandleBitmap = TimeUtils.decodeBitmap(context, R.drawable.ic_left_handle_small_on);
        rightHandleBitmap = TimeUtils.decodeBitmap(context, R.drawable.ic_right_handle_small_on);
        handLeftPressed = BitmapFactory.decodeResource(getResources(), R.drawable.special_hand_left_p);
        leftHandleSmallBitmap = TimeUtils.decodeBitmap(context, R.drawable.ic_left_handle_small);
        rightHandleSmallBitmap = TimeUtils.decodeBitmap(context, R.drawable.ic_right_handle_small);

        bgPaint.setColor(getResources().getColor(R.color.bg_fragedit));
        bgPaint.setAntiAlias(true);
        // Measured once here; the duration text size is not changed anywhere else.
        labelHeight = (int) getTextHeight(durationPaint);

        setCantouch(true);
        durationBg = getResources().getDrawable(R.drawable.edit_duration_bg_white);
        // Sizes the floating time badge from a dimension resource, taking 52 as the base height: a
        // 104 px dimension gives a factor of 2, an 84x52 badge of 168x104, and 36 px text.
        double scaleFactor = getResources().getDimensionPixelSize(R.dimen.preview_intercept_margintop) / 52.0;
        handleIconWidth = (int) (84.0 * scaleFactor);
        handleIconHeight = (int) (52.0 * scaleFactor);
        timePaint.setColor(Color.BLACK);
        timePaint.setAntiAlias(true);
        timePaint.setTextSize((int) (scaleFactor * 18.0));
        screenWidthF = CoreUtils.getMetrics().widthPixels + 0.0F;
        // Applied to the canvas on each draw so scaled thumbnails are drawn filtered and
        // anti-aliased.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The detector supplies onLongPress, which starts the whole-item move.
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Returns 1 when x is near the edited item's start, 2 when near its end, 0 otherwise or with
     * no item. When a short item puts x near both ends, the midpoint decides: start 200, end 230
     * and x 210 give mid 215, so 1.
     */
    private int getHitArea(float x) {
        if (editingSub != null) {
            int mid = (editingSub.getEnd() + editingSub.getStart()) / 2;
            boolean inStart = isNearThumb(x, editingSub.getStart());
            boolean inEnd = isNearThumb(x, editingSub.getEnd());

            if (inStart && inEnd) {
                return x < mid ? 1 : 2;
            } else if (inStart) {
                return 1;
            } else if (inEnd) {
                return 2;
            }
        }
        return 0;
    }

    // 将毫秒时间取整至100毫秒整数倍
    private int floorToHundred(int t) {
        // Integer division truncates toward zero, so 1234 gives 1200 and 99 gives 0.
        return t / timeUnit * timeUnit;
    }

    private Bitmap getCachedBitmap(MediaObject m, Integer time) {
        String key = buildCacheKey(m, time);
        Bitmap bmp = loadCachedBitmap(key);
        return bmp;
    }

    private Bitmap loadCachedBitmap(String key) {
        return ThumbCache.getInstance().getBitmap(key);
    }

    /**
     * Pixel width for a duration: whole thumbnails plus a fraction for the remainder, with at
     * least one thumbnail. With 1000 ms and 100 px thumbnails, 2500 gives 200 + 50 = 250, and 500
     * gives 100 + 50 = 150. A remainder also resets tailThumbTime from timeScaleMs.
     */
    private int durationToPx(int durationMS) {
        durationMS = Math.max(100, durationMS);
        int sTimeWidth = (int) (ThumbConfig.thumbDuration * 1000);
        int temLen = Math.max(1, durationMS / sTimeWidth);
        int len = temLen * ThumbConfig.thumbWidth;
        int offset = (durationMS % sTimeWidth);
        if (offset > 0) {
            tailThumbTime = timeScaleMs - (int) (sTimeWidth * 0.3);
            len += (offset * 1.0f / sTimeWidth) * ThumbConfig.thumbWidth;
        }
        return len;
    }

    /**
     * Linear search for the first item with this id, or -1; every update path finds items this way
     * rather than keeping indexes.
     */
    private synchronized int indexOfSubId(int id) {
        int size = subs.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (id == subs.get(i).getId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Sums the durations of the scenes before index to get [start, end] in ms; index is clamped
     * into range, so at least one scene must exist. Scenes of 2 s and 3 s with index 1 give [2000,
     * 5000].
     */
    private int[] getSceneBounds(int index) {
        int sIndex = Math.max(0, Math.min(index, scenes.size() - 1));
        int start = 0, end;
        for (int i = 0; i < sIndex; i++) {
            int duration = TimeUtils.toMs(scenes.get(i).getDuration());
            start = start + duration;
        }
        end = start + TimeUtils.toMs(scenes.get(sIndex).getDuration());
        return new int[]{start, end};
    }

    /**
     * Returns null for any index out of range, including the -1 returned by indexOfSubId.
     */
    private SubInfo getSubAt(int index) {
        return (index >= 0 && index <= subs.size() - 1) ? subs.get(index) : null;
    }

    /**
     * Overall mode passes a null media, so its keys hash the text "null" followed by the time;
     * per-scene keys hash the media path followed by the time.
     */
    private String buildCacheKey(MediaObject m, int time) {
        String path = (m != null) ? m.getMediaPath() : "null";
        return MD5.getMD5(path + time);
    }

    /**
     * Finds the earliest start among the other items that begin after end, which is how far an
     * item may grow to the right without overlap; with none, getMaxRight. editingSub is skipped by
     * id, so the item never blocks itself.
     */
    private int getNextSubStart(int end) {
        int size = subs.size();
        boolean isNew = editingSub == null;

        SubInfo sub = null;
        for (int i = 0; i < size; i++) {
            SubInfo tmp = subs.get(i);
            if (isNew || editingSub.getId() != tmp.getId()) {
                if (end < tmp.getStart()) {
                    if (sub == null || sub.getStart() > tmp.getStart()) {
                        sub = tmp;
                    }
                }
            }
        }
        return sub != null ? sub.getStart() : getMaxRight();
    }

    /**
     * Scales ms to pixels by track width over total duration: width 1000 and duration 10000 map
     * 2500 ms to 250 px. getThumbWidth returns a double, so the product is not done in int.
     */
    private int timeToPx(long timeMs) {
        return (int) (getThumbWidth() * timeMs / timeScaleMs);
    }

    /**
     * Item bounds are stored with the left padding included, so times become x positions through
     * this method.
     */
    private int timeToX(long timeMs) {
        return timeToPx(timeMs) + getpadding();
    }

    private void updateStrokePaint() {
        strokePaint.reset();
        if (isAudio) {
            strokePaint.setColor(getResources().getColor(R.color.white));
            strokePaint.setStyle(Paint.Style.STROKE);
        } else {
            strokePaint.setColor(getResources().getColor(R.color.white));
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
    }

    /**
     * With header 1000 ms, duration 10000 ms and width 1000 px, headerPx becomes 100; the trailer
     * gives lastPx the same way.
     */
    private void updatePlayheadPx() {
        headerPx = (int) ((EditDataManager.getInstance().getHeaderDuration() / (timeScaleMs + 0d)) * thumbSize[0]);
        lastPx = (int) ((EditDataManager.getInstance().getTrailerDuration() / (timeScaleMs + 0d)) * thumbSize[0]);
    }

    /**
     * Handles are hit-tested only when moveEnabled; isDraggingThumb is true only when one of them
     * was hit.
     */
    private void updatePressedThumb(float x) {
        pressedThumb = 0;
        if (moveEnabled) {
            pressedThumb = getHitArea(x);
        }
        isDraggingThumb = moveEnabled && pressedThumb != 0;
    }

    /**
     * One step of the edge auto-scroll used while a handle is dragged. It shifts a target x by a
     * speed-scaled distance, moves the handle there through dragSubThumb, scrolls the view to
     * follow, and reposts itself so it runs on each turn of the main loop until isAutoScrolling
     * turns false. Every exit path that ends the loop clears autoScrollPending, so the next MOVE
     * can start a new loop.
     */
    private void autoScrollLeft() {
        if (!isAutoScrolling) {
            autoScrollPending = false;
            return;
        }
        // scrollSpeed falls in -1..0 in the left edge band and 0..1 in the right one, so each step
        // moves up to 60 px; a finger at 10% of the screen width gives -0.5, which is -30 px.
        float distance = scrollSpeed * 60.0F;
        // Target x in strip coordinates: scroll position plus padding, minus half the screen, plus
        // scrollOffset, which the handle drag sets to the finger's raw x.
        int targetX = (int) ((scrollView.getScrollX() + getpadding()) - screenWidthF / 2.0F) + scrollOffset;
        float next = targetX + distance;
        // 保证最左侧
        if (next < 0.0F) {
            targetX = (int) -distance;
        } else if (next > thumbSize[0] + screenWidthF / 2.0F) {//保证最右侧
            targetX = (int) (thumbSize[0] + screenWidthF / 2.0F - distance);
        }
        // 自己滑动的边界
        if (editingSub.getStart() < (editingSub.getEnd() - getMin())) {
            float newX = targetX + distance;
            if (newX != 0.0F && !(newX >= thumbSize[0] + screenWidthF / 2.0F)) {
                dragSubThumb(scrollSpeed, (int) newX);
                if (canFastMove) {
                    // Reverses the target formula so the view scrolls by the same amount the
                    // handle moved.
                    scrollView.scrollToX((int) (newX - getpadding() - scrollOffset + screenWidthF / 2.0F), true);
                    postInvalidate();// 触发重绘
                } else {
                    // With canFastMove off, the handle still moves one step, but the view does not
                    // scroll and the loop stops.
                    isAutoScrolling = false;
                    autoScrollPending = false;
                }
                if (isAutoScrolling) {
                    // Removing before sending keeps at most one pending step in the queue.
                    handler.removeMessages(MSG_SCROLL_LEFT);
                    handler.sendEmptyMessage(MSG_SCROLL_LEFT);
                }
                return;
            }
        }
        autoScrollPending = false;
    }

    /**
     * One step of the auto-scroll used for the whole-item drag; onTouchEvent starts it from both
     * edge bands, and the sign of scrollSpeed sets the direction. It has the same shape as
     * autoScrollLeft but does not check item length, stops at -padding or past the track end, and
     * takes half the parent width from the scroll view.
     */
    private void autoScrollRight() {
        if (!isAutoScrolling) {
            autoScrollPending = false;
            return;
        }
        float distance = scrollSpeed * 60.0F;
        int targetX = (int) ((scrollView.getScrollX() + getpadding()) - screenWidthF / 2.0F) + scrollOffset;
        float next = targetX + distance;
        // 保证最左侧
        if (next < 0.0F) {
            targetX = (int) -distance;
        } else if (next > thumbSize[0] + screenWidthF / 2.0F) { //保证最右侧
            targetX = (int) (thumbSize[0] + screenWidthF / 2.0F - distance);
        }
        float newX = targetX + distance;
        // 自己滑动的边界
        if (newX <= -getpadding() || newX >= thumbSize[0] + screenWidthF / 2.0F) {
            autoScrollPending = false;
            return;
        }
        dragSubThumb(scrollSpeed, (int) newX);
        if (canFastMove) {
            int scrollx = (int) (newX - getpadding() - scrollOffset + scrollView.getHalfParentWidth());
            scrollView.scrollToX(scrollx, true);
            // 触发绘制
            postInvalidate();
        } else {
            isAutoScrolling = false;
            autoScrollPending = false;
        }
        if (isAutoScrolling) {
            handler.removeMessages(MSG_SCROLL_RIGHT);
            handler.sendEmptyMessage(MSG_SCROLL_RIGHT);
        }
    }

    /**
     * Moves one edge of the edited item, or the whole item, to x = thisX. pressedThumb 1 moves the
     * start, 2 moves the end, and 0 moves the whole item in the direction of scrollSpeed; a zero
     * speed leaves it unchanged. Both the list entry and editingSub are written, because addSub
     * makes editingSub a separate object. Returns true when there is no edited item or a branch
     * ran, and false only for another pressedThumb value.
     */
    private boolean dragSubThumb(float scrollSpeed, int thisX) {
        if (editingSub == null) return true;
        int curLeft = 0, curRight = 0;

        if (1 == pressedThumb) {//调整字幕start时间
            if (firstMove) {
                // Example: start 300 and finger 310 give offset -10; the finger then at 250 puts
                // the start at 240.
                dragOffset = editingSub.getStart() - thisX;
                firstMove = false;
            }
            curLeft = thisX + dragOffset;
            if (curLeft < editingSub.getStart()) {
                firstMove = false;
                int left = getpadding() + getHeaderPx();
                // Without overlaps allowed, the start cannot pass the latest end among the other
                // subs that begin before this sub's end. With overlaps allowed the floor is the
                // left padding plus the header.
                if (!enableRepeat) {
                    left = findPrevSubEnd(false, editingSub.getEnd());
                }
                // Snaps to the floor, but an item already shorter than the minimum keeps its
                // start: with floor 200, a request of 180 and length 400, the start becomes 200.
                if (curLeft < left) {//吸附
                    curLeft = (((editingSub.getEnd() - editingSub.getStart()) < getMin()) ? editingSub.getStart() : left);
                }
                int idx = indexOfSubId(editingSub.getId());
                SubInfo curSub = getSubAt(idx);
                if (null != curSub) {
                    // 从缩略图中读取数据需要重新设置time
                    curSub.setStart(curLeft);
                    curSub.setTimeLine(pxToTime(curLeft), curSub.getTimelineTo());
                    subs.set(idx, curSub);
                    editingSub.setStart(curLeft);
                    editingSub.setTimeLine(pxToTime(curLeft), editingSub.getTimelineTo());
                }
            } else if (curLeft > editingSub.getStart()) {
                // The start may come no closer than the minimum length to the end: end 800 and a
                // 30 px minimum cap the start at 770. A start already past that cap is left alone.
                int curRight2 = editingSub.getEnd() - getMin();
                if (!(editingSub.getStart() > curRight2)) {

                    if (curLeft > curRight2) {//大于left的可移动坐标
                        curLeft = curRight2;
                    }
                    int idx = indexOfSubId(editingSub.getId());//找到对应字幕
                    SubInfo curSub = getSubAt(idx);
                    if (null != curSub) {
                        // 从缩略图中读取数据需要重新设置time
                        curSub.setStart(curLeft);
                        curSub.setTimeLine(pxToTime(curLeft), curSub.getTimelineTo());
                        subs.set(idx, curSub);
                        editingSub.setStart(curLeft);
                        editingSub.setTimeLine(pxToTime(curLeft), editingSub.getTimelineTo());
                    }
                }
            }
            return true;
        } else if (2 == pressedThumb) {
            if (firstMove) {
                // Same offset capture as for the start, mirrored so the end keeps its gap to the
                // finger.
                dragOffset = thisX - editingSub.getEnd();
                firstMove = false;
            }
            curRight = thisX - dragOffset;
            if (curRight > editingSub.getEnd()) {
                // Limit for growing right: the next item's start, or getMaxRight when overlaps are
                // allowed. It is applied only when it lies beyond the start.
                int right = editingSub.getStart();
                if (enableRepeat) {
                    right = getMaxRight();
                } else {
                    right = getNextSubStart(right);
                }
                if (right > editingSub.getStart()) {
                    curRight = Math.min(right, curRight);
                }
                int idx = indexOfSubId(editingSub.getId());
                SubInfo curSub = getSubAt(idx);
                if (null != curSub) {
                    // 从缩略图中读取数据需要重新设置time
                    curSub.setEnd(curRight);
                    curSub.setTimeLine(curSub.getTimelinefrom(), pxToTime(curRight));
                    subs.set(idx, curSub);
                    editingSub.setEnd(curRight);
                    editingSub.setTimeLine(editingSub.getTimelinefrom(), pxToTime(curRight));
                }
            } else if (curRight < editingSub.getEnd() && ((editingSub.getEnd() - editingSub.getStart()) >= getMin())) {
                int idx = indexOfSubId(editingSub.getId());
                SubInfo curSub = getSubAt(idx);
                if (null != curSub) {
                    int c2 = editingSub.getStart() + getMin();
                    if (curRight < c2) {
                        curRight = c2;
                    }// 从缩略图中读取数据需要重新设置time
                    curSub.setEnd(curRight);
                    curSub.setTimeLine(curSub.getTimelinefrom(), pxToTime(curRight));
                    subs.set(idx, curSub);
                    editingSub.setEnd(curRight);
                    editingSub.setTimeLine(editingSub.getTimelinefrom(), pxToTime(curRight));
                }
            }
            return true;
        } else if (0 == pressedThumb) {
            // Whole-item move during auto-scroll, right: the end follows the finger, capped like a
            // grown end, and the start is set to end minus the old length, so the length is kept.
            if (scrollSpeed > 0) {
                if (firstMove) {
                    dragOffset = thisX - editingSub.getEnd();
                    firstMove = false;
                }
                curRight = thisX - dragOffset;
                int right;
                if (enableRepeat) {
                    right = getMaxRight();
                } else {
                    right = getNextSubStart(editingSub.getStart());
                }
                if (right > editingSub.getStart()) {
                    curRight = Math.min(right, curRight);
                }
                int idx = indexOfSubId(editingSub.getId());
                SubInfo curSub = getSubAt(idx);
                if (null != curSub) {
                    int c2 = curSub.getEnd() - curSub.getStart();
                    curSub.setEnd(curRight);// 从缩略图中读取数据需要重新设置time
                    curSub.setStart(curRight - c2);
                    curSub.setTimeLine(pxToTime(curSub.getStart()), pxToTime(curSub.getEnd()));
                    subs.set(idx, curSub);
                    editingSub.setEnd(curRight);
                    editingSub.setStart(curRight - c2);
                    editingSub.setTimeLine(pxToTime(editingSub.getStart()), pxToTime(editingSub.getEnd()));
                }

            } else if (scrollSpeed < 0) {
                if (firstMove) {
                    dragOffset = editingSub.getStart() - thisX;
                    firstMove = false;
                }
                curLeft = thisX + dragOffset;
                // Moving left, the floor is the latest end of the items that start before this
                // item's end, or 50 when overlaps are allowed; below the floor the start snaps to
                // it unless the item is already shorter than the minimum.
                int c = 50;
                if (!enableRepeat) {
                    c = findPrevSubEnd(false, editingSub.getEnd());
                }
                if (curLeft < c) {
                    curLeft = (((editingSub.getEnd() - editingSub.getStart()) < getMin()) ? editingSub.getStart() : c);
                }
                int idx = indexOfSubId(editingSub.getId());
                SubInfo curSub = getSubAt(idx);
                if (null != curSub) {
                    int c2 = curSub.getEnd() - curSub.getStart();
                    // The start is never left of the padding, and the end is set to start plus the
                    // old length.
                    curLeft = Math.max(getpadding(), curLeft);
                    curSub.setEnd(curLeft + c2);// 从缩略图中读取数据需要重新设置time
                    curSub.setStart(curLeft);
                    curSub.setTimeLine(pxToTime(curSub.getStart()), pxToTime(curSub.getEnd()));
                    subs.set(idx, curSub);
                    editingSub.setEnd(curLeft + c2);
                    editingSub.setStart(curLeft);
                    editingSub.setTimeLine(pxToTime(editingSub.getStart()), pxToTime(editingSub.getEnd()));
                }
            }
            return true;
        }
        return false;
    }

    private int getHeaderPx() {
        return headerPx;
    }

    private int getLastPx() {
        return lastPx;
    }

    /**
     * Right limit for item ends: track width minus the trailer width plus padding; width 1000,
     * trailer 50 px and padding 540 give 1490.
     */
    private int getMaxRight() {
        return thumbSize[0] - getLastPx() + getpadding();
    }

    /**
     * Minimum item length is 300 ms in pixels: 30 px on a 1000 px track for 10000 ms.
     */
    private int getMin() {
        return timeToPx(300L);
    }

    private int getThumbWidthPx() {
        return thumbSize[0];
    }

    /**
     * Preloads thumbnails for all scenes through the shared generator; the listener fires when
     * that finishes.
     */
    private void loadThumbnails(List<Scene> datas, OnCompleteListener completeListener) {
        // 调用公共缩略图接口进行预加载
        ThumbnailGenerator.getInstance().prepareScenes(context, datas, completeListener);
    }

    /**
     * true slides the bar in (animReverse, offset from -height to 0). false slides it out, and
     * onDraw clears the selection when the fraction reaches 1. When animation is disabled, false
     * clears the selection at once and true does nothing. Does nothing when nothing is being
     * edited.
     */
    private void animateSelection(boolean toSelected) {
        if (!enableAnim) {
            if (!toSelected) {
                isEditing = false;
                editingSub = null;
            }
            return;
        }
        // A running slide is cancelled first, so a new call restarts from fraction 0; the
        // isEditing check follows the cancel, so a slide is stopped even when nothing is edited.
        cancelAnimation();
        if (!isEditing) return;
        animReverse = toSelected;
        // One animator is created on first use and reused; each frame stores the fraction and
        // redraws, and onDraw turns it into the bar's vertical offset.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animFraction = animation.getAnimatedFraction();
                    invalidate();
                }
            });
        }
        animator.start();
    }

    /**
     * Ends a gesture on up or cancel. After a handle drag with movement, it reports the new times
     * and the end of the drag. After a whole-item move it does the same. After a touch on the
     * whole item without a move, it flings the parent by the tracked velocity. The listener must
     * be set whenever a drag can finish.
     */
    private void finishTouch() {
        isAutoScrolling = false;
        canDragSub = false;
        if (isDraggingThumb) {
            if (isMoving) {
                if (pressedThumb != 0) {
                    notifySubChanged();
                    subtitleListener.onDragFinished();
                    pressedThumb = 0;
                }
                invalidate();// 结束重绘
            }

        } else if (isDraggingSub) {
            if (isMoving) {
                // 回调修改后的字幕信息
                notifySubChanged();
                subtitleListener.onDragFinished();
                isDraggingSub = false;
                // 结束重绘
                invalidate();
            } else {
                if (velocityTracker != null) {
                    // 计算当前速度
                    velocityTracker.computeCurrentVelocity(1000, 8000);
                    float vx = Math.abs(velocityTracker.getXVelocity());
                    if (vx > 50) {
                        HorizontalScrollView scrollView = (HorizontalScrollView) getParent().getParent();
                        // The fling uses twice the speed, capped at 8000; its sign follows
                        // flingRight, the last horizontal direction seen while scrolling.
                        float v = Math.min(vx * 2, 8000); // 惯性放大
                        if (flingRight) {
                            scrollView.fling((int) v);
                        } else {
                            scrollView.fling((int) -v);
                        }
                    }
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
        }
        isDraggingSub = false;
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            clearAnimation();
        }
    }

    private void putCachedBitmap(String key, Bitmap bmp, boolean isRecycle) {
        ThumbCache.getInstance().putBitmap(key, bmp, isRecycle);
    }

    /**
     * Reports the edited item's bounds converted back to ms; does nothing with no edited item.
     */
    private void notifySubChanged() {
        if (editingSub != null) {
            subtitleListener.onSubTimeChanged(editingSub.getId(), pxToTime(editingSub.getStart()), pxToTime(editingSub.getEnd()));
        }
    }

    /**
     * Rebuilds thumbTimes from the scene's first media, which must exist. An image gets a single
     * sample at 100 ms. A video gets one sample per whole second at i*1000+100, plus one in the
     * middle of any leftover part: 2500 ms gives 100, 1100 and 2250.
     */
    private void setScene(Scene scene) {
        if (null == scene) return;
        List<MediaObject> ms = scene.getAllMedia();
        MediaObject firstMedia = ms.get(0);
        thumbTimes.clear();
        // 图片类型,缩略图都从100时间里取
        if (TimeUtils.isImage(firstMedia)) {
            thumbTimes.add(timeUnit);
        } else {
            // 每秒取一个缩略图时间点
            int duration = TimeUtils.toMs((scene.getAllMedia().get(0)).getIntrinsicDuration());
            int count = duration / 1000;
            for (int i = 0; i < count; i++) {
                thumbTimes.add(i * 1000 + timeUnit);
            }
            int offset = duration % 1000;
            if (offset > 0) {
                int time = duration - (int) (offset * 0.5);
                thumbTimes.add(time);// 不足一秒的末尾部分，在其中点再插入一个缩略图
            }
        }
    }

    /**
     * 异步加载指定时间点的缩略图，已缓存或已在加载中时不重复提交
     */
    private void loadThumbnailAsync(final MediaObject m, int t, final int path, int priority) {
        // Loads nothing when a live bitmap is cached; a recycled one counts as missing.
        final String key = buildCacheKey(m, t);
        Bitmap bmp = loadCachedBitmap(key);
        if (bmp != null && !bmp.isRecycled()) {
            return;// 已存在
        } else {
            CacheEntry entry = ThumbCache.getInstance().getEntry(key);
            // A load already queued for this key only has its priority raised or lowered, so
            // repeated draws never queue duplicates.
            if (entry != null && entry.loading) {// 同一任务(请求)不重复提交
                if (entry.getRequest() instanceof ThumbLoadRequest) {
                    ((ThumbLoadRequest) entry.getRequest()).setPriority(priority);// 更新优先级
                }
                return;
            }

            // The entry is marked loading before the task is queued, so draws that run before the
            // task finishes see it and skip the key.
            entry = new CacheEntry(null);
            entry.setLoading(true);// 更新标记
            // The capture time is t plus the offset passed in as path; onDraw passes the scene's
            // start in ms, so sample 1100 of a scene starting at 2000 is captured at 3100.
            final int captureTime = t + path;
            ThumbLoadRequest req = new ThumbLoadRequest(priority, captureTime, new ThumbLoadTask() {
                @Override
                public void run() {
                    Bitmap next = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

                    boolean suc = ThumbnailGenerator.getInstance().captureSnapshot(getContext(), captureTime, next, useHighQuality);
                    if (suc) {
                        // Stored with a recycle flag that is true except in overall mode; the
                        // redraw is posted through the handler because this runs on a pool thread.
                        putCachedBitmap(key, next, !showOverall);
                        handler.sendEmptyMessage(MSG_INVALIDATE);
                    } else {// 失败需要移除
                        // A failed capture leaves an entry that is not loading, so a later draw
                        // queues the key again; the unused bitmap is recycled.
                        CacheEntry entry2 = new CacheEntry(null);
                        entry2.setLoading(false);// 更新标记
                        ThumbCache.getInstance().putEntry(key, entry2);
                        next.recycle();
                    }
                }
            });
            entry.setRequest(req);
            ThumbCache.getInstance().putEntry(key, entry);
            ThreadPoolManager.getInstance().execute(req);
        }
    }

    /**
     * 画图片scene上面缩略图
     */
    private Bitmap drawImageThumbs(Canvas canvas, MediaObject cur, int iStart, int padding, int sceneIndex) {
        if (null == cur) {
            Log.e(logTag, "drawImage ==>mediaObject is  null");
            return null;
        }
        int thumbLeft = getpadding();
        int widthPx = getThumbWidthPx();

        int[] bounds = getSceneBounds(sceneIndex);
        int widthValidity = durationToPx(bounds[1]) + getpadding();
        float widthF = widthPx;
        int drawUnit = (int) (bounds[0] / (float) timeScaleMs * widthF);
        int unit = (int) (widthF * (bounds[1] / (float) timeScaleMs));
        // readThumbCount counts tiles up to the scene's end pixel, plus one for a partial tile;
        // the widthValidity check ends the loop earlier for later scenes.
        int readThumbCount = unit / thumbWidth;

        if (((unit - drawUnit) % thumbWidth) != 0) {
            readThumbCount += 1;
        }

        Bitmap currentCacheBmp = null;

        int firstIndex = thumbTimes.get(0);
        Bitmap cBmp = getCachedBitmap(cur, firstIndex);
        if (cBmp == null) {
            loadThumbnailAsync(cur, firstIndex, iStart, 10);
            cBmp = placeholderBitmap;
        }
        for (int j = 0; j < readThumbCount && thumbTimes.size() > 0; j++) {
            int left = thumbLeft + drawUnit;
            if (left >= widthValidity) {// 超过scene的宽度,停止绘制
                break;
            }

            // 右边不能超尺寸校正
            bitmapRect.left = left;
            bitmapRect.right = bitmapRect.left + thumbWidth;
            if (bitmapRect.right > widthValidity) {
                bitmapRect.right = widthValidity;
            }
            // Thumbnails sit below the last item row: top is that row's bottom plus rowGap, and
            // bottom is that row's bottom plus thumbHeight.
            int bottom = subRect.bottom;
            bitmapRect.top = rowGap + bottom;
            bitmapRect.bottom = bottom + thumbHeight;
            // 是否可视区
            boolean vaild = Math.abs(padding - bitmapRect.centerX()) < screenWidth;
            if (cBmp != null) {
                if (vaild) {
                    canvas.drawBitmap(cBmp, null, bitmapRect, bitmapPaint);
                }
                currentCacheBmp = cBmp;
            }
            thumbLeft += thumbWidth;
        }
        return currentCacheBmp;
    }

    /**
     * Centres the item's text in its bar, for non-audio strips only. Text that fits at 14 size is
     * drawn on one line at mid-height. Otherwise, at 12 size, text wider than twice the bar is cut
     * to about (2 × bar width) / (width of one reference character) characters, then split into
     * two halves on two lines. A 100 px bar and 12 px characters keep 16 characters.
     */
    private void drawSubText(SubInfo subInfo, Canvas canvas) {
        if (!isAudio) {
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_14));
            //文字的实际长度
            int textRealWidth = (int) textPaint.measureText(subInfo.getStr());
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            int subWidth = (subInfo.getEnd() - subInfo.getStart());
            if (textRealWidth > subWidth) {
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_12));
                int textFullWidth = (int) textPaint.measureText(subInfo.getStr());
                String str = subInfo.getStr();
                if ((subWidth * 2) < textFullWidth) {
                    int length = (subWidth * 2) / ((int) (textPaint.measureText("\u4e32")));
                    // A count larger than the text is reduced to its length minus one; the
                    // substring is wrapped so any failure falls back to the full text.
                    if (length > str.length()) {//取值大于文字长度时，调至文字总长度-1
                        length = str.length() - 1;
                    }
                    try {
                        str = str.substring(0, length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        str = subInfo.getStr();
                    }
                }
                int maxLineNum = 2;
                int perLineStrLen = str.length() / maxLineNum;
                for (int index = 0; index < maxLineNum; index++) {
                    String text = "";
                    if (index == (maxLineNum - 1)) {
                        text = str.substring(index * perLineStrLen);
                    } else {
                        text = str.substring(index * perLineStrLen, (index + 1) * perLineStrLen);
                    }
                    int dpX = subInfo.getStart() + (subInfo.getEnd() - subInfo.getStart() - ((int) (textPaint.measureText(text)))) / 2;
                    // Line i of two sits at (i+1)/3 of the row height, lowered by half the ascent
                    // and raised by the descent; animOffsetY moves the text with the sliding bar.
                    int dpY = (int) ((rowHeight * (index + 1) / (maxLineNum + 1)) + Math.abs((metrics.ascent)) / 2f);
                    dpY = dpY - (int) (Math.abs(metrics.descent)) + animOffsetY;
                    canvas.drawText(text, dpX, dpY, textPaint);
                }
            } else {
                int dpX = subInfo.getStart() + ((subWidth) - (textRealWidth)) / 2;
                int dpY = (int) ((rowHeight / (1 + 1) * (1)) + Math.abs((metrics.ascent)) / 2f);
                dpY = dpY - (int) (Math.abs(metrics.descent)) / 2 + animOffsetY;
                canvas.drawText(subInfo.getStr(), dpX, dpY, textPaint);
            }
        }
    }

    private void drawTimeLabel(Canvas canvas, int centerX) {
        // Converts the handle's x to a time, clamped at 0 for x left of the padding, and centres
        // it in timeRect with the baseline at the rect's middle.
        String timeLabel = TimeFormatter.formatTime(Math.max(0, pxToTime(centerX)), true, true);
        int labelWidth = (int) timePaint.measureText(timeLabel);
        float baseX = timeRect.left + timeRect.width() / 2f - labelWidth / 2f;
        canvas.drawText(timeLabel, baseX, timeRect.top + timeRect.height() / 2f, timePaint);
    }

    /**
     * 画视频scene上面缩略图 需要注意图片和视频的 时间计算方法不同
     */
    private Bitmap drawVideoThumbs(Canvas canvas, MediaObject mediaObject, int iStart, int padding, int sceneIndex) {
        MediaObject vm = mediaObject;
        if (vm == null) {
            Log.e(logTag, "drawVideoImage:  mediaobject is null");
            return null;
        }
        int trimStart = TimeUtils.toMs(vm.getTrimStart());// 原始视频开始时间毫秒
        int duration = TimeUtils.toMs(vm.getIntrinsicDuration());

        int left = getpadding();

        int[] bounds = getSceneBounds(sceneIndex);
        int widthValidity = durationToPx(bounds[1]) + getpadding();

        int END_POINT = thumbTimes.size() - 1;//最后一个缩略图时间
        int trimEnd = MiscUtils.s2ms(vm.getTrimEnd());
        int startIndex = (int) (getThumbWidthPx() * ((float) (bounds[0]) / timeScaleMs));
        int num = (int) (totalTimeMs * vm.getSpeed());
        float speed = vm.getSpeed();
        // Tile count is the sample count divided by speed and by thumbDuration in seconds: 5
        // samples, speed 1 and 1 s per tile give 5.
        int realThumbCount = (int) (thumbTimes.size() / speed / ThumbConfig.thumbDuration);

        Bitmap cBmp = null;
        for (int i = 0; i < realThumbCount; i++) {
            int thumbtime = floorToHundred(i * num + timeUnit);
            if (trimStart > thumbtime || thumbtime > trimEnd) {
                continue;
            }
            if ((duration - thumbtime) < 1000) {
                thumbtime = thumbTimes.get(END_POINT);
            }
            int unitWidth = left + startIndex;
            if (unitWidth >= widthValidity) {
                return cBmp;
            }
            // 右边不能超尺寸校正
            bitmapRect.left = unitWidth;
            bitmapRect.right = bitmapRect.left + thumbWidth;
            if (bitmapRect.right > widthValidity) {
                bitmapRect.right = widthValidity;
            }
            int bottom = subRect.bottom;
            bitmapRect.top = rowGap + bottom;
            bitmapRect.bottom = bottom + thumbHeight;
            Bitmap bmp = getCachedBitmap(vm, thumbtime);
            // Tiles near the scroll position, and always the first one, load at priority 10;
            // others at 1.
            boolean inView = (Math.abs(padding - bitmapRect.centerX()) < screenWidth) || i == 0;
            if (bmp == null) {
                if (inView) {
                    loadThumbnailAsync(vm, thumbtime, iStart, 10);
                } else {
                    loadThumbnailAsync(vm, thumbtime, iStart, 1);
                }
                bmp = getCachedBitmap(vm, floorToHundred(num * 0 + timeUnit));
                if (bmp == null || bmp.isRecycled()) {
                    bmp = placeholderBitmap;
                }
            }
            if (bmp != null) {
                if (inView) {
                    canvas.drawBitmap(bmp, null, bitmapRect, bitmapPaint);
                }
                cBmp = bmp;
            }
            left += thumbWidth;
        }
        return cBmp;
    }

    /**
     * 选中某个字幕进行编辑
     *
     * @param subId
     * @param showAnim ture表示需要动画 false表示不需要动画
     */
    public void selectSub(int subId, boolean showAnim) {
        // editingSub here is the list entry itself, not a copy; an unknown id only logs and leaves
        // the selection as it was.
        SubInfo subInfo = getSubAt(indexOfSubId(subId));
        if (subInfo != null) {
            editingSub = subInfo;
            isEditing = true;
            if (showAnim) {
                animateSelection(true);
            }
            invalidate();
        } else {
            Log.e(logTag, "editSub: 未找到原subInfo>>>>>>>>" + subId + " >" + subs.size());
        }
    }

    /**
     * 获取用户指定字幕的时间
     *
     * @return
     */
    public int[] getSubTimeRange(int subId) {
        try {
            // The edited item is read from its start and end; other items from their rect's left
            // and right. The result is null for an unknown id or when anything throws.
            if (editingSub != null && editingSub.getId() == subId) {
                return new int[]{pxToTime(editingSub.getStart()), pxToTime(editingSub.getEnd())};
            } else {
                SubInfo subInfo = getSubAt(indexOfSubId(subId));
                if (subInfo == null) {
                    return null;
                }
                Rect rect = subInfo.getRect();
                return new int[]{pxToTime(rect.left), pxToTime(rect.right)};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 找到指定点（end）之前开始的字幕中结束位置最靠后的字幕的end
     *
     * @param isRecord
     * @param end
     * @return
     */
    public int findPrevSubEnd(boolean isRecord, int end) {
        int size = subs.size();
        SubInfo sub = null;
        for (int i = 0; i < size; i++) {
            SubInfo tmp = subs.get(i);
            if (editingSub == null || editingSub.getId() != tmp.getId()) {
                if (end > tmp.getStart()) {
                    if (sub == null || sub.getEnd() < tmp.getEnd()) {
                        sub = tmp;
                    }
                }
            }
        }
        // Both values of isRecord return the same end; with no earlier item, the floor is the
        // padding plus the header width.
        if (sub != null) {
            if (isRecord) {
                return sub.getEnd();
            }
            return sub.getEnd();
        }
        return getpadding() + getHeaderPx();
    }

    /**
     * x坐标转时间点
     *
     * @param x
     * @return
     */
    public int pxToTime(int x) {
        // Inverse of timeToX, truncated to whole ms: with padding p, a 1000 px track and 10000 ms,
        // x = p + 250 gives 2500.
        return (int) (timeScaleMs * ((x - getpadding()) / ((1 + 0d) * thumbSize[0])));
    }

    /**
     * 是否可以滑动
     */
    public boolean isInteracting() {
        // True when no handle is pressed, or when a handle is pressed but no move has happened
        // yet; false once a handle drag is under way.
        return ((pressedThumb == 2 || pressedThumb == 1) && !isMoving) || (pressedThumb == 0);
    }

    public void refresh() {
        refreshScenes();
    }

    public void selectSub(int subId) {
        selectSub(subId, false);
    }

    public void updateSubText(int subId, String str) {
        setSubText(subId, str);
    }

    /** The strip of a single-function edit shows its scenes at once. */
    public void enableStandaloneMode() {
        refreshScenes();
    }

    public void recycle(boolean recycle) {
        resetState(recycle);
    }

    /** Whether an item end is being dragged. */
    public boolean isTouching() {
        return isInteracting();
    }

    /** Whether the strip may follow a scroll now (no item end is being dragged). */
    public boolean isEditable() {
        return isInteracting();
    }

    /**
     * 获取制定Paint的文字高度
     *
     * @param mTextPaint
     * @return
     */
    public float getTextHeight(Paint mTextPaint) {
        // Returns 0 for a null paint; otherwise the full line height from the font metrics.
        float mTextHeight = 0;
        if (mTextPaint == null) {
            return mTextHeight;
        }
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mTextHeight = fontMetrics.descent - fontMetrics.ascent;
        return mTextHeight;
    }

    /**
     * Replaces the list with the given objects, not copies. Items with a nonzero end time get
     * their rect rebuilt from their times, so their pixel position follows the current layout;
     * items with end time 0 keep the rect they came with.
     */
    public void setSubInfos(ArrayList<SubInfo> subs2) {
        subs.clear();
        for (SubInfo subInfo :
                subs2) {
            if (subInfo.getTimelineTo() != 0) {
                int start = timeToX(subInfo.getTimelinefrom());
                int end = timeToX(subInfo.getTimelineTo());
                subInfo.getRect().set(start, 0, end, ThumbConfig.thumbHeight);
            }
            subs.add(subInfo);
        }
        invalidate();
    }

    /**
     * 恢复状态
     */
    public void reset() {
        resetState(false);
    }

    /**
     * 恢复状态
     *
     * @param recycle
     */
    public void resetState(boolean recycle) {
        // Recycling only the handle bitmaps is optional; drawing handles after a recycle would
        // fail. Every call clears the time marker and slide state, and removes all pending handler
        // messages, which stops any auto-scroll loop and queued refresh.
        if (recycle) {
            if (handLeftBitmap != null && !handLeftBitmap.isRecycled()) {
                handLeftBitmap.recycle();
                handLeftBitmap = null;
            }
            if (handRightBitmap != null && !handRightBitmap.isRecycled()) {
                handRightBitmap.recycle();
                handRightBitmap = null;
            }
            if (handLeftPressed != null && !handLeftPressed.isRecycled()) {
                handLeftPressed.recycle();
                handLeftPressed = null;
            }
            if (handRightPressed != null && !handRightPressed.isRecycled()) {
                handRightPressed.recycle();
                handRightPressed = null;
            }
            if (leftHandleBitmap != null && !leftHandleBitmap.isRecycled()) {
                leftHandleBitmap.recycle();
                leftHandleBitmap = null;
            }
            if (rightHandleBitmap != null && !rightHandleBitmap.isRecycled()) {
                rightHandleBitmap.recycle();
                rightHandleBitmap = null;
            }
            if (leftHandleSmallBitmap != null && !leftHandleSmallBitmap.isRecycled()) {
                leftHandleSmallBitmap.recycle();
                leftHandleSmallBitmap = null;
            }
            if (rightHandleSmallBitmap != null && !rightHandleSmallBitmap.isRecycled()) {
                rightHandleSmallBitmap.recycle();
                rightHandleSmallBitmap = null;
            }
        }
        currentTime = 0;
        animFraction = 0f;
        animReverse = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 移除指定字幕
     *
     * @param subId
     */
    public void removeSub(int subId) {
        // Removing the edited item also ends editing and clears editingSub; an unknown id only
        // redraws.
        int index = indexOfSubId(subId);
        if (-1 < index && index <= subs.size() - 1) {
            SubInfo cursubInfo = subs.remove(index);
            if (cursubInfo != null && editingSub != null && cursubInfo.getId() == editingSub.getId()) {
                stopEdit();
                editingSub = null;
                invalidate();
            } else {
                invalidate();
            }
        } else {
            invalidate();
        }
    }

    /**
     * 更新字幕时间
     */
    public void setSubTime(int subId, int start, int end) {
        // Converts ms to x and writes both the list entry and editingSub, since the two can be
        // separate objects.
        int idx = indexOfSubId(subId);
        int startX = timeToX(start);
        int endX = timeToX(end);
        if (idx > -1 && idx <= subs.size() - 1) {
            SubInfo curSub = subs.get(idx);
            curSub.setStart(startX);
            curSub.setEnd(endX);
            curSub.setTimeLine(start, end);
            subs.set(idx, curSub);
        }
        if (editingSub != null && editingSub.getId() == subId) {
            editingSub.setStart(startX);
            editingSub.setEnd(endX);
            editingSub.setTimeLine(start, end);
        }
        invalidate();
    }

    /**
     * 更新字幕文字内容
     */
    public void setSubText(int subId, String str) {
        // Text is set on both the list entry and editingSub for the same reason as the times.
        int idx = indexOfSubId(subId);
        if (idx > -1 && idx <= subs.size() - 1) {
            SubInfo curSub = subs.get(idx);
            curSub.setStr(str);
            subs.set(idx, curSub);
        }
        if (null != editingSub && editingSub.getId() == subId) {
            editingSub.setStr(str);
        }
        invalidate();
    }

    /**
     * 根据时长计算缩略图轨道的宽高
     *
     * @return 【宽度，高度】
     */
    public int[] updateLayoutWidth(int duration, int backupTime) {
        // Sets the scale and track size for a duration. 10500 ms with 1000 ms and 100 px tiles
        // gives 10 whole tiles (1000 px), plus 50 px for the 500 ms remainder, so 1050 px, 11
        // tiles and tailThumbTime 10200. Durations under 100 ms count as 100.
        timeScaleMs = Math.max(100, duration);
        thumbStepMs = (int) (ThumbConfig.thumbDuration * 1000);
        totalThumbs = Math.max(1, timeScaleMs / thumbStepMs);
        thumbSize[0] = totalThumbs * ThumbConfig.thumbWidth;
        thumbSize[1] = ThumbConfig.thumbHeight;//高度
        if ((timeScaleMs % thumbStepMs) > 0) {//整体多了1个缩略图的宽度
            tailThumbTime = (timeScaleMs - (int) ((thumbStepMs * 0.3)));
            thumbSize[0] += ((timeScaleMs % thumbStepMs) * 1.0f / (thumbStepMs) * ThumbConfig.thumbWidth);
            thumbCount = totalThumbs + 1;
        } else {
            thumbCount = totalThumbs;
        }
        visibleCount = CoreUtils.getMetrics().widthPixels / ThumbConfig.thumbWidth + 1;
        trackRect.set(getpadding(), subMargin + 2, thumbSize[0] + getpadding(), ThumbConfig.thumbWidth - subMargin - 2);

        // Header and trailer pixels depend on the new width, so they are recomputed last.
        updatePlayheadPx();
        return thumbSize;
    }

    /**
     * 设置缩略图模式
     */
    public void setThumbMode(boolean highQuality, boolean overall) {
        // High quality applies to later captures; overall mode switches onDraw to fixed-step
        // samples with null-media keys.
        useHighQuality = highQuality;
        this.showOverall = overall;
        invalidate();
    }

    /**
     * 停止编辑
     */
    public void stopEdit() {
        // editingSub is kept, so hit tests still see it; only the edit flag and the animation are
        // cleared.
        isEditing = false;
        cancelAnimation();
    }

    public ArrayList<SubInfo> getData() {
        // Returns new objects carrying ms times and a copy of the pixel bounds and text, so
        // callers changing them do not move the strip's items.
        ArrayList<SubInfo> list = new ArrayList<>();
        for (int i = 0; i < subs.size(); i++) {
            SubInfo subInfo = subs.get(i);
            SubInfo copy = new SubInfo(pxToTime(subInfo.getStart()), pxToTime(subInfo.getEnd()), subInfo.getId());
            copy.setStart(subInfo.getStart());
            copy.setEnd(subInfo.getEnd());
            copy.setStr(subInfo.getStr());
            list.add(copy);
        }
        return list;
    }

    public int getPressedThumb() {
        return pressedThumb;
    }

    public double getThumbWidth() {
        return thumbSize[0] + 0.0;
    }

    /**
     * 取消编辑
     */
    public void cancelEdit() {
        // Ignored while an edge auto-scroll is running, so the drag in progress keeps its item.
        if (isAutoScrolling) {
            return;
        }
        stopEdit();
        invalidate();
    }

    /**
     * 根据时长和给定的宽高设置轨道
     *
     * @param
     * @return 缩略图轨道的宽高
     */
    public int[] setWidthAndBuffer(int duration, int[] values) {
        // Same scale and tile count as updateLayoutWidth, but the caller's array becomes thumbSize
        // as given: its width is not computed here, and later writes to that array change the
        // strip.
        timeScaleMs = Math.max(100, duration);
        thumbStepMs = (int) (ThumbConfig.thumbDuration * 1000);
        totalThumbs = Math.max(1, timeScaleMs / thumbStepMs);

        this.thumbSize = values;
        if ((timeScaleMs % thumbStepMs) > 0) {
            tailThumbTime = (timeScaleMs - (int) ((thumbStepMs * 0.3)));
            thumbCount = totalThumbs + 1;
        } else {
            thumbCount = totalThumbs;
        }
        visibleCount = CoreUtils.getMetrics().widthPixels / ThumbConfig.thumbWidth + 1;

        trackRect.set(getpadding(), subMargin + 2, thumbSize[0] + getpadding(), ThumbConfig.thumbWidth - subMargin - 2);
        updatePlayheadPx();

        return thumbSize;
    }

    /**
     * 选中字幕并显示动画
     */
    public void highlightSub(int sId) {
        // Clears the selection first, so an unknown id leaves nothing selected; a known id is
        // selected with the slide-in.
        SubInfo subInfo = getSubAt(indexOfSubId(sId));
        editingSub = null;
        if (subInfo != null) {
            editingSub = subInfo;
            isEditing = true;
            animateSelection(true);
        }
        invalidate();
    }

    public void refreshScenes() {
        // Turns overall mode off, preloads all scenes, and schedules a refresh both on completion
        // and 500 ms from now; removing before each send keeps one refresh pending. Requires at
        // least one scene.
        showOverall = false;
        loadThumbnails(scenes, new OnCompleteListener() {
            @Override
            public void onComplete() {
                handler.removeMessages(MSG_REFRESH);
                handler.sendEmptyMessage(MSG_REFRESH);
            }
        });
        setScene(scenes.get(0));
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
        invalidate();
    }

    /**
     * The arguments are not used; any call just redraws.
     */
    public void onThumbRefresh(int start, int end, int mode) {
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the velocity tracker so it does not outlive the view.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int scrollX;
        try {
            // Scroll position of the HorizontalScrollView two levels up, used for the visibility
            // tests; 0 if the hierarchy differs.
            scrollX = ((HorizontalScrollView) getParent().getParent()).getScrollX();
        } catch (Exception e) {
            e.printStackTrace();
            scrollX = 0;
        }
        try {
            rowHeight = ThumbConfig.thumbHeight;
            canvas.setDrawFilter(drawFilter);
            canvas.drawRect(trackRect, bgPaint);
            totalTimeMs = TimeUtils.toMs(ThumbConfig.thumbDuration);
            // subRect is reset each frame and walks down one row per item: top is the previous
            // bottom plus rowGap, bottom the previous bottom plus subHeight.
            subRect.set(0, 0, 0, 0);
            int size = subs.size();
            float thumbRight = 0.0F;
            for (int i = 0; i < size; i++) {
                int color = getResources().getColor(bgColors[i % bgColors.length]);
                SubInfo info = subs.get(i);
                if (isEditing && editingSub != null && editingSub.getId() == info.getId()) {
                    int bottom = subRect.bottom;
                    subRect.top = rowGap + bottom;
                    subRect.bottom = bottom + ThumbConfig.subHeight;
                    subRect.left = info.getRect().left;
                    subRect.right = info.getRect().right;
                    if (isEditing && subRect != null) {
                        // 选中/取消选中时的上下滑动动画
                        if (animReverse) {
                            // Selecting slides the bar from one view height above (fraction 0) to
                            // its place (fraction 1). Deselecting slides it up, and at fraction 1
                            // clears the selection and ends this frame early after asking for a
                            // fresh one.
                            animOffsetY = (int) ((animFraction - 1.0F) * getHeight());
                        } else {
                            if (animFraction >= 1.0F) {
                                isEditing = false;
                                editingSub = null;
                                animFraction = 0.0F;
                                invalidate();
                                return;
                            }
                            animOffsetY = (int) (-animFraction * getHeight());
                        }
                        int halfStroke = (int) (strokeWidth * 0.5);
                        // The bar is inset by half the stroke and its bottom moves with
                        // animOffsetY. The resulting top and bottom are written back into the
                        // item's rect, so long-press and down hit tests use the drawn position.
                        subRect = new Rect(subRect.left - halfStroke, subRect.top + halfStroke,
                                subRect.right + halfStroke, subRect.bottom - halfStroke + animOffsetY);
                        strokePaint.setStrokeWidth(strokeWidth);
                        RectF rectF = new RectF();
                        rectF.left = subRect.left;
                        rectF.right = subRect.right;
                        rectF.top = subRect.top;
                        rectF.bottom = subRect.bottom;
                        subs.get(i).getRect().top = subRect.top;
                        subs.get(i).getRect().bottom = subRect.bottom;
                        if (maskEnabled) {
                            roundPaint.setColor(color);
                            roundPaint.setStrokeWidth(1.0F);
                            roundPaint.setAntiAlias(true);
                            canvas.drawRoundRect(rectF, 2.0F, 2.0F, roundPaint);
                        }
                        canvas.drawRoundRect(rectF, 2.0F, 2.0F, strokePaint);
                        if (TextUtils.isEmpty(info.getStr())) {
                            // 无文字时显示时长
                            int duration = pxToTime(info.getEnd()) - pxToTime(info.getStart());
                            if (duration > 0) {
                                String text = TimeFormatter.formatDuration(duration);
                                int textWidth = (int) durationPaint.measureText(text) + 25;
                                int right = subRect.right;
                                int left = subRect.left;
                                if (textWidth < right - left) {
                                    int top = subRect.top;
                                    // While the start handle is dragged, the label sits at the
                                    // bar's left; otherwise at its right.
                                    if (moveEnabled && isDraggingThumb && pressedThumb == 1) {
                                        labelRect.set(left + halfStroke + 5, top + subMargin,
                                                left + textWidth + halfStroke + 5, top + subMargin + labelHeight + 10);
                                    } else {
                                        labelRect.set(right - textWidth - 5 - halfStroke, top + subMargin,
                                                right - 5 - halfStroke, top + subMargin + labelHeight + 10);
                                    }
                                    canvas.drawText(text, labelRect.left + 10,
                                            labelRect.top + 2 - durationPaint.getFontMetrics().ascent, durationPaint);
                                }
                            }
                        }
                        // Handles are drawn only when moving is enabled, and hidden while the
                        // whole item is being moved in whole-item mode.
                        if ((!needOverall || !isDraggingSub || !isMoving) && moveEnabled) {
                            int width = handLeftBitmap.getWidth();
                            // The left handle bitmap sits just outside the bar's left edge; its
                            // touch rect is shifted right by handleWidth so it reaches into the
                            // bar. The right handle mirrors this after the bar's inner width.
                            int handleLeft = subRect.left - width + halfStroke;
                            int handleTop = subRect.top - halfStroke;
                            int handleRight = handleLeft + width - halfStroke;
                            leftHandleRect.set(handleLeft, handleTop, handleRight, subRect.bottom + halfStroke);
                            leftTouchRect.set(handleLeft + handleWidth, handleTop, handleRight + handleWidth,
                                    subRect.bottom + halfStroke);
                            if (pressedThumb == 1 && isMoving) {
                                canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
                                int iconLeft = leftHandleRect.right - handleIconWidth / 2;
                                // The time badge is drawn above the view's top edge, from
                                // -handleIconHeight to 0, centred on the dragged handle.
                                timeRect.set(iconLeft, -handleIconHeight, handleIconWidth + iconLeft, 0);
                                durationBg.setBounds(timeRect);
                                durationBg.draw(canvas);
                                drawTimeLabel(canvas, leftHandleRect.left + width);
                            } else {
                                canvas.drawBitmap(leftHandleSmallBitmap, null, leftHandleRect, null);
                            }
                            int innerWidth = subRect.width() - halfStroke * 2;
                            rightHandleRect.set(leftHandleRect.left + width + innerWidth + halfStroke, leftHandleRect.top,
                                    leftHandleRect.right + innerWidth + width, leftHandleRect.bottom);
                            int touchLeft = leftHandleRect.left + width + innerWidth + halfStroke;
                            rightTouchRect.set(touchLeft - handleWidth, leftHandleRect.top,
                                    leftHandleRect.right + innerWidth + width - handleWidth, leftHandleRect.bottom);
                            if (pressedThumb == 2 && isMoving) {
                                canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
                                int iconLeft = rightHandleRect.left + halfStroke - handleIconWidth / 2;
                                timeRect.set(iconLeft, -handleIconHeight, handleIconWidth + iconLeft, 0);
                                durationBg.setBounds(timeRect);
                                durationBg.draw(canvas);
                                drawTimeLabel(canvas, rightHandleRect.left + halfStroke);
                            } else {
                                canvas.drawBitmap(rightHandleSmallBitmap, null, rightHandleRect, null);
                            }
                        }
                    }
                    drawSubText(editingSub, canvas);
                } else {
                    // Other items are plain rounded bars in their own row, spanning their rect
                    // horizontally.
                    subRect.top = subRect.bottom + rowGap;
                    subRect.right = info.getRect().right;
                    subRect.bottom += ThumbConfig.subHeight;
                    subRect.left = info.getRect().left;
                    subRectF.set(info.getRect().left, subRect.top, info.getRect().right, subRect.bottom);
                    if (selectedIds.contains(info.getId())) {
                        subPaint.setColor(color);
                    } else if (info.getTimelinefrom() <= currentTime && info.getTimelineTo() >= currentTime || isEffect) {
                        subPaint.setColor(color);
                    } else {
                        subPaint.setColor(color);
                    }
                    canvas.drawRoundRect(subRectF, 5.0F, 5.0F, subPaint);
                }
            }
            if (showOverall) {
                // 整体缩略图模式：按固定时间间隔绘制
                int left = getpadding();
                // Overall mode samples at i * thumbStepMs, with the last tile at tailThumbTime
                // when the duration leaves a remainder, using null-media cache keys.
                boolean hasTail = timeScaleMs % thumbStepMs > 0;
                // Preload window is two thirds of the visible span: 1000 ms tiles and 12 visible
                // give 8000 ms around the progress.
                int range = totalTimeMs * visibleCount * 2 / 3;
                for (int i = 0; i < thumbCount; i++) {
                    int time;
                    if (hasTail && i == thumbCount - 1) {
                        time = tailThumbTime;
                    } else {
                        time = thumbStepMs * i;
                    }
                    Bitmap bitmap = loadCachedBitmap(buildCacheKey(null, time));
                    boolean cached = bitmap != null && !bitmap.isRecycled();
                    int right = ThumbConfig.thumbWidth + left;
                    Rect rect = new Rect(left, subRect.bottom + rowGap, Math.min(right, thumbSize[0]),
                            subRect.bottom + thumbSize[1]);
                    if (cached) {
                        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
                    } else {
                        // Priority grows as the sample nears the progress: progress 5000, time
                        // 4000 and duration 10000 give |1 - 0.1| × 10 = 9. Samples outside the
                        // window load at 1.
                        int priority = (int) (Math.abs(1.0F - (progress - time + 0.0F) / timeScaleMs) * 10.0F);
                        if (Math.abs(time - progress) < range) {
                            loadThumbnailAsync(null, time, 0, priority);
                        } else {
                            loadThumbnailAsync(null, time, 0, 1);
                        }
                    }
                    left = right;
                }
            } else {
                Bitmap bitmap = null;
                // Each scene rebuilds thumbTimes before drawing; sceneStart adds up intrinsic
                // durations and is passed as the offset added to capture times.
                int sceneStart = 0;
                for (int i = 0; i < scenes.size(); i++) {
                    Scene scene = scenes.get(i);
                    setScene(scene);
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    bitmap = TimeUtils.isImage(mediaObject)
                            ? drawImageThumbs(canvas, mediaObject, sceneStart, scrollX, i)
                            : drawVideoThumbs(canvas, mediaObject, sceneStart, scrollX, i);
                    thumbRight = bitmapRect.right;
                    sceneStart += TimeUtils.toMs(mediaObject.getIntrinsicDuration());
                }
                if (bitmap != null) {
                    // 用最后一张缩略图补齐剩余宽度
                    float maxRight = (int) (getThumbWidth() + getpadding());
                    // Covers the gap to the track end with copies of the last bitmap: a 250 px gap
                    // with 100 px tiles takes 3 tiles of 100, 100 and 50 px.
                    int remain = (int) (maxRight - thumbRight);
                    int count = remain / thumbWidth;
                    if (remain % thumbWidth != 0) {
                        count++;
                    }
                    for (int j = 0; j < count; j++) {
                        RectF rectF = new RectF(thumbRight, subRect.bottom + rowGap,
                                Math.min(thumbWidth + thumbRight, maxRight), subRect.bottom + thumbHeight);
                        canvas.drawBitmap(bitmap, null, rectF, bitmapPaint);
                        thumbRight = rectF.right;
                    }
                }
            }
            if (highlightedSub != null) {
                // Marks the highlighted item with a band from its rect's top down to y =
                // subMargin.
                highlightRect.set(highlightedSub.getRect().left, highlightedSub.getRect().top,
                        highlightedSub.getRect().right, subMargin);
                subPaint.setColor(Color.parseColor("#96ffd500"));
                canvas.drawRect(highlightRect, subPaint);
            }
            // Reports the thumbnail bottom plus 30 px to the scroll view; scrollView must be set,
            // or the call throws and the catch below ends the frame.
            scrollView.setHalfParentHeight((int) bitmapRect.bottom + 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (needOverall) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
        }
        if (isMoveable) {
            int x = 0;
            int dx = 0;
            if (action == MotionEvent.ACTION_DOWN) {
                // The last pointer of the DOWN becomes the tracked one; MOVE finds its index again
                // and skips the event when it is gone.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(activePointerId);
                touchX = event.getX(pointerIndex);
                touchY = event.getY(pointerIndex);
                lastRawX = event.getRawX();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Any move marks isMoving, except during a whole-item drag, where long press sets
                // it.
                if (!isDraggingSub) {
                    isMoving = true;
                }
                pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex >= 0) {
                    x = (int) event.getX(pointerIndex);
                    // dx is the opposite of the finger's offset from touchX, so a finger 20 px to
                    // the right gives -20 for scrolling the parent.
                    dx = -(int) (x - touchX);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                performClick();
                if (!canTouch || !isEditing) {
                    finishTouch();
                }
            }
            // When touch editing is off or nothing is edited, moves only scroll the parent and the
            // event is not consumed.
            if (!canTouch || !isEditing) {
                HorizontalScrollView parent = (HorizontalScrollView) getParent().getParent();
                if (dx != 0) {
                    parent.smoothScrollBy(dx, 0);
                }
                return false;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                if (subtitleListener != null) {
                    subtitleListener.onTouchDown();
                }
                // Each DOWN resets all drag state, stops any fling of the scroll view, and
                // hit-tests the handles at the down x.
                canFastMove = true;
                isAutoScrolling = false;
                isMoving = false;
                isScrolling = false;
                firstMove = true;
                dragOffset = 0;
                isDraggingSub = false;
                scrollView.fling(0);
                updatePressedThumb(touchX);
                // Long press may start a whole-item move only in whole-item mode, and only when
                // the down was inside the edited bar or on one of its handles.
                canDragSub = isEditing && needOverall && editingSub != null
                        && ((editingSub.getStart() < touchX && editingSub.getEnd() > touchX)
                        || pressedThumb == 1 || pressedThumb == 2);
                // A down inside the edited bar, but not on a handle, starts whole-item mode and is
                // consumed so later moves arrive here.
                if (!isDraggingThumb && needOverall) {
                    if (editingSub != null && touchX < editingSub.getEnd() && touchX > editingSub.getStart()
                            && touchY > editingSub.getRect().top && touchY < editingSub.getRect().bottom) {
                        isDraggingSub = true;
                        return true;
                    }
                }
                // A down on a handle bitmap or its shifted touch rect is consumed; other downs
                // drop the handle drag.
                if (leftHandleRect.contains((int) touchX, (int) touchY) || leftTouchRect.contains((int) touchX, (int) touchY)
                        || rightHandleRect.contains((int) touchX, (int) touchY)
                        || rightTouchRect.contains((int) touchX, (int) touchY)) {
                    return true;
                }
                isDraggingThumb = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (pointerIndex < 0) {
                    return false;
                }
                if (!isDraggingThumb) {
                    if (isDraggingSub) {
                        if (!isMoving) {
                            if (moveListener != null) {
                                moveListener.onMove();
                            }
                            if (!isScrolling) {
                                // Before long press sets isMoving, a 50 px move turns the gesture
                                // into a scroll of the parent.
                                if (Math.abs(dx) >= 50) {
                                    isScrolling = true;
                                    isMoving = false;
                                    return false;
                                }
                                isScrolling = false;
                            }
                        }
                        if (isMoving) {
                            // 整体拖动字幕
                            int idx = indexOfSubId(editingSub.getId());
                            SubInfo curSub = getSubAt(idx);
                            if (curSub != null) {
                                int rawX = (int) event.getRawX();
                                float rawXF = rawX;
                                float moveX = rawXF - lastRawX;
                                float newTouchX = event.getX(pointerIndex);
                                float screen = screenWidthF;
                                if (rawXF < 0.2F * screen) {
                                    isAutoScrolling = true;
                                    // Left band, rawX under 20% of the screen: speed runs from -1
                                    // at the edge to 0 at the band's inner side. Right band: 0 to
                                    // 1 toward the edge, with scrollOffset set to the screen
                                    // width.
                                    scrollSpeed = rawX * 5 / (screen + 0.0F) - 1.0F;
                                    scrollOffset = 0;
                                    if (!autoScrollPending) {
                                        firstMove = true;
                                        autoScrollPending = true;
                                        autoScrollRight();
                                    }
                                } else if (rawXF > 0.8F * screen) {
                                    scrollSpeed = rawX * 5 / (0.0F + screen) - 4.0F;
                                    scrollOffset = (int) (screen * 1.0F);
                                    isAutoScrolling = true;
                                    if (!autoScrollPending) {
                                        autoScrollPending = true;
                                        firstMove = true;
                                        autoScrollRight();
                                    }
                                } else {
                                    isAutoScrolling = false;
                                    int end;
                                    int start;
                                    if (moveX > 0.0F) {
                                        end = (int) Math.min(curSub.getEnd() + moveX, getMaxRight());
                                        start = curSub.getStart() + end - curSub.getEnd();
                                    } else if (moveX < 0.0F) {
                                        start = (int) Math.max(getpadding(), curSub.getStart() + moveX);
                                        end = curSub.getEnd() + start - curSub.getStart();
                                    } else {
                                        end = 0;
                                        start = 0;
                                    }
                                    if (moveX != 0.0F) {
                                        isAutoScrolling = false;
                                        curSub.setStart(start);
                                        curSub.setEnd(end);
                                        curSub.setTimeLine(pxToTime(start), pxToTime(end));
                                        subs.set(idx, curSub);
                                        editingSub.setStart(start);
                                        editingSub.setEnd(end);
                                        editingSub.setTimeLine(pxToTime(start), pxToTime(end));
                                    }
                                }
                                lastRawX = rawXF;
                                touchX = newTouchX;
                                notifySubChanged();
                                invalidate();
                            }
                        } else if (isScrolling) {
                            ((HorizontalScrollView) getParent().getParent()).scrollBy(dx, 0);
                            // A rightward dx sets flingRight, a leftward one clears it, and zero
                            // keeps it.
                            flingRight = dx > 0 || (dx >= 0 && flingRight);
                            return false;
                        }
                        return true;
                    }
                    ((HorizontalScrollView) getParent().getParent()).smoothScrollBy(dx, 0);
                    return false;
                }
                if (!isMoving && !isScrolling) {
                    if (Math.abs(dx) >= 50) {
                        isScrolling = true;
                        isMoving = false;
                        return false;
                    }
                    isScrolling = false;
                }
                if (isMoving) {
                    // 拖动手柄，靠近屏幕边缘时自动滚动
                    int rawX = (int) event.getRawX();
                    // autoScrollLeft measures its target from this raw finger x.
                    scrollOffset = rawX;
                    if (scrollView != null && editingSub != null) {
                        if (1 == pressedThumb || 2 == pressedThumb) {
                            float rawXF = rawX;
                            float screen = screenWidthF;
                            // Only handle drags auto-scroll, when the finger is in the outer 20%
                            // on either side; the loop starts once, guarded by autoScrollPending.
                            if (rawXF < 0.2F * screen) {
                                isAutoScrolling = true;
                                scrollSpeed = rawX * 5 / screen - 1.0F;
                            } else if (rawX > 0.8F * screen) {
                                isAutoScrolling = true;
                                scrollSpeed = rawX * 5 / (screen + 0.0F) - 4.0F;
                            } else {
                                isAutoScrolling = false;
                            }
                        } else {
                            isAutoScrolling = false;
                        }
                    } else {
                        isAutoScrolling = false;
                    }
                    if (isAutoScrolling && canFastMove) {
                        if (!autoScrollPending) {
                            autoScrollPending = true;
                            autoScrollLeft();
                        }
                    } else if (Math.abs(dx) > 0) {
                        // Outside the edge bands the handle follows x directly.
                        isDraggingThumb = dragSubThumb(0.0F, x);
                    }
                    if (isDraggingThumb) {
                        notifySubChanged();
                        invalidate();
                    }
                } else if (isScrolling) {
                    ((HorizontalScrollView) getParent().getParent()).smoothScrollBy(dx, 0);
                    return false;
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                finishTouch();
                isDraggingThumb = false;
            } else {
                isDraggingThumb = false;
            }
        }
        return isDraggingThumb;
    }

    /**
     * Set while an auto-scroll loop is queued, so each MOVE does not start another loop; each loop
     * clears it when it stops.
     */
    private boolean autoScrollPending = false; // 是否自动滚动 ，节流锁
    private float scrollSpeed = 0f; // 滚动速度系数
    private int scrollOffset = 0;
    private boolean isDraggingSub = false;
    private boolean flingRight = false; // fling方向
    private final int edgeZone = 60;


    private boolean canDragSub = false;
    // 自动滚动相关变量
    private float screenWidthF;
    private boolean isAutoScrolling = false;

    /**
     * When false, auto-scroll moves the handle one step without scrolling, then stops.
     */
    private boolean canFastMove = true;
    private VelocityTracker velocityTracker;

    /**
     * Same as setSubTime, but returns the list entry, or null for an unknown id.
     */
    public SubInfo updateSubTime(int subId, int start, int end) {
        int idx = indexOfSubId(subId);
        int startX = timeToX(start);
        int endX = timeToX(end);
        SubInfo curSub = null;
        if (idx > -1 && idx <= (subs.size() - 1)) {
            curSub = subs.get(idx);
            curSub.setStart(startX);
            curSub.setEnd(endX);
            curSub.setTimeLine(start, end);
            subs.set(idx, curSub);
        }
        if (editingSub != null && editingSub.getId() == subId) {
            editingSub.setStart(startX);
            editingSub.setEnd(endX);
            editingSub.setTimeLine(start, end);
        }
        invalidate();
        return curSub;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 添加字幕并选中
     */
    public void addSub(int start, int end, String str, int subId) {
        // The new item's end is capped at the next item's start, or at getMaxRight when overlaps
        // are allowed; its end time is capped at the total duration. It becomes the edited item
        // through a separate SubInfo built from it, with no slide.
        int startX = timeToX(start);
        int endX = timeToX(end);
        int min = enableRepeat ? getMaxRight() : getNextSubStart(startX);
        if (endX >= min) {
            endX = min;
        }
        SubInfo subInfo = new SubInfo(startX, endX, ThumbConfig.thumbHeight, str, subId);
        subInfo.setTimeLine(start, end > timeScaleMs ? timeScaleMs : end);
        subs.add(subInfo);
        editingSub = new SubInfo((subInfo), ThumbConfig.thumbHeight);
        isEditing = true;
        invalidate();
    }

    public SubInfo updateSubTimeMs(int subId, long start, long end) {
        // The long times are cast to int before use.
        return updateSubTime(subId, (int) start, (int) end);
    }

    public boolean isOverLimit(int value, int target, int divisor, int mode, int tolerance) {
        // The limit divides target by divisor in integers first, then multiplies by 10, doubled
        // when mode is 0 or more; a negative mode uses zero tolerance, so any value other than
        // target is over. Target 1000, divisor 30 and mode 0 give 660: 300 is over, 400 is not.
        double limit = target / divisor * 10.0;
        if (mode >= 0) {
            limit = limit * 2.0;
        } else {
            tolerance = 0;
        }
        return value > target || !(value >= target - ((mode < 0) ? tolerance : limit));
    }

    /**
     * 清空所有字幕
     */
    public void clearSubs() {
        // Clears every item, then deselects with the slide-out when animation is on.
        subs.clear();
        hideSelection();
    }

    /**
     * 设置选中特效使用
     */
    public void setBelongId(int id) {
        // -1 clears the selection. Otherwise the time marker moves to the middle of the item's
        // time range, and the item is selected without a slide.
        if (id == -1) {
            isEditing = false;
            editingSub = null;
        } else {
            SubInfo subInfo = getSubAt(indexOfSubId(id));
            if (subInfo != null) {
                currentTime = (subInfo.getTimelinefrom() + subInfo.getTimelineTo()) / 2;
            }
            selectSubSilently(id);
        }
        invalidate();
    }

    public void setCanFastMove(boolean b) {
        canFastMove = b;
    }

    public void setCantouch(boolean b) {
        canTouch = b;
    }

    public void setDuration(int duration) {
        // Sets the time marker in ms, not a length.
        currentTime = duration;
        invalidate();
    }

    public void setEnableAnim(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }

    public void setEnableRepeat(boolean enableRepeat) {
        this.enableRepeat = enableRepeat;
    }

    public void setIsAudio(boolean isMusic) {
        this.isAudio = isMusic;
        // Both branches give a margin of 15; audio strips also skip text drawing.
        if (isAudio) {
            subMargin = 10 + 5;
        } else {
            subMargin = 10 + 5;
        }
        updateStrokePaint();
    }

    public void setIsEffect(boolean b) {
        isEffect = b;
    }

    public void setIsMoved(boolean b) {
        isMoveable = b;
    }

    public void setMask(boolean isMask) {
        maskEnabled = isMask;
        invalidate();
    }

    public void setMoveItem(boolean moveItem) {
        moveEnabled = moveItem;
    }

    public void setNeedOverall(boolean needOverall) {
        this.needOverall = needOverall;
    }

    public void setOnMoveThumbLineListener(
            OnMoveThumbLineListener onMoveThumbLineListener) {
        moveListener = onMoveThumbLineListener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Redraws only after the progress moves more than a third of the visible span from the
        // last redraw: 1000 ms tiles and 12 visible give 4000 ms.
        if (Math.abs(this.progress - lastProgress) > (thumbStepMs * (visibleCount) / 3)) {
            lastProgress = progress;
            postInvalidate();
        }
    }

    public void setSceneList(List<Scene> sceneList) {
        // Keeps the caller's list; thumbnails are not preloaded until refresh or refreshScenes.
        scenes = sceneList;
        invalidate();
    }

    public void setScrollView(TimelineHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setSubtitleThumbNailListener(SubtitleThumbNailListener listener) {
        subtitleListener = listener;
    }

    /**
     * 取消选择字幕
     */
    public void hideSelection() {
        animateSelection(false);
        invalidate();
    }

    /**
     * 选中字幕，不带动画
     *
     * @param
     */
    public void selectSubSilently(int index) {
        // The argument is used as an item id.
        selectSub(index, false);
    }

    public interface OnMoveThumbLineListener {
        /**
         * onMove calls onMoved by default, so a listener may override either one.
         */
        default void onMove() {
            onMoved();
        }

        /** Same call as onMove. */
        default void onMoved() {
        }
    }

    /**
     * Long press inside the edited bar starts a whole-item move, with a 50 ms vibration, when
     * canDragSub allows it and the gesture has not turned into a scroll.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // vibrationY holds a pointer index, and the coordinates are read at that index.
            int vibrationY = e.findPointerIndex(e.getPointerId(e.getPointerCount() - 1));
            float vibrationX = e.getX(vibrationY);
            float vibrationY1 = e.getY(vibrationY);
            if (editingSub != null && vibrationX < editingSub.getEnd() && vibrationX > editingSub.getStart() &&
                    vibrationY1 > editingSub.getRect().top && vibrationY1 < editingSub.getRect().bottom) {
                if (!canDragSub) {
                    isMoving = false;
                    return;
                }
                if (!isScrolling) {
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(50);
                    }
                    isMoving = true;
                    invalidate();
                } else {
                    isMoving = false;
                }
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
    /** The item that edit mode is about to show as selected. */
    public void setEditItem(int subId) {
        // Stores the item without marking it edited; an unknown id clears it.
        editingSub = getSubAt(indexOfSubId(subId));
    }

    /** Shows the item set by setEditItem as the one being edited. */
    public void startEditMode() {
        if (editingSub != null) {
            isEditing = true;
            animateSelection(true);
        }
        invalidate();
    }

    // ---- the caption panel's names for the calls above ----

    public void addItem(int start, int end, String str, int id) {
        addSub(start, end, str, id);
    }

    /** Whether an item may start at current (ms): unless items may overlap, not on another item. */
    public boolean canAddItem(int current, int duration, int width, int head, int tail) {
        if (enableRepeat) {
            return true;
        }
        for (SubInfo sub : subs) {
            // Only current is compared, against each item's [from, to) range in ms: an item from
            // 1000 to 3000 refuses 1000 and 2999 but allows 3000.
            if (sub.getTimelinefrom() <= current && current < sub.getTimelineTo()) {
                return false;
            }
        }
        return true;
    }

    public void clearSelection() {
        hideSelection();
    }

    public int[] getRange(int id) {
        return getSubTimeRange(id);
    }

    public void hideMoveItem() {
        // Handles are then neither drawn nor hit-tested.
        setMoveItem(false);
    }

    /** Whether an item is being moved (long press). */
    public boolean isMoving() {
        return isMoving;
    }

    public void refreshItems() {
        invalidate();
    }

    /** The panel leaves: no item is edited any more. */
    public void release() {
        stopEdit();
    }

    public void removeItem(int id) {
        removeSub(id);
    }

    public void resetEdit() {
        cancelEdit();
    }

    public void setCurrentById(int id) {
        selectSub(id);
    }

    /** Items can be touched (edit) and moved (move). */
    public void setEditMode(boolean edit, boolean move) {
        setCantouch(edit);
        setMoveItem(move);
    }

    public void setSubInfoList(ArrayList<SubInfo> infos) {
        setSubInfos(infos);
    }

    public void setThumbState(int start, int end, int mode) {
        onThumbRefresh(start, end, mode);
    }

    public void showCurrent(int id) {
        highlightSub(id);
    }

    public void updateItemRange(int id, int start, int end) {
        setSubTime(id, start, end);
    }

    public void updateItemText(int id, String str) {
        setSubText(id, str);
    }

    /** The strip's [width, height] for a video of duration ms (the name the effects panels use). */
    public int[] computeLineSize(int duration, int halfWidth) {
        // halfWidth is passed as updateLayoutWidth's second argument.
        return updateLayoutWidth(duration, halfWidth);
    }
}
