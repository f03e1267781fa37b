/*
 * Lays six CircleIndexView dials side by side in a strip the user drags horizontally, selecting
 * the dial that ends under the screen center or the one tapped. onTouchEvent turns finger movement
 * into offsetX, and onLayout places the first child's left edge at offsetX and the rest after it;
 * after a finger lift, snapPending makes each layout round offsetX to a multiple of itemWidth.
 * dispatchDraw draws a center dot, marks the selected dial and reports its index and value to the
 * listener each time the group draws. setCurrentNumber writes a new value into the selected dial.
 */
package com.dordavia.ui.edit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;

import com.dordavia.R;

import java.util.ArrayList;

/**
 * 调色自定义使用的布局
 *
 */
public class ColorMatchingViewGroup extends ViewGroup {

    private String tag = "ColorMatchingViewGroup";
    private boolean overScrolled;//是否越过边界
    private OnColorSelectedListener listener;//点击监听
    /**
     * Parallel to items, refreshed by every onLayout and used to hit-test the finger lift.
     */
    private ArrayList<Rect> itemRects = new ArrayList<>();
    private ArrayList<CircleIndexView> items = new ArrayList<>();
    private Context context;
    private Scroller scroller;
    private int screenWidth;//屏幕宽度
    private Paint dotPaint;
    private float downX;// 手指按下触摸屏幕时的X坐标
    /**
     * Left edge of the first child relative to this view; held between -3 and 2 item widths while
     * dragging.
     */
    float offsetX;// 偏移量
    /**
     * Set to each measured child's width in turn, so it ends as the last child's; every dial
     * measures to screenWidth / 5.
     */
    private float itemWidth;//item宽度
    /**
     * Band above the dials in which the center dot is drawn at y 18.
     */
    private final int itemTop = 36;//item顶部
    private int contentWidth;
    private int contentHeight;
    private Rect tempRect = new Rect();
    private CircleIndexView selectedView;//选中的view
    private boolean hasMoved;//是否移动
    /**
     * offsetX at the last ACTION_DOWN, truncated to an int; a lift is treated as a tap when
     * offsetX still equals it.
     */
    float baseOffset;//开始偏移量
    private long downTime;
    private boolean snapPending = false;//布局时是否对齐到item
    private String[] labels = {"亮度", "对比度", "饱和度", "锐度", "白平衡", "暗角"};
    /**
     * Indexed by label position; init reads as many entries as there are labels.
     */
    private int[] iconIds = {
            R.drawable.filter_brightness_n,
            R.drawable.filter_contrast_n,
            R.drawable.filter_saturation_n,
            R.drawable.filter_sharpen_n,
            R.drawable.filter_temperature_n,
            R.drawable.filter_vignette_n,
            R.drawable.filter_temperature_n,
            R.drawable.filter_vignette_n};//图标


    int lastIndex = 0;
    /**
     * Stays -1 until the first dispatchDraw, which picks index 2.
     */
    int selectedIndex = -1;//选中第几个item

    public ColorMatchingViewGroup(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        // The three-argument constructor has already run init; init clears the lists and views
        // first, so children are not doubled.
        init(context);

    }

    public ColorMatchingViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void init(Context context) {

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        this.context = context;
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setColor(getResources().getColor(R.color.white));
        scroller = new Scroller(getContext());
        itemRects.clear();
        items.clear();
        removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            CircleIndexView child = new CircleIndexView(getContext());
            child.setNmae(labels[i]);
            child.setCurrentNum(0);
            child.setBitmap(BitmapFactory.decodeResource(getResources(), iconIds[i]));
            addView(child);
            items.add(child);
            itemRects.add(new Rect());
        }
    }


    /**
     * 包含scroller滚动的方法,所以需要重写该方法，每次滚动距离
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroller is still animating, scroll to its position and invalidate to get
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawCircle(screenWidth / 2, 18, 6, dotPaint);
        //判断默认选中的是哪个
        if (selectedIndex == -1) {
            selectedIndex = 2;
        }
        //根据手势改变view状态
        for (int i = 0; i < items.size(); i++) {//将所有项设置为最普通状态
            if (i == selectedIndex) {//选中
                selectedView = items.get(i);
                selectedView.setIsSelet(true);
                // The listener is called for the selected dial on every draw, not only when the
                // selection changes, so it must tolerate repeated calls.
                if (listener != null) {
                    listener.onSelected(i, selectedView.getCurrentNum());
                }
            } else {
                CircleIndexView v = items.get(i);
                v.setIsSelet(false);
            }
        }


    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();

        // Rounds to the nearest item boundary: with itemWidth 216, offsetX -300 gives midNum -1
        // and remainder 84, below half, so -216; -350 leaves 134, so midNum becomes -2 and offsetX
        // -432; 250 leaves 34 and snaps to 216. snapPending stays true until the next down or
        // move, so later layouts repeat this, which leaves a multiple unchanged.
        if (snapPending) {
            int midNum = (int) (offsetX / itemWidth);
            float yu = (float) Math.abs(offsetX) % (float) itemWidth;
            float half = itemWidth / 2.0f;
            if (yu < half) {
                offsetX = midNum * itemWidth;
            } else {
                if (offsetX < 0) {
                    midNum = midNum - 1;
                } else {
                    midNum = midNum + 1;
                }

                offsetX = midNum * itemWidth;
            }
        }
        int left = (int) (0 + offsetX);
        int right = 0;
        int top = itemTop;
        // Children span from itemTop to the measured content height, side by side from offsetX.
        int bottom = contentHeight;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            right = left + childWidth;
            child.layout(left, top, right, bottom);
            Rect itemRect = itemRects.get(i);
            itemRect.set(left, top, right, bottom);
            left = right;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the sum of child widths and height the tallest child plus itemTop.
        int childCount = getChildCount();
        int contentWidth = 0, contentHeight = 0;
        int maxChildHeight = 0, sumChildWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            int childWidth = child.getMeasuredWidth();
            itemWidth = childWidth;
            int childHeight = child.getMeasuredHeight();
            sumChildWidth += childWidth;
            maxChildHeight = Math.max(maxChildHeight, childHeight);

        }

        contentWidth = sumChildWidth;
        contentHeight = maxChildHeight + itemTop;

        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        setMeasuredDimension(contentWidth, contentHeight);

    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        boolean handled = true;
        int action = evt.getAction();
        int ptCount = evt.getPointerCount();

        // Multi-finger events are not consumed.
        if (ptCount == 1) {//只允许单指操作
            int x = (int) evt.getX(0);
            int y = (int) evt.getY(0);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    snapPending = false;
                    hasMoved = false;
                    downTime = 0;
                    downX = x;
                    baseOffset = (int) offsetX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    snapPending = false;
                    // The offset follows the finger from where it went down; with itemWidth 216 it
                    // is clamped to -648 through 432, and overScrolled records that a clamp
                    // happened.
                    offsetX = evt.getX() - downX + baseOffset;

                    if (offsetX < -3 * itemWidth) {
                        overScrolled = true;//越过边界
                        offsetX = -3 * itemWidth;
                    } else if (offsetX > (2 * itemWidth)) {
                        overScrolled = true;
                        offsetX = (2 * itemWidth);
                    }
                    // Re-lays the children at the new offset.
                    this.requestLayout();
                    this.postInvalidate();
                    break;


                case MotionEvent.ACTION_UP:
                    snapPending = true;

                    {
                        // A lift with no change to offsetX and no clamp since the last lift counts
                        // as a tap on whichever item contains the lift point.
                        if (offsetX == baseOffset && !overScrolled) {
                            // 点击选中item，并移到中间
                            for (int i = 0; i < itemRects.size(); i++) {
                                Rect r = itemRects.get(i);
                                if (r.contains(x, y)) {
                                    selectedIndex = i;
                                    // Shifts so the tapped item's center lands on screenWidth / 2:
                                    // on a 1080 px screen an item whose right edge is 864 has
                                    // center 756, so the strip moves by -216.
                                    float middle = screenWidth / 2 - (r.right - itemWidth / 2.0f);
                                    offsetX = middle + baseOffset;
                                    this.requestLayout();
                                }
                            }
                        } else {
                            // After a drag, selects the item whose rect straddles the screen
                            // center; the rects still hold the unsnapped positions from the last
                            // layout.
                            this.overScrolled = false;
                            for (int i = 0; i < itemRects.size(); i++) {
                                Rect r = itemRects.get(i);
                                if (r.left < screenWidth / 2 && screenWidth / 2 < r.right) {
                                    selectedIndex = i;
                                    this.requestLayout();
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        } else {
            return false;
        }

        return handled;
    }

    /**
     * 设置当前值
     *
     * @param number 当前值
     */
    public void setCurrentNumber(int number) {
        // Does nothing before the first draw, since selectedView is only set in dispatchDraw.
        if (selectedView != null) {
            selectedView.setCurrentNum(number);
            invalidate();
        }
    }

    /**
     * 设置监听
     */
    public void setOnClickListenner(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * index is the item's position in labels; currentNumber is that dial's value.
     */
    public interface OnColorSelectedListener {
        void onSelected(int index, int currentNumber);
    }
}
