package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The bubble of a tip: its text (one or two string resources) on a dark rounded box with an
 * arrow towards the anchor, above the box when the tip shows below the anchor. It sizes its popup.
 */
public class AutoView extends AppCompatTextView {

    private boolean showBottom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final float density;

    public AutoView(Context context) {
        this(context, null);
    }

    public AutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(0xCC000000);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param showBottom the tip shows below its anchor
     * @param tipRes     the text
     * @param tipResB    a second line, 0 for none
     * @param shortTip   a narrow bubble
     * @param fixHeight  the least height in dp, 0 for none
     */
    public void setTipParams(boolean showBottom, int tipRes, int tipResB, boolean shortTip, double fixHeight) {
        this.showBottom = showBottom;
        CharSequence text = tipRes == 0 ? "" : getContext().getText(tipRes);
        if (tipResB != 0) {
            text = text + "\n" + getContext().getText(tipResB);
        }
        setText(text);
        int pad = (int) (10 * density);
        int arrowH = (int) (8 * density);
        setPadding(pad, pad + (showBottom ? arrowH : 0), pad, pad + (showBottom ? 0 : arrowH));
        setMaxWidth((int) ((shortTip ? 160 : 260) * density));
        if (fixHeight > 0) {
            setMinHeight((int) (fixHeight * density));
        }
    }

    /**
     * The popup's width and height: the bubble's measured size.
     */
    public int[] getPopupSize() {
        if (getMeasuredWidth() == 0) {
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        return new int[]{getMeasuredWidth(), getMeasuredHeight()};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float arrowH = 8 * density;
        float top = showBottom ? arrowH : 0;
        float bottom = getHeight() - (showBottom ? 0 : arrowH);
        canvas.drawRoundRect(0, top, getWidth(), bottom, 6 * density, 6 * density, paint);
        float cx = getWidth() / 2f;
        arrow.reset();
        if (showBottom) {
            arrow.moveTo(cx - arrowH, arrowH);
            arrow.lineTo(cx, 0);
            arrow.lineTo(cx + arrowH, arrowH);
        } else {
            arrow.moveTo(cx - arrowH, bottom);
            arrow.lineTo(cx, getHeight());
            arrow.lineTo(cx + arrowH, bottom);
        }
        arrow.close();
        canvas.drawPath(arrow, paint);
        super.onDraw(canvas);
    }
}
