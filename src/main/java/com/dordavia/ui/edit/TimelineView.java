/*
 * Draws a time ruler whose second 0 sits at half the screen width, with one second spanning
 * ThumbConfig.thumbWidth / zoom pixels. Second labels are thinned so that they never sit closer
 * than two label widths; at small zoom values, frame sub-labels and dots divide each second. Zoom
 * is reread on every draw, so an invalidate after a zoom change rescales the ruler.
 */
package com.dordavia.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dordavia.R;
import com.dordavia.utils.ThumbConfig;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;

public class TimelineView extends View {

    private String TAG = "TimelineView";

    private Paint textPaint;
    private int tickRadius = 3;
    private int unitWidth;
    /**
     * Overwritten from ThumbConfig.zoom in initPaints and at each onDraw; smaller values spread
     * the seconds wider.
     */
    private float zoom = 1.0f;  //显示比例尺因子

    private Rect textBounds = new Rect();

    /**
     * 中心线
     */
    private int centerX;

    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private String formatTime(long ms) {
       return TimeFormatter.format(ms);
    }
    private void initPaints(Context context) {
        // 初始化你的画笔
        unitWidth = ThumbConfig.thumbWidth;
        zoom = ThumbConfig.zoom;
        centerX = CoreUtils.getMetrics().widthPixels / 2;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dip2px(context, 8));
        textPaint.setColor(ContextCompat.getColor(context, R.color.time_white_50));

    }

    @Override
    protected   void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        zoom = ThumbConfig.zoom;
        float showLocation = centerX;
        String timeText =formatTime(TimeUtils.s2ms(0));
        // The width of the zero label sets the minimum spacing used below; later labels are not
        // measured for it.
        textPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        float lastLocation = 0;
        Rect bounds = new Rect();
        // No upper bound; the break at the end stops once the next second lies past getWidth() -
        // centerX.
        for (int i = 0; ;i++) {
            timeText = formatTime(TimeUtils.s2ms((float) i));
            textPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
            int timeHeight = bounds.height();
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            int centerY = getHeight() / 2; // 取缩率图高度一半当做长尺零点
            int baseline = centerY + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

            // 绘制大刻度线
            // 大刻度线动态显示
            if (showLocation > (textBounds.width() * 2 + lastLocation)){
                // 2为间距
                if (zoom > 0.3){
                    // A label is drawn only if it lies more than two zero-label widths past the
                    // last drawn one, e.g. a 30 px label needs a gap above 60 px.
                    canvas.drawText(timeText, showLocation,baseline, textPaint);
                    // Above zoom 0.3 a dot marks the midpoint between two consecutive drawn
                    // labels; it is skipped for the first one, whose lastLocation is still 0.
                    if (lastLocation > 0){
                        canvas.drawCircle((lastLocation+ showLocation)/2, baseline-(timeHeight/2), tickRadius, textPaint);
                    }
                }else {
                    canvas.drawText(timeText, showLocation, baseline, textPaint);
                }
                lastLocation = showLocation;
            }
            // 0.3 < zoom <= 0.6 时显示 10f、20f 小刻度
            if (zoom <= 0.6 && zoom >0.3){
                // The second is split into sixths: dots at 1/6, 3/6 and 5/6, and the labels 10f
                // and 20f at 2/6 and 4/6, e.g. zoom 0.5 and unitWidth 80 put them 160 px apart per
                // second.
                canvas.drawCircle(((float) i + 1f / 6) / zoom * unitWidth + centerX, baseline -(timeHeight/2), tickRadius, textPaint);

                timeText = 10 + "f";
                textPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
                timeHeight = bounds.height();
                canvas.drawText(timeText, ((float) i + 2f / 6) / zoom * unitWidth + centerX, baseline, textPaint);

                canvas.drawCircle(((float)i + 3f / 6) / zoom * unitWidth + centerX,  baseline -(timeHeight/2), tickRadius, textPaint);

                timeText = 20 + "f";
                textPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
                timeHeight = bounds.height();
                canvas.drawText(timeText, ((float)i + 4f / 6) / zoom * unitWidth + centerX, baseline, textPaint);

                canvas.drawCircle(((float)i + 5f / 6) / zoom * unitWidth + centerX,  baseline -(timeHeight/2), tickRadius, textPaint);

            }
            // zoom <= 0.3 时显示 5f 间隔小刻度
            if (zoom <= 0.3){
                // The second is split into twelfths: dots at odd twelfths, and labels 5f to 25f at
                // even twelfths.
                canvas.drawCircle(((float)i + 1f / 12) / zoom * unitWidth + centerX, baseline -(timeHeight/2), tickRadius, textPaint);
                // 5f时间显示
                timeText = 5 + "f";
                // The end index 2 matches the length of "5f"; the later calls use 3 for the
                // three-character labels.
                textPaint.getTextBounds(timeText, 0, 2, bounds);
                timeHeight = bounds.height();
                canvas.drawText(timeText, ((float) i + 2f / 12) / zoom * unitWidth + centerX, baseline, textPaint);
                canvas.drawCircle(((float) i + 3f / 12) / zoom * unitWidth + centerX,  baseline -(timeHeight/2), tickRadius, textPaint);
                // 10f时间显示
                timeText = 10 + "f";
                textPaint.getTextBounds(timeText, 0, 3, bounds);
                timeHeight = bounds.height();
                canvas.drawText(timeText, ((float) i + 4f / 12) / zoom * unitWidth + centerX, baseline, textPaint);
                canvas.drawCircle(((float) i + 5f / 12) / zoom * unitWidth + centerX,  baseline -(timeHeight/2), tickRadius, textPaint);
                // 15f时间显示
                timeText = 15 + "f";
                textPaint.getTextBounds(timeText, 0, 3, bounds);
                timeHeight = bounds.height();
                canvas.drawText(timeText, ((float)i + 6f / 12) / zoom * unitWidth + centerX, baseline, textPaint);
                canvas.drawCircle(((float)i + 7f / 12) / zoom * unitWidth + centerX, baseline -(timeHeight/2), tickRadius, textPaint);
                // 20f时间显示
                timeText = 20 + "f";
                textPaint.getTextBounds(timeText, 0, 3, bounds);
                timeHeight = bounds.height();
                canvas.drawText(timeText, ((float)i + 8f / 12) / zoom * unitWidth + centerX, baseline, textPaint);
                canvas.drawCircle(((float)i + 9f / 12) / zoom * unitWidth + centerX, baseline -(timeHeight/2), tickRadius, textPaint);
                // 25f时间显示
                timeText = 25 + "f";
                textPaint.getTextBounds(timeText, 0, 3, bounds);
                timeHeight = bounds.height();
                canvas.drawText(timeText, ((float)i + 10f / 12) / zoom * unitWidth + centerX, baseline, textPaint);
                canvas.drawCircle(((float)i + 11f / 12) / zoom * unitWidth + centerX, baseline -(timeHeight/2), tickRadius, textPaint);
            }
            // Next second's position, e.g. centerX 540, unitWidth 80, zoom 0.5 gives 700 for i =
            // 0.
            showLocation = centerX + (i + 1) / zoom * unitWidth;
            // Stops once a second would pass getWidth() - centerX, leaving the final half-screen
            // without labels.
            if (showLocation > (getWidth() - centerX)) {
                break;
            }
        }
    }
}
