/*
 * Draws and drives a horizontal editing timeline: one ThumbNailLineItem child per Scene, laid end
 * to end with half a screen of padding on each side, with transition buttons at the joins and a
 * selection border with two drag handles drawn on top. Touches flow from onTouchEvent through
 * startDrag and handleTouchMove to endDrag. A handle drag turns pixel distance into new trim times
 * or image durations in updateDragTrim, writes them into the shared scene list, and asks the
 * listener to seek and scroll. items, itemRects, transitionRects and the child views are parallel
 * lists that follow the scene list's order. Drag state lives in fields reset on every ACTION_DOWN,
 * and a Handler repeats the trim update once per frame while the finger stays near a screen edge.
 */
package com.dordavia.ui.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.base.lib.utils.LogUtil;
import com.dordavia.R;
import com.dordavia.listener.OnCompleteListener;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.model.ExtSceneParam;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;
import com.dordavia.utils.ThumbnailGenerator;
import com.dordavia.utils.ThumbConfig;
import com.dordavia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 滑道布局
 */

public class ThumbNailLineGrop extends ViewGroup {
    private String TAG = "ThumbNailLineGrop";
    private Context context;
    private SceneListProvider videoHandleListener;
    private Bitmap musicBitmap;//音乐添加按钮
    /**
     * Measured from addTransitionBitmap in initViews and used by drawItems to centre each
     * transition button on the boundary between two items.
     */
    private int addButtonWidth;//画面之间的添加按钮宽度
    /**
     * Set to the bitmap height plus 7 px, so the button box is slightly taller than the icon.
     */
    private int addButtonHeight;//画面之间的添加按钮高度
    private Bitmap addTransitionBitmap;//画面之间添加特效
    private Bitmap transitionOnBitmap;//画面有特效显示 按钮
    private Paint textPaint, backgroundPaint, borderPaint;//画笔
    /**
     * Recomputed on every drawItems pass while a selection is shown; startDrag hit-tests the
     * touch-down point against it, so it holds the position from the last frame drawn.
     */
    private RectF leftButtonRect = new RectF();//左边 拖动按钮
    private RectF rightButtonRect = new RectF();//右边 拖动按钮

    private Bitmap leftDragBitmap;//左拖动按钮
    private Bitmap rightDragBitmap;//右拖动按钮
    private Bitmap leftDragOnBitmap;//左拖动按钮显示亮色
    private Bitmap rightDragOnBitmap;//右拖动按钮显示亮色
    /**
     * contentWidth is the sum of the children's measured widths only, without the screenWidth
     * padding that onMeasure adds to the view's own width.
     */
    private int contentWidth, itemHeight;//整体宽度，每个条目的高度
    /**
     * Read once at init; half of it is the blank lead-in before the first item and the blank tail
     * after the last one.
     */
    private int screenWidth;//屏幕宽度
    // items
    private ArrayList<ThumbNailLineItem> items;
    /**
     * Filled in onLayout with each child's bounds in this view's coordinates, one entry per item;
     * drawItems, the tap handler and getViewSize read it.
     */
    private ArrayList<RectF> itemRects;//每一个条目区域
    /**
     * -1 means no selection. Both handles and the selection border are drawn only for a valid
     * index.
     */
    private int selectedIndex = -1;//当前选中的画面
    private boolean resetIndexPending;//是否有未处理的index复位 请求
    private RectF transitionRect = new RectF();//添加转场的按钮区域
    private RectF selectedRect = new RectF();//当前选中的的区域
    /**
     * Entry i is the button between item i and item i+1. Hidden buttons are set to an empty rect,
     * which RectF.contains never matches, so a tap cannot hit them.
     */
    private ArrayList<RectF> transitionRects;//所有片段间添加转场按钮区域
    private Rect drawRect;
    private GestureDetector gestureDetector;
    private ThumbNailLineListener listener;
    /**
     * While true, the handles are not drawn and startDrag ignores touches; a tap on an item or
     * setIndex with a valid index clears it again.
     */
    private boolean hideHandle = false;//是否隐藏拖动单元格
    private String coverText;//封面显示文本
    private RectF coverTextRect;//封面文本区域
    private String endingText;//片尾显示文本
    private RectF endingTextRect = new RectF();//片尾文本区域
    /**
     * Recomputed each dispatchDraw to cover only the span between the two half-screen paddings.
     */
    private Rect clipRect = new Rect();//背景绘制区域

    //给外部使用，释放资源
    public void releaseBitmaps() {
        // Dropping pending message-31 callbacks first keeps the auto-scroll loop from calling
        // updateDragTrim after the lists below have been cleared.
        autoScrollHandler.removeCallbacksAndMessages(null);
        itemRects.clear();
        transitionRects.clear();
        if (null != addTransitionBitmap) {
            addTransitionBitmap.recycle();
            addTransitionBitmap = null;
        }
        if (null != transitionOnBitmap) {
            transitionOnBitmap.recycle();
            transitionOnBitmap = null;
        }
        if (null != leftDragBitmap) {
            leftDragBitmap.recycle();
            leftDragBitmap = null;
        }
        if (null != rightDragBitmap) {
            rightDragBitmap.recycle();
            rightDragBitmap = null;
        }
        if (null != leftDragOnBitmap) {
            leftDragOnBitmap.recycle();
            leftDragOnBitmap = null;
        }
        if (null != rightDragOnBitmap) {
            rightDragOnBitmap.recycle();
            rightDragOnBitmap = null;
        }
        if (null != muteBitmap) {
            muteBitmap.recycle();
            muteBitmap = null;
        }
        if (null != unmuteBitmap) {
            unmuteBitmap.recycle();
            unmuteBitmap = null;
        }
        // Each item is released before the list is cleared; the child views themselves stay
        // attached to this group.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).release();
        }

        items.clear();
    }

    public ThumbNailLineGrop(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ThumbNailLineGrop(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        items = new ArrayList<>();
        itemRects = new ArrayList<>();
        transitionRects = new ArrayList<>();
        drawRect = new Rect();
        // Captured once; the layout and the edge and auto-scroll zones all use this value, so a
        // later change in screen width is not picked up.
        screenWidth = CoreUtils.getMetrics().widthPixels;
        itemHeight = ThumbConfig.thumbHeight;
        addTransitionBitmap = TimeUtils.loadBitmap(context, R.drawable.ic_add_transition);
        transitionOnBitmap = TimeUtils.loadBitmap(context, R.drawable.ic_transition_on);
        musicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        addButtonWidth = addTransitionBitmap.getWidth();
        // The extra 7 px adds vertical room around the transition icon; drawItems scales the icon
        // into this taller box.
        addButtonHeight = addTransitionBitmap.getHeight() + 7;

        muteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_enable_mute);
        unmuteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_unable_mute);

        leftDragBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_drag_left);
        // Each handle bitmap is decoded and then replaced by a copy scaled to dimension resources,
        // so every handle has a fixed size whatever the drawable's size. The highlighted variants
        // below use a taller height resource than the normal ones.
        leftDragBitmap = Bitmap.createScaledBitmap(leftDragBitmap, getResources().getDimensionPixelSize(R.dimen._14sdp),
                getResources().getDimensionPixelSize(R.dimen._115sdp), false);
        rightDragBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_drag_right);
        rightDragBitmap = Bitmap.createScaledBitmap(rightDragBitmap, getResources().getDimensionPixelSize(R.dimen._14sdp),
                getResources().getDimensionPixelSize(R.dimen._115sdp), false);
        leftDragOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_drag_on_left);
        leftDragOnBitmap = Bitmap.createScaledBitmap(leftDragOnBitmap, getResources().getDimensionPixelSize(R.dimen._14sdp),
                getResources().getDimensionPixelSize(R.dimen._135sdp), false);
        rightDragOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_drag_right_on);
        rightDragOnBitmap = Bitmap.createScaledBitmap(rightDragOnBitmap, getResources().getDimensionPixelSize(R.dimen._14sdp),
                getResources().getDimensionPixelSize(R.dimen._135sdp), false);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.bg_editscreen));
        backgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(4); // 边框宽度
        borderPaint.setColor(ContextCompat.getColor(context, R.color.white)); // 边框颜色
        borderPaint.setStyle(Paint.Style.STROKE); // 设置为描边样式

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(CoreUtils.dip2px(getContext(), 8));
        textPaint.setStyle(Paint.Style.FILL);

        coverText = getContext().getString(R.string.cover);
        coverTextRect = new RectF();
        Rect rect = new Rect();
        // Measures the cover label once, so its bounding box is ready for drawing without
        // measuring again.
        textPaint.getTextBounds(coverText, 0, coverText.length(), rect);
        coverTextRect.set(rect);

        endingText = getContext().getString(R.string.add_ending);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Distance from a text box's vertical centre down to its baseline. With top -10 and bottom
        // 3 it is (13 / 2) - 3 = 3.5, so drawing at centerY + 3.5 centres the text.
        textBaselineOffset = ((metrics.bottom - metrics.top) / 2) - metrics.bottom;
        gestureDetector = new GestureDetector(getContext(), new ThumbNailGestureListener());
    }

    /**
     * Passed to preloadThumbs as a generation number. It starts at 2, and onThumbnailsLoaded
     * always passes 1.
     */
    private int refreshSeq = 2;//刷新序号

    /**
     * Raises the sequence by one, up to a cap of 20000 so it cannot overflow, then reloads
     * thumbnails near the visible centre with the new value.
     */
    public void bumpRefreshSeq() {
        if (refreshSeq < 20000)
            refreshSeq++;
        updateItemPositions(refreshSeq);
    }

    /**
     * Hides the handles, finishes any reorder drag still in progress, and refreshes every item
     * from its scene before updating the selected one.
     */
    public void prepareForEdit() {
        hideHandle = true;
        if (dragMode == 3) {
            endDrag();
        }
        for (int i = 0; i < items.size(); i++) {
            ThumbNailLineItem lineItem = items.get(i);
            lineItem.refresh();
        }
        refreshSelectedItem();
    }

    /**
     * 刷新 选中图片信息
     */
    public void refreshSelectedItem() {
        // Needs both listeners set: the guard checks listener, but the scene data comes from
        // videoHandleListener. The selected item is updated from the scene at the same index,
        // which relies on the two lists sharing the same order.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            if (listener != null) {
                List<Scene> scenes = videoHandleListener.getSceneList();
                ThumbNailLineItem item1 = items.get(selectedIndex);
                item1.updateScene(scenes.get(selectedIndex));
                // requestLayout is needed as well as invalidate, because a trimmed scene changes
                // the item's measured width and so the positions of every item after it.
                requestLayout();
                invalidate();

            }
        }
    }

    /**
     * 缩略图准备完成后刷新显示
     */
    public void onThumbnailsLoaded() {
        updateItemPositions(1);
    }

    /**
     * 外部更新滑道缩略图
     */
    public void updateItemPositions(int seq) {
        // Does nothing until a listener is attached, and also when the item count differs from the
        // scene count, for example while setSceneList or addScene is still rebuilding.
        if (listener == null) return;
        List<Scene> scenes = listener.getSceneList();
        if (scenes != null && scenes.size() > 0 && items.size() == scenes.size()) {
            if (listener == null || listener.getScrollView() == null) return; // 如果滑道未初始化则不继续运行
            // Timeline x of the screen centre: the scroll position plus half the screen, which
            // lines up with the half-screen lead-in from onLayout.
            float center = listener.getScrollView().getScrollX() + screenWidth / 2f;
            // lastDuration sums the durations of all items before i, so each item knows where it
            // starts on the overall time axis. It is added to after the preload step, so item i
            // receives the total for items 0 to i-1.
            for (int i = 0, lastDuration = 0; i < itemRects.size() && i < items.size(); i++) {
                RectF rectF = itemRects.get(i);
                // Preloads only items whose left or right edge is within half a screen of the
                // centre, or that contain the centre. Items further away keep their current
                // thumbnails.
                if (Math.abs(center - rectF.left) < screenWidth / 2f
                        || Math.abs(center - rectF.right) < screenWidth / 2f
                        || (center > rectF.left && center < rectF.right)) {
                    // 只处理距屏幕中心半屏以内的片段
                    int showTime = (int) Math.max((center - rectF.left) / ThumbConfig.thumbWidth * TimeUtils.s2ms(ThumbConfig.thumbDuration), 0);
                    // showTime is the time offset of the centre inside this item. With thumbWidth
                    // 100 and the centre 250 px past rectF.left, the offset is 2.5 thumbnail
                    // widths' worth of thumbDuration. Items wholly to the right of the centre give
                    // a negative value, which is clamped to 0.
                    items.get(i).preloadThumbs(showTime, lastDuration, seq);
                }

                if (scenes.get(i) != null && scenes.get(i).getAllMedia() != null) {
                    // Only the first media object of each scene counts toward the running
                    // duration.
                    MediaObject mediaObject = scenes.get(i).getAllMedia().get(0);

                    if (TimeUtils.isImage(mediaObject)) {
                        //如果是图片, 增加 3 秒
                        lastDuration += 3000;
                    } else {
                        // 当前分段时长
                        lastDuration += TimeUtils.s2ms(mediaObject.getIntrinsicDuration());
                    }
                }

            }
        }
    }

    private float textBaselineOffset;//基线偏移量
    private float clipRightX; // 用于标记动态裁剪的右边界
    private ArrayList<Bitmap> thumbBitmaps = new ArrayList<>();
    private float dragCenterX = 0.0f;
    private int dragStartIndex = 0;
    private int drawStartX = -100;
    /**
     * Runs the auto-scroll loop on the thread that created the view. Message code 31 is the only
     * message it acts on, and only while autoScrolling is still set.
     */
    private Handler autoScrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // 确保消息类型是我们之前发送的类型
            if (msg.what == 31 && autoScrolling) {
                // 更新滚动位置
                if (autoScrollSpeed != 0) {
                    // Moves the virtual drag point by up to 70 px per frame, in proportion to how
                    // deep the finger is in the edge zone. A speed of 0.5 adds 35 px per frame; a
                    // negative speed moves it left.
                    dragDistance += autoScrollSpeed * 70;
                    // 调用updateDragTrim()来处理新的滚动位置
                    updateDragTrim();
                    // 再次发送消息，以实现连续的滚动效果
                    autoScrollHandler.removeMessages(31);
                    // Reposts itself one animation frame later, so the drag keeps extending once
                    // per frame. It stops when the speed drops to 0 or autoScrolling is cleared
                    // elsewhere, for example at a trim edge, on vibration or in endDrag.
                    autoScrollHandler.sendEmptyMessageDelayed(31, ValueAnimator.getFrameDelay());
                } else {
                    autoScrolling = false;
                }
            }
            // Returning false tells the Handler that this callback did not fully consume the
            // message.
            return false;
        }
    });
    private float lastScrollDistance = 0;
    private float autoScrollSpeed = 0;             // 自动滑动速率

    /**
     * Starts asynchronous thumbnail generation for the list; when it completes, onThumbnailsLoaded
     * re-runs the preload pass with sequence 1.
     */
    private void setThumbNail(List<Scene> list) {
        ThumbnailGenerator.getInstance().prepareScenes(
                context,
                list, new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        onThumbnailsLoaded();
                    }
                });
    }

    private boolean autoScrolling = false;

    /**
     * Decides on ACTION_DOWN whether the touch grabs the left or right handle of the selected
     * item. It sets dragMode, the extra scroll room, the finger-to-edge offset and a snapshot of
     * the media. When no handle is hit, dragMode stays 0 and nothing is armed.
     */
    private void startDrag(MotionEvent event) {
        try {
            if (hideHandle) {
                return;
            }
            if (selectedIndex == -1) {
                return;
            }
            if (!moveLongEnabled) {
                return;
            }
            // With hasAddEnding returning false, this condition is always true, so the handles of
            // every item can be dragged.
            if (!hasAddEnding() || selectedIndex < items.size() - 1) {
                scrollLocked = true;
                clipRightX = 0;
                boolean onLeft;
                boolean onRight;
                // If the item is wider than seven handles, the hit zone grows to 1.5 handle widths
                // on each side of the handle's centre. A 20 px handle then accepts touches within
                // 30 px of its centre, a 60 px band, while narrower items need an exact hit. Left
                // is checked first, so on narrow items the two zones can never both match.
                if (itemRects.get(selectedIndex).width() > leftButtonRect.width() * 7) {
                    // 片段足够宽时, 扩大拖动按钮的触摸范围
                    onLeft = Math.abs(leftButtonRect.centerX() - touchDownX) < leftButtonRect.width() * 1.5f
                            && touchDownY > leftButtonRect.top && touchDownY < leftButtonRect.bottom;
                    onRight = !onLeft && Math.abs(rightButtonRect.centerX() - touchDownX) < rightButtonRect.width() * 1.5f
                            && touchDownY > rightButtonRect.top && touchDownY < rightButtonRect.bottom;
                } else {
                    onLeft = leftButtonRect.contains((int) touchDownX, (int) touchDownY);
                    onRight = !onLeft && rightButtonRect.contains((int) touchDownX, (int) touchDownY);
                }
                if (onLeft) {
                    // 拖动左边
                    dragMode = 1;
                    // Pins the item's right edge for a left drag: onLayout lays the selected child
                    // out from its moving left edge up to this fixed x.
                    clipRightX = itemRects.get(selectedIndex).right;
                    MediaObject mediaObject = videoHandleListener.getSceneList().get(selectedIndex).getAllMedia().get(0);
                    if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        // leftOffset is the extra room to the left, in pixels. For an image it is
                        // the pixel width of the 30 maximum duration used in updateDragTrim. For a
                        // video it is the width of the already trimmed-off start plus a full
                        // screen, so the trimmed part can be pulled back into view.
                        leftOffset = (int) (TimeUtils.s2ms(30) / (TimeUtils.s2ms(ThumbConfig.thumbDuration) + 0.0f) * ThumbConfig.thumbWidth);
                    } else {
                        leftOffset = (int) (TimeUtils.s2ms(mediaObject.getTrimStart()) / (TimeUtils.s2ms(ThumbConfig.thumbDuration) + 0.0f) * ThumbConfig.thumbWidth) + screenWidth;
                    }
                    // dragOffset is the distance from the finger to the handle's inner edge, minus
                    // the 4 px gap, so rawX - dragOffset gives the item's edge position during the
                    // move.
                    dragOffset = touchDownX - leftButtonRect.right - 4;
                } else if (onRight) {
                    // 拖动右边
                    dragMode = 2;
                    MediaObject mediaObject = videoHandleListener.getSceneList().get(selectedIndex).getAllMedia().get(0);
                    if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        // rightOffset is the room that must be added on the right: for an image,
                        // the width of the remaining headroom up to a duration of 30; for a video,
                        // the width of the untrimmed tail (intrinsic duration minus trim end). A
                        // screen width is then added so the growing item can still scroll fully
                        // into view.
                        rightOffset = (int) (TimeUtils.s2ms(30 - mediaObject.getIntrinsicDuration()) / (TimeUtils.s2ms(ThumbConfig.thumbDuration) + 0.0f) * ThumbConfig.thumbWidth);
                    } else {
                        rightOffset = (int) (TimeUtils.s2ms(mediaObject.getIntrinsicDuration() - mediaObject.getTrimEnd()) / (TimeUtils.s2ms(ThumbConfig.thumbDuration) + 0.0f) * ThumbConfig.thumbWidth);
                    }
                    rightOffset += screenWidth;
                    refreshSelectedItem();
                    dragOffset = touchDownX - rightButtonRect.left + 4;
                }
                // Takes a clone of the scene's first media object, so that every trim update
                // measures from the values at touch-down and not from values already changed by
                // earlier frames.
                draggedMedia = videoHandleListener.getSceneList().get(selectedIndex).clone().getAllMedia().get(0);
            }
            if (dragMode == 0) {
                return;
            }
            dragging = true;
            // Makes the first move event call listener.onDragStart once before any trim update.
            firstDragFrame = true;
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all per-gesture state on ACTION_DOWN, before startDrag runs. It also records the
     * scroll position and raw x that later scroll maths are measured from, so the listener's
     * scroll view must exist at this point.
     */
    private void resetTouchState(MotionEvent event) {
        dragMode = 0;
        dragging = false;
        touchDownX = event.getX();
        touchDownY = event.getY();
        dragStartIndex = selectedIndex;
        drawStartX = -100;
        leftOffset = 0;
        touchDownTime = System.currentTimeMillis();
        resetIndexPending = false;
        moved = false;
        scrollStartX = listener.getScrollView().getScrollX();
        dragDistance = 0;
        scrollDelta = 0;
        autoScrolling = false;
        rawDownX = event.getRawX();
        dragFinished = false;
        clipRightX = 0;
        rightOffset = 0;
        lastScrollDistance = 0;
        rawMoveStartX = event.getRawX();
        longPressHandled = false;
    }

    /**
     * Turns the current dragDistance into new trim values on the live scene. It clamps them, then
     * writes the clamped value back into dragDistance so the layout matches the clamp, and seeks
     * the preview to the moving edge. It is called from move events and from the auto-scroll
     * handler.
     */
    private void updateDragTrim() {
        if (selectedIndex < 0 || selectedIndex >= videoHandleListener.getSceneList().size())
            return;

        // While the left-drag scroll is not yet locked, the scroll only follows if the drag has
        // gone further than the largest distance recorded so far. Once it has not, scrollLocked is
        // set, so the timeline only ever moves further and never snaps back.
        if (leftOffset > 0 && !scrollLocked) {
            if (Math.abs(dragDistance) < Math.abs(lastScrollDistance)) {
                dragDistance = lastScrollDistance;
                int leftEncroach = (int) (scrollStartX - scrollDelta + leftOffset + dragDistance);
                listener.getScrollView().scrollTo(leftEncroach, 0);
            } else {
                scrollLocked = true;
            }
        }

        // 拖动距离换算为时间
        float selectedTime = TimeUtils.ms2s((int) (dragDistance / ThumbConfig.thumbWidth * TimeUtils.s2ms(ThumbConfig.thumbDuration)));

        float trimStart;
        float trimEnd;
        boolean reachEdge = false;
        if (draggedMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            trimStart = draggedMedia.getTrimStart();
            trimEnd = draggedMedia.getTrimEnd();
            if (dragMode == 1) {
                // 拖动左边
                trimStart = draggedMedia.getTrimStart() + selectedTime;
                // The left trim is kept between 0 and 0.1 before trimEnd. Example: start 2, end 3
                // and a drag worth 1.5 give 3.5, which is clamped to 2.9 and sets reachEdge.
                if (trimStart <= 0) {
                    autoScrolling = false;
                    trimStart = 0;
                } else if (trimStart >= draggedMedia.getTrimEnd() - 0.1) {
                    trimStart = (float) (draggedMedia.getTrimEnd() - 0.1);
                    reachEdge = true;
                }

                // 计算距离
                dragDistance = ((trimStart - draggedMedia.getTrimStart()) / ThumbConfig.thumbDuration) * ThumbConfig.thumbWidth;

                if (reachEdge) {
                    if (autoScrolling) {
                        // At the clamp during auto-scroll, scrolls once more by a 20 px nudge past
                        // the edge before the scrolling stops.
                        scrollToEdge(true);
                    }
                    autoScrolling = false; // 停止滚动
                }
                // Converts the trim time from seconds to the milliseconds that seekTo expects, so
                // the preview shows the new first frame.
                listener.seekTo((int) (trimStart * 1000));

            } else if (dragMode == 2) {
                // 拖动右边
                trimEnd = draggedMedia.getTrimEnd() + selectedTime;
                // The right trim is kept between trimStart + 0.1 and the media's intrinsic
                // duration; reaching the full duration counts as the edge.
                if (trimEnd >= draggedMedia.getIntrinsicDuration()) {
                    trimEnd = draggedMedia.getIntrinsicDuration();
                    reachEdge = true;
                } else if (trimEnd <= draggedMedia.getTrimStart() + 0.1) {
                    trimEnd = (float) (draggedMedia.getTrimStart() + 0.1);
                    autoScrolling = false;
                }

                // 计算距离
                dragDistance = ((trimEnd - draggedMedia.getTrimEnd()) / ThumbConfig.thumbDuration) * ThumbConfig.thumbWidth;

                if (reachEdge) {
                    if (autoScrolling) {
                        scrollToEdge(false);
                    }
                    autoScrolling = false; // 停止滚动
                }
                listener.seekTo((int) (trimEnd * 1000));

            }

            // Stored so that, on ACTION_UP, applyPendingTrim can copy the same range to a blurred
            // background. Only this video branch sets them.
            pendingTrimStart = trimStart;
            pendingTrimEnd = trimEnd;

            // 更新视频片段的时间范围
            MediaObject clipTimeRange = videoHandleListener.getSceneList().get(selectedIndex).getAllMedia().get(0);
            // Writes into the live scene list, not into draggedMedia, so the preview and
            // refreshSelectedItem see the new range at once.
            clipTimeRange.setTimeRange(trimStart, trimEnd);
        } else {
            // An image has no trim, so a handle drag changes its duration instead. The duration
            // starts at 0.1 and is capped at 30.
            float duration = 0.1f;
            // 图片
            if (dragMode == 1) {
                // 拖动左边
                float newDuration = draggedMedia.getIntrinsicDuration() - selectedTime;
                if (newDuration <= 0.1) {
                    autoScrolling = false;
                } else if (newDuration >= 30) {
                    duration = 30;
                    reachEdge = true;
                } else {
                    duration = newDuration;
                }
                // 计算距离
                dragDistance = -((duration - draggedMedia.getIntrinsicDuration()) / ThumbConfig.thumbDuration) * ThumbConfig.thumbWidth;
                if (reachEdge) {
                    if (autoScrolling) {
                        scrollToEdge(true);
                    }
                    autoScrolling = false; // 停止滚动
                }
            } else {
                // 拖动右边
                float newDuration = draggedMedia.getIntrinsicDuration() + selectedTime;
                if (newDuration <= 0.1) {
                    reachEdge = true;
                } else if (newDuration >= 30) {
                    autoScrolling = false;
                    duration = 30;
                } else {
                    duration = newDuration;
                }
                // 计算距离
                dragDistance = ((duration - draggedMedia.getIntrinsicDuration()) / ThumbConfig.thumbDuration) * ThumbConfig.thumbWidth;
                if (reachEdge) {
                    if (autoScrolling) {
                        scrollToEdge(false);
                    }
                    autoScrolling = false; // 停止滚动
                }
            }
            // 拖动左边时, 记录图片被裁掉的距离
            if (dragMode == 1) {
                float change = videoHandleListener.getSceneList().get(selectedIndex).getAllMedia().get(0).getIntrinsicDuration() - duration;
                float imageTrimDistance = (change / ThumbConfig.thumbDuration) * ThumbConfig.thumbWidth;
                items.get(selectedIndex).setImageTrimDistance(imageTrimDistance);
            }
            // 更新时长
            videoHandleListener.getSceneList().get(selectedIndex).getAllMedia().get(0).setIntrinsicDuration(duration);

        }

        // On the first auto-scroll frame of a left drag, hands leftOffset to the listener and
        // records the current distance as the baseline for the scroll-follow check at the top of
        // this method.
        if (autoScrolling && lastScrollDistance == 0 && dragMode == 1 && leftOffset != 0) {
            listener.setLeftOffset(leftOffset);
            scrollLocked = false;
            lastScrollDistance = dragDistance;
        }

        if (autoScrolling && scrollLocked) {
            // 滑道位置 = 按下时的滑道位置 + 拖动距离 - 手指偏移 + 左侧偏移
            int leftEncroach = (int) (scrollStartX + dragDistance - scrollDelta + leftOffset);
            listener.getScrollView().scrollToPosition(leftEncroach, false);

        }
        // 刷新时长展示值
        refreshSelectedItem();
    }

    /**
     * The scroll target is the same as in updateDragTrim, plus 20 px for the left edge or minus 20
     * px for the right.
     */
    private void scrollToEdge(boolean left) {
        float delta = left ? 20 : -20;
        int leftEncroach = (int) (scrollStartX + dragDistance - scrollDelta + leftOffset);
        listener.getScrollView().scrollToPosition(leftEncroach + (int) delta, false);

    }

    /**
     * -1 marks that no video trim is waiting to be applied.
     */
    private float pendingTrimStart = -1;
    private float pendingTrimEnd = -1;

    /**
     * Runs on ACTION_UP before endDrag. If the selected scene has an ExtSceneParam whose blur is
     * not -1 and a background object, it gives the background the main media's crop and the last
     * trim range. It always resets both pending values afterwards.
     */
    private void applyPendingTrim() {
        if (pendingTrimStart != -1 && pendingTrimEnd != -1 && selectedIndex != -1) {
            Object tag = videoHandleListener.getSceneList().get(selectedIndex).getTag();
            if (tag instanceof ExtSceneParam) {
                ExtSceneParam sceneParam = (ExtSceneParam) tag;
                MediaObject bgObj = videoHandleListener.getSceneList().get(selectedIndex).getBackground();
                if (sceneParam.getBgBlur() != -1.0f && bgObj != null) {
                    bgObj.setClipRectF(videoHandleListener.getSceneList().get(selectedIndex).getAllMedia().get(0).getClipRectF());
                    bgObj.setTimeRange(pendingTrimStart, pendingTrimEnd);
                    videoHandleListener.getSceneList().get(selectedIndex).setBackground(bgObj);
                }
            }

            pendingTrimEnd = -1;
            pendingTrimStart = -1;
        }
    }

    /**
     * Draws the reorder view: every other thumbnail in a row with 10 px gaps, then the selected
     * thumbnail centred on the finger with a border. Returns early if a bitmap is missing.
     */
    private void drawDragging(Canvas canvas) {

        Bitmap specialBitmap = thumbBitmaps.get(selectedIndex);
        if (null == specialBitmap) {
            LogUtil.e(TAG, "mBitmaps.size()==>" + thumbBitmaps.size());
            return;
        }
        // 选中图片的左右边界
        int specialCenterX = (int) (dragCenterX - (specialBitmap.getWidth() / 2));
        int specialEndX = (int) (dragCenterX + (specialBitmap.getWidth() / 2));
        // -100 marks the first frame. The row is then built outward from the selected thumbnail
        // and its leftmost x is stored in drawStartX, so later frames draw from that fixed start
        // and only the selected thumbnail follows the finger.
        if (drawStartX == -100) {
            int initialX = specialCenterX;
            drawStartX = specialCenterX;
            //由中间往左绘制
            for (int i = selectedIndex - 1; i >= 0; i--) {
                initialX = initialX - 10;
                specialBitmap = thumbBitmaps.get(i);
                if (null == specialBitmap) {
                    LogUtil.e(TAG, "mBitmaps.size()==>" + thumbBitmaps.size());
                    return;
                }
                drawRect.set(initialX - specialBitmap.getWidth(), 0, initialX, specialBitmap.getHeight());
                initialX = initialX - specialBitmap.getWidth();
                drawStartX = initialX;
                // 绘制左侧图像
                canvas.drawBitmap(specialBitmap, null, drawRect, null);
            }
            initialX = specialEndX;
            //由中间往右绘制
            for (int i = selectedIndex + 1; i < thumbBitmaps.size(); i++) {
                initialX = initialX + 10;
                specialBitmap = thumbBitmaps.get(i);
                drawRect.set(initialX, 0, initialX + specialBitmap.getWidth(), specialBitmap.getHeight());
                initialX = initialX + specialBitmap.getWidth();
                // 绘制右侧图像
                canvas.drawBitmap(specialBitmap, null, drawRect, null);
            }
        } else {
            int drawLeft = drawStartX;
            int drawRight = drawStartX;
            //由左往右绘制
            for (int i = 0; i < thumbBitmaps.size(); i++) {
                // Later frames skip the selected slot but still advance by its width plus the gap,
                // leaving a hole where it was, while it is drawn separately at the finger.
                if (i == selectedIndex) {
                    drawLeft = drawLeft + specialBitmap.getWidth() + 10;
                    drawRight = drawLeft;
                } else {
                    specialBitmap = thumbBitmaps.get(i);
                    drawRect.set(drawRight, 0, drawLeft + specialBitmap.getWidth(), specialBitmap.getHeight());
                    drawLeft = drawLeft + specialBitmap.getWidth() + 10;
                    drawRight = drawLeft;
                    canvas.drawBitmap(specialBitmap, null, drawRect, null);
                }
            }
        }

        // Drawn last so it sits above its neighbours.
        specialBitmap = thumbBitmaps.get(selectedIndex);
        // 最后绘制选中的图片及边框
        int centerX = (int) (dragCenterX - (specialBitmap.getWidth() / 2));
        int drawRight = (int) (dragCenterX + (specialBitmap.getWidth() / 2));
        drawRect.set(centerX, 0, drawRight, specialBitmap.getHeight());
        canvas.drawBitmap(specialBitmap, null, drawRect, null);
        canvas.drawRect(drawRect, borderPaint);
    }

    /**
     * Draws the overlays above the children: a transition button at each join between items, the
     * selection border, and the two handles. Each button's hit rect is stored for tap detection.
     * It bails out while the scene, item and button-rect counts disagree.
     */
    private void drawItems(Canvas canvas) {
        List<Scene> sceneList = null;
        if (videoHandleListener != null) sceneList = videoHandleListener.getSceneList();

        if (sceneList == null) return; // 数据不存在时不刷新
        if (sceneList.size() != items.size() || sceneList.size() != transitionRects.size())
            return; // 防止转场图标刷不出来

        // 绘制中间 添加转场 按钮
        for (int i = 0; i < items.size() - 1; i++) {
            // 选中片段两侧不显示转场按钮
            if (selectedIndex == i || selectedIndex - 1 == i) {
                transitionRects.get(i).set(0, 0, 0, 0);
                continue;
            }

            float cx = itemRects.get(i).right;

            float rectLeft = cx - addButtonWidth / 2;
            float rectRight = cx + addButtonWidth / 2;
            // Places the button lower than centre: with itemHeight 100 and button height 40, top =
            // 60 * 1.3 = 78 and bottom = 140 / 1.3 ≈ 107.7.
            float rectTop = (float) ((itemHeight - addButtonHeight) * 1.3);
            float rectBottom = (float) ((itemHeight + addButtonHeight) / 1.3);
            transitionRect.set(rectLeft, rectTop, rectRight, rectBottom);
            Transition transition = sceneList.get(i).getTransition();
            // A missing transition and one of type TRANSITION_NULL both show the add icon; any
            // other transition shows the active icon.
            if (transition == null || transition.getType() == TransitionType.TRANSITION_NULL) {
                canvas.drawBitmap(addTransitionBitmap, null, transitionRect, null);
            } else {
                canvas.drawBitmap(transitionOnBitmap, null, transitionRect, null);
            }
            transitionRects.get(i).set(transitionRect);
        }

        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            RectF itemRect = itemRects.get(selectedIndex);
            // The border extends 2 px beyond the item's sides and stays 2 px inside the view's top
            // and bottom.
            selectedRect.set(itemRect.left - 2, 2, itemRect.right + 2, getHeight() - 2);
            canvas.drawRoundRect(new RectF(selectedRect), 12, 12, borderPaint);

            if (!hideHandle && !(hasAddEnding() && selectedIndex == items.size() - 1)) {
                float spaceLeft = 4;
                // The handles sit 4 px outside the item, each as wide as its bitmap and as tall as
                // the view. The stored rects are also what startDrag hit-tests.
                leftButtonRect.set(itemRect.left - leftDragBitmap.getWidth() - spaceLeft, 0, itemRect.left - spaceLeft, getHeight());
                float spaceRight = 4;
                rightButtonRect.set(itemRect.right + spaceRight, 0, itemRect.right + rightDragBitmap.getWidth() + spaceRight, getHeight());
                Bitmap leftBitmap = leftDragBitmap;
                Bitmap rightBitmap = rightDragBitmap;
                // Only the handle being dragged switches to its highlighted bitmap.
                if (dragging) {
                    if (dragMode == 1)
                        leftBitmap = leftDragOnBitmap;
                    if (dragMode == 2)
                        rightBitmap = rightDragOnBitmap;
                }
                canvas.drawBitmap(leftBitmap, null, leftButtonRect, null);
                canvas.drawBitmap(rightBitmap, null, rightButtonRect, null);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // The first item starts half a screen in, so at scroll 0 its left edge sits under the
        // screen centre. With 200 px children on a 1080 px screen they span 540–740, 740–940, and
        // so on.
        int left = screenWidth / 2;
        if (dragMode == 1) {
            // 拖动左边时, 起始位置跟随拖动距离
            left = Math.round(left + dragDistance);
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();//子View的宽
            // Uses the pinned right edge only for the selected child, and only while clipRightX is
            // set; the children after it start from that edge.
            if (selectedIndex == i && clipRightX != 0) {
                child.layout(left, 0, (int) clipRightX, itemHeight);
                // Layout is the only place itemRects gets its coordinates, so drawing and hit
                // tests always use the most recent layout.
                itemRects.get(i).set(left, 0, (int) clipRightX, itemHeight);
                left = (int) clipRightX;
            } else {
                int right = left + width;
                child.layout(left, 0, right, itemHeight);
                itemRects.get(i).set(left, 0, right, itemHeight);
                left = right;
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int height = 0;
        int width = 0;
        // The content width is the sum of the children's widths, and the height is the tallest
        // child; itemHeight is overwritten with it.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);//调用该方法后，view的宽高值已经获取到了
            int w = child.getMeasuredWidth();//子View 的宽高;
            int h = child.getMeasuredHeight();
            width = width + w;
            height = Math.max(height, h);
        }
        contentWidth = width;
        // Adds a full screen, half on each side, so each end of the content can be scrolled to the
        // centre.
        width = width + screenWidth;//宽度为开始位置+片段位置+结尾位置
        itemHeight = height;
        if (dragMode == 1) {
            // Widens the view by the drag distance and the leftOffset room during a left drag, and
            // by rightOffset during a right drag, so the scroll view can move far enough to show
            // the changing edge.
            width = (int) (width + dragDistance) + leftOffset;
        } else if (dragMode == 2) {
            width = width + rightOffset;
        }
        setMeasuredDimension(width, height);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, or while it disables touch, the event is not consumed at all.
        if (listener == null || listener.isTouchDisabled()) return false;

        final int action = event.getAction();
        int pointerCount = event.getPointerCount();
        // Only single-finger events are handled; with more pointers the event is not consumed.
        if (pointerCount == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    resetTouchState(event);
                    startDrag(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Returning false when the move is passed to the scroll view keeps the gesture
                    // detector from seeing it.
                    if (handleTouchMove(event)) {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The trim is applied before endDrag, because endDrag can clear the selection
                    // that applyPendingTrim reads.
                    applyPendingTrim();
                    endDrag();
                    performClick();
                    break;
            }
            // Every handled single-finger event is also passed to the gesture detector, which
            // reports the taps used for selection.
            return gestureDetector.onTouchEvent(event);
        }
        return false;

    }

    /**
     * Returns true only when a non-drag touch should be handed to the scroll view. During a handle
     * drag it updates the auto-scroll speed, the snap to the centre line and the trim; during a
     * reorder drag it swaps thumbnails.
     */
    private boolean handleTouchMove(MotionEvent event) {
        if (dragging) {
            if (firstDragFrame) {
                listener.onDragStart();
                firstDragFrame = false;
            }

            switch (dragMode) {
                case 1:
                case 2: {
                    // 判断是否到达屏幕边界，并设置是否要自动滚动
                    if (event.getRawX() > screenWidth / 5f * 4) {
                        autoScrollSpeed = (event.getRawX() - screenWidth / 5f * 4) / (screenWidth / 5f);
                    } else if (event.getRawX() < screenWidth / 5f) {
                        autoScrollSpeed = (event.getRawX() / (screenWidth / 5f)) - 1;
                    } else {
                        autoScrollSpeed = 0;
                    }
                    float scrollHolder = 0;
                    // When the item's edge (rawX - dragOffset) comes within 30 px of the screen
                    // centre, scrollHolder adds the gap, so the edge snaps onto the centre. An
                    // edge at 520 on a 1080 screen adds 20 px.
                    if ((event.getRawX() - dragOffset) > screenWidth / 2 - 30 && (event.getRawX() - dragOffset) < screenWidth / 2 + 30) {
                        // 靠近屏幕中线时吸附并震动
                        vibrateOnce();
                        scrollHolder = screenWidth / 2 - (event.getRawX() - dragOffset);
                    }

                    scrollDelta = event.getRawX() - rawDownX;

                    // Until the finger has moved more than 10 px from the touch-down point,
                    // auto-scroll stays off, so a touch that starts in an edge zone does not
                    // scroll at once.
                    if (!moved) { // 不滑动状态保持所有拖动为0
                        if (Math.abs(event.getX() - touchDownX) > 10) {
                            moved = true;
                        }
                    }
                    if (!moved) {
                        autoScrollSpeed = 0;
                    }
                    if (autoScrollSpeed != 0) {
                        // Starts the frame loop only on the change into auto-scroll; later moves
                        // just change the speed the running loop reads.
                        if (!autoScrolling) {
                            autoScrolling = true;
                            // 清除之前的消息队列，以防多次连续触发
                            autoScrollHandler.removeMessages(31);
                            // 启动滑道移动
                            autoScrollHandler.sendEmptyMessage(31);
                        }

                    } else {
                        // Outside the edge zones the drag distance follows the finger directly,
                        // plus any snap correction, and the trim is updated at once.
                        dragDistance = event.getX() - touchDownX + scrollHolder;
                        autoScrolling = false; // 停止滚动
                        // 更新裁剪时间, 更新布局, 更新绘制片段以及位置
                        updateDragTrim();
                    }


                }
                break;
                case 3: {//顺位
                    float dx = event.getX();
                    dragCenterX = dx;
                    if (dragging) {
                        // Swaps with a neighbour once the finger is more than half a thumbnail
                        // width from the reference x. touchDownX then moves by a full width, so
                        // with width 100 a move of 60 swaps, leaves the finger at -40 relative,
                        // and the next swap needs another 50+ px.
                        float threshold = ThumbConfig.thumbWidth / 2f; // 触发交换的阈值
                        if (Math.abs(dx - touchDownX) > threshold) {
                            if (selectedIndex >= 0 && selectedIndex < thumbBitmaps.size()) {
                                if (dragCenterX > touchDownX && selectedIndex < thumbBitmaps.size() - 1) {
                                    Collections.swap(thumbBitmaps, selectedIndex, selectedIndex + 1);
                                    selectedIndex++;
                                    touchDownX += ThumbConfig.thumbWidth;

                                } else if (dragCenterX < touchDownX && selectedIndex > 0) {
                                    Collections.swap(thumbBitmaps, selectedIndex, selectedIndex - 1);
                                    selectedIndex--;
                                    touchDownX -= ThumbConfig.thumbWidth;
                                }
                            }
                        }
                        // 重绘整个 View，显示新的排序
                        invalidate();
                    }
                }
                break;
                default:
                    break;
            }
        } else {
            // 移动超过10像素或按下超过500ms时交给滑道处理
            if (Math.abs(event.getX() - touchDownX) > 10 || Math.abs(event.getY() - touchDownY) > 10
                    || System.currentTimeMillis() - touchDownTime > 500) {
                listener.getScrollView().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Vibrates for 40 ms at most once a second. A call during the one-second wait returns without
     * stopping auto-scroll; any other call sets autoScrolling to false, which ends the frame loop
     * at its next run.
     */
    private void vibrateOnce() {
        long now = System.currentTimeMillis();
        if (now - lastVibrateTime < 1000) return; // 冷却期未过，不震动

        lastVibrateTime = now; // 记录本次震动时间
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (null == vibrator) {
            autoScrolling = false;
            return;
        }
        // VibrationEffect needs API 26; older devices use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //noinspection deprecation
            vibrator.vibrate(40);
        }
        autoScrolling = false; // 停止滚动
    }

    private long lastVibrateTime = 0;

    private void refreshLayout() {
        requestLayout();//重新测量布局
        invalidate();//触发draw
    }

    private int leftOffset = 0;          // 用于标记拖动左边时, 要向左偏移的距离
    private int rightOffset = 0;         // 用于标记拖动右边时, 要向右偏移的距离
    private int scrollStartX = 0;           // 当前滑道X轴滑动位置
    private float scrollDelta = 0;       // 用于记录滑道滚动时的偏移值
    private float rawDownX = 0;             // 用来记录按下时的滑动位置
    private int dragMode = 0;               // 拖动模式, 0 为非拖动, 1 为拖动左边, 2 为拖动右边, 3为长按拖动
    private float dragOffset = 0;        // 按下位置与拖动按钮边缘的距离
    private float dragDistance = 0;      // 拖动距离
    private boolean dragging = false;          // 是否在拖动中
    private float touchDownX = 0;           // 按下的X轴位置
    private float touchDownY = 0;           // 按下的Y轴位置
    private long touchDownTime = 0;              // 按下的时间
    private float rawMoveStartX = 0;
    private MediaObject draggedMedia;         // 拖动开始时片段媒体的副本
    /**
     * Once the left-drag scroll starts following the finger, this stops it from moving back toward
     * the start.
     */
    private boolean scrollLocked = false;    // 确保一旦滑道开始偏移, 则只会越滑越远,不会回缩
    private boolean dragFinished = false;
    private boolean firstDragFrame = true;    // 确保拖动开始时, 最少刷新一次预览
    private boolean moved = false;//是否移动过
    private boolean longPressHandled = false;
    public boolean moveLongEnabled = true;
    private boolean mute = false;
    private Bitmap muteBitmap;
    private Bitmap unmuteBitmap;

    /**
     * Reports taps and flings on the timeline; touch-down returns true so the detector keeps
     * receiving the rest of the gesture.
     */
    class ThumbNailGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling always hands the gesture to the scroll view.
            listener.getScrollView().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            int x = ((int) event.getX());
            int y = ((int) event.getY());
            // The transition button is checked before item i's rect, so a tap on a button that
            // overlaps the join reaches the button.
            for (int i = 0; i < itemRects.size() && i < transitionRects.size(); i++) {
                RectF transition = transitionRects.get(i);
                if (transition.contains(x, y)) {
                    listener.onTransitionClick(i);
                    // 点击添加转场时，取消滑道的选定状态
                    selectedIndex = -1;
                    invalidate(); // 重绘 View
                    break;
                }
                RectF rectF = itemRects.get(i);

                if (rectF.contains(x, y)) {
                    // 再次点击已选中的片段时取消选中
                    if (hideHandle || selectedIndex != i)
                        selectedIndex = i;
                    else
                        selectedIndex = -1;
                    hideHandle = false;
                    listener.onItemSelected(selectedIndex);
                    for (int j = 0; j < items.size(); j++) {
                        ThumbNailLineItem item = items.get(j);
                        // The first flag marks the selected item; the second marks the item right
                        // after it, whose left join is next to the selection.
                        item.setLabelFlags(selectedIndex == j, j > 0 && selectedIndex == j - 1);
                    }
                    invalidate();
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Callbacks the timeline uses for seeking, scrolling, drag and selection events, and to read
     * the scene list it works from.
     */
    public interface ThumbNailLineListener {
        /**
         * 预览跳转到指定时间
         *
         * @param milliseconds 时间(毫秒)
         */
        void seekTo(int milliseconds);

        /**
         * 拖动开始
         */
        void onDragStart();

        /**
         * 是否禁止触摸交互
         */
        boolean isTouchDisabled();

        /**
         * 拖动左边时滑道的偏移量
         */
        void setLeftOffset(int offset);

        /**
         * The scroll view that hosts this timeline; drag and tap code reads and sets its scroll
         * position through this.
         */
        TimelineHorizontalScrollView getScrollView();

        /**
         * 选中了某个item
         *
         * @param selectIndex 选中的index
         */
        void onItemSelected(int selectIndex);

        /**
         * 拖动结束
         *
         * @param isLeft      拖动的是左侧
         * @param selectIndex 选中的index
         */
        void onDragEnd(boolean isLeft, int selectIndex);

        /**
         * Must return the same list, in the same order, as the items shown here; indexes from this
         * view are used with it directly.
         */
        List<Scene> getSceneList();

        /**
         * Receives the index of the item before the tapped join.
         */
        void onTransitionClick(int nextPosition);
    }

    public void setListener(ThumbNailLineListener listener) {
        this.listener = listener;
    }

    public void setVideoHandleListener(SceneListProvider videoHandleListener) {
        this.videoHandleListener = videoHandleListener;
    }

    /**
     * Rebuilds the whole timeline: one new child per scene, plus an empty item rect and button
     * rect for each. Thumbnail generation for the new list starts here. A null list leaves the
     * timeline empty.
     */
    public void setSceneList(List<Scene> sceneList) {
        items.clear();
        itemRects.clear();
        setThumbNail(sceneList);
        transitionRects.clear();
        removeAllViews();
        if (sceneList != null) {
            for (int j = 0; j < sceneList.size(); j++) {
                ThumbNailLineItem lineItem = new ThumbNailLineItem(context, null);
                addView(lineItem);
                Scene scene = sceneList.get(j);
                lineItem.setScene(scene);
                items.add(lineItem);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            itemRects.add(new RectF());
            transitionRects.add(new RectF());
        }
        invalidate();
    }

    /**
     * Sets the selection from outside; -1 clears it and keeps hideHandle as it is, while any other
     * index shows the handles again.
     */
    public void setIndex(int index) {
        selectedIndex = index;
        if (selectedIndex != -1) {
            hideHandle = false;
        }
        for (int i = 0; i < items.size(); i++) {
            ThumbNailLineItem item = items.get(i);
            item.setLabelFlags(selectedIndex == i, i > 0 && selectedIndex == i - 1);
        }
        invalidate();
    }

    /**
     * Ends the current gesture. A left drag first removes leftOffset from the scroll position and
     * from the listener, so the scroll matches the normal layout again. A reorder drag applies the
     * new order to items and scenes and rebuilds the children. All drag fields are reset at the
     * end.
     */
    public void endDrag() {
        clipRightX = 0.0f;
        rightOffset = 0;
        autoScrolling = false; // 停止滚动

        if (dragMode != 0 && dragging) {
            switch (dragMode) {
                case 1: {

                    // 将偏移量先移除,避免规划刷新视频造成误差
                    listener.getScrollView().scrollTo(listener.getScrollView().getScrollX() - leftOffset, 0);

                    leftOffset = 0;
                    listener.setLeftOffset(leftOffset);
                    listener.onDragEnd(true, selectedIndex);
                    dragMode = 0;
                    refreshSelectedItem();

                }
                break;
                case 2: {
                    listener.onDragEnd(false, selectedIndex);
                    dragMode = 0;
                    refreshSelectedItem();

                }
                break;
                case 3: {
                    for (int i = 0; i < items.size(); i++) {
                        ThumbNailLineItem item = items.get(i);
                        item.setVisibility(VISIBLE);
                    }
                    thumbBitmaps.clear();
                    dragMode = 0;
                    dragging = false;
                    // Moves the dragged item one position at a time, in both items and the scene
                    // list, from its start index to its final index. This repeats the neighbour
                    // swaps done on thumbBitmaps during the move, so the three lists end in the
                    // same order.
                    int startIndex = dragStartIndex;
                    if (startIndex != selectedIndex) {
                        if (startIndex > selectedIndex) {
                            for (; startIndex > selectedIndex; startIndex--) {
                                if (startIndex > 0) {
                                    // 图片表格要交换
                                    Collections.swap(items, startIndex, startIndex - 1);
                                    // 数据列表要交换 用来排序和保存信息
                                    Collections.swap(videoHandleListener.getSceneList(), startIndex, startIndex - 1);
                                }
                            }
                        } else {
                            while (startIndex < selectedIndex) {
                                if (startIndex < 0) {
                                    return;
                                }
                                // 图片表格要交换
                                Collections.swap(items, startIndex, startIndex + 1);
                                // 数据列表要交换 用来排序和保存信息
                                Collections.swap(videoHandleListener.getSceneList(), startIndex, startIndex + 1);
                                startIndex++;
                            }
                        }

                        List<Scene> sceneList = listener.getSceneList();
                        // 防止转场时间超过片段时间发生崩溃
                        float transitionLimitDuration = 0;
                        // After reordering, each transition is reduced so it is no longer than its
                        // scene's duration minus the previous transition, and no more than half of
                        // the next scene. Example: scenes of 4 and 3 with a transition of 2.5 stay
                        // within 4, but 3 < 2 * 2.5, so the transition becomes 1.5.
                        for (int i = 0; i < sceneList.size() - 1; i++) {
                            Scene scene = sceneList.get(i);
                            Transition transition = scene.getTransition();
                            float transitionDuration = 0;
                            if (transition != null) {
                                transitionDuration = transition.getDuration();
                            }

                            if (transitionDuration > 0) {

                                if (transitionDuration > scene.getDuration() - transitionLimitDuration) { // 转场时间不能超过片段时间减去上一转场时间
                                    transition.setDuration(scene.getDuration() - transitionLimitDuration);
                                    transitionDuration = transition.getDuration();
                                }

                                if (hasAddEnding() && i == sceneList.size() - 2) {
                                    if (1 < transitionDuration) {//与片尾之间的转场时间不能大于1秒
                                        transition.setDuration(1);
                                        transitionDuration = transition.getDuration();
                                    }
                                } else if (sceneList.get(i + 1).getDuration() < 2 * transitionDuration) { // 转场时间不能超过后片段时间一半
                                    transition.setDuration(sceneList.get(i + 1).getDuration() / 2);
                                    transitionDuration = transition.getDuration();
                                }
                            }

                            transitionLimitDuration = transitionDuration;
                        }

                        // Children are removed and added again in the new item order, because
                        // onLayout places them by child index.
                        removeAllViews();
                        for (int i = 0; i < items.size(); i++) {
                            ThumbNailLineItem item = items.get(i);
                            addView(item);
                        }
                        setThumbNail(listener.getSceneList());
                        listener.onDragEnd(true, selectedIndex);
                        refreshSelectedItem();
                    } else {
                        invalidate();
                    }


                }
                break;
            }
        }
        // Runs for every drag mode and also when no drag was active.
        dragDistance = 0;
        if (resetIndexPending) {
            selectedIndex = -1;
            resetIndexPending = false;
        }
        dragging = false;
        drawStartX = -100;
        leftOffset = 0;
    }

    /**
     * Inserts the child view and the item at the given index. The new rects are appended at the
     * end, which is enough because onLayout rewrites every rect by position.
     */
    public void addScene(int index, Scene scene) {
        ThumbNailLineItem lineItem = new ThumbNailLineItem(context, null);
        addView(lineItem, index);
        lineItem.setScene(scene);
        items.add(index, lineItem);
        itemRects.add(new RectF());
        transitionRects.add(new RectF());
        refreshLayout();
        if (null != listener) {
            setThumbNail(listener.getSceneList());
        }
    }

    private boolean hasAddEnding() {
        return false;
    }

    public void addScenes(List<Scene> sceneList) {
        if (sceneList != null && sceneList.size() > 0) {
            // 有片尾时插入到片尾之前
            int index = (hasAddEnding() ? 1 : 0);
            for (int j = 0; j < sceneList.size(); j++) {
                ThumbNailLineItem lineItem = new ThumbNailLineItem(context, null);
                addView(lineItem, this.items.size() - index);
                Scene scene = sceneList.get(j);
                lineItem.setScene(scene);
                items.add(this.items.size() - index, lineItem);
                itemRects.add(new RectF());
                transitionRects.add(new RectF());
            }
        }
        // Adding scenes clears the selection and hides the handles.
        setIndex(-1);
        refreshLayout();
    }

    public void setHideHandle(boolean hideHandle) {
        this.hideHandle = hideHandle;
        invalidate();
    }

    /**
     * 静音模式
     *
     * @param mute 是否静音
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        for (ThumbNailLineItem item : items) {
            item.setMute(this.mute);
            item.invalidate();
        }
        invalidate();
    }

    public void setMoveLong(boolean moveLong) {
        this.moveLongEnabled = moveLong;
    }

    /**
     * get current select item position
     */
    public int getIndex() {
        return selectedIndex;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Fills only the content span, 6 px inside each half-screen padding, before the children
        // draw over it.
        clipRect.set((screenWidth / 2) + 6, 0, getWidth() - 6 - (screenWidth / 2), getHeight());
        // 绘制背景区域
        canvas.drawRect(clipRect, backgroundPaint);
        super.dispatchDraw(canvas);
        // 交换过程中
        if (dragging && thumbBitmaps.size() > 0 && selectedIndex >= 0 && selectedIndex < thumbBitmaps.size()) {
            drawDragging(canvas);
        } else {
            drawItems(canvas); //绘制片段之间的数据
        }
    }

    /**
     * Returns width, height, the first item's left edge (the lead-in padding), and the space to
     * the right of the last item. Needs at least one item; with none, itemRects.get(0) throws.
     */
    public int[] getViewSize() {
        int[] size = new int[4];
        size[0] = getWidth();
        size[1] = getHeight();

        size[2] = (int) itemRects.get(0).left;//第一个片段的左边位置
        size[3] = getWidth() - (int) itemRects.get(itemRects.size() - 1).right;//最后一个片段右侧的剩余宽度
        return size;
    }

}
