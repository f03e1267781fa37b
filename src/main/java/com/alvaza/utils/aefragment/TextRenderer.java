/*
 * Draws a text box into a transparent ARGB bitmap sized to the layout, one line per slot.
 * renderBitmap first splits the content into lines. Vertical text gets one character per line;
 * content with line breaks, or a font size of 0, is split on the breaks; anything else is wrapped
 * by width at the layout's font size. drawLines then settles the final paint size, shrinking to
 * fit when the size is not positive. It gives each line an equal share of the inner height,
 * aligned left, right or centred. The instance is a lazily created singleton with no state of its
 * own.
 */
package com.alvaza.utils.aefragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.models.TextLayout;

import java.util.ArrayList;

public class TextRenderer {
    private static TextRenderer instance;
    private TextRenderer() {
        super();
    }
    public static TextRenderer getInstance() {
        if (instance == null) {
            instance = new TextRenderer();
        }
        return instance;
    }
    /**
     * The temporary bitmap is recycled once wrapped, so only the returned BitmapEx is left for the
     * caller.
     */
    public BitmapEx renderText(TextLayout text, String content, Paint paint, Paint mShadowPaint) {
         Bitmap bitmap = renderBitmap(text, content, null, paint, mShadowPaint);
         BitmapEx bitmapEx = BitmapEx.createBitmap(bitmap);
         bitmap.recycle();
         return bitmapEx;
    }
    public Bitmap renderBitmap(TextLayout text, String content, String path, Paint mContentPaint, Paint mShadowPaint) {
        ArrayList<String> lines = new ArrayList<>();

        // The bitmap always takes the layout's full size; padding only affects where lines go.
        int width = text.getWidth();
        int height = text.getHeight();
        boolean isVerticalText = text.isVertical();
        if (isVerticalText) {
            for (int i = 0, length = content.length(); i < length; i++) {
                lines.add(content.substring(i, i + 1));
            }
        } else {
            /**
             * ｔｅｘｔ包含换行符或者ｔｅｘｔ的默认字体大小为０ 按照换行进行处理
             */
            if (content.contains("\n") || text.getFontSize() == 0) {
                // Empty pieces, such as those from a double line break, are dropped, so they take
                // no vertical slot.
                String[] temp = content.split("\n");
                int size = temp.length;
                for (int i = 0; i < size; i++) {
                    if (!TextUtils.isEmpty(temp[i])) {
                        lines.add(temp[i]);
                    }
                }
            }
            else {
                Rect r = new Rect();
                int paddingWidth = text.getPadding().left;
                r.left = paddingWidth;
                r.right = width - text.getPadding().right;
                r.top = 0;
                // Only the left and right bounds feed the wrap width below. For example, width 400
                // with padding 20 left and 30 right wraps at 350.
                r.bottom = height - text.getPadding().top - text.getPadding().bottom;

                paddingWidth = r.width();

                int paddingHeight = text.getPadding().top;
                int paddingHeight2 = text.getPadding().bottom;

                int paddingFrameHight = height - paddingHeight - paddingHeight2;

                mContentPaint.setTextSize(text.getFontSize());
                ArrayList<String> wrapedLines = wrapText(mContentPaint, content, paddingWidth, paddingFrameHight);
                lines.addAll(wrapedLines);
            }
        }
        // Content that yields no lines leaves a fully transparent bitmap.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.TRANSPARENT);
        if (lines.size() > 0)
            drawLines(canvas, text, lines, path, mContentPaint, mShadowPaint);

        return bmp;
    }

    /**
     * @param canvas    画布
     * @param lines     字符拆分List
     * @param mPaint    画笔
     */
    private void drawLines(Canvas canvas, TextLayout mText, ArrayList<String> lines, String paths, Paint mPaint,
                           Paint mStrokePaint) {
        // The size must be final before the font metrics below are read. The stroke paint copies
        // it so outline and fill line up.
        applyFontSize(mText, lines, paths, mPaint);
        if (mStrokePaint != null)
            mStrokePaint.setTextSize(mPaint.getTextSize());

        Rect paddingRect = mText.getPadding();
        int width = mText.getWidth();
        int height = mText.getHeight();

        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        int[] hAndL = PaintUtils.getHeight(mPaint);
        // Each line gets an equal integer slot of the inner height. For example, height 100 with
        // padding 10 top and bottom and 2 lines gives 40 each.
        int mVerticalSpacing = (height - paddingRect.top - paddingRect.bottom) / lines.size();
        for (int i = 0, size = lines.size(); i < size; i++) {

            Rect r = new Rect();
            String line = lines.get(i);
            mPaint.getTextBounds(line, 0, line.length(), r);
            int textWidth = PaintUtils.getWidth(mPaint, line);

            float dx = textWidth;
            float x = 0;
            float cha = mVerticalSpacing / 2;
            float y = (float) (cha + (hAndL[0] / 2 - fontMetrics.bottom) + paddingRect.top + mVerticalSpacing * i);
            if (mText.getAlignment() == TextLayout.Alignment.left) {
                x = paddingRect.left;
                canvas.drawText(line, x, y, mPaint);
                // The stroke paint, if given, is drawn after the fill, so the outline lies on top.
                if (mStrokePaint != null)
                    canvas.drawText(line, x, y, mStrokePaint);
            } else if (mText.getAlignment() == TextLayout.Alignment.right) {
                x = width - paddingRect.right - dx;
                canvas.drawText(line, x, y, mPaint);
                if (mStrokePaint != null)
                    canvas.drawText(line, x, y, mStrokePaint);
            } else {
                // Centred lines split the leftover inner width evenly, using integer division.
                x = paddingRect.left + (width - paddingRect.left - paddingRect.right - textWidth) / 2;
                canvas.drawText(line, x, y, mPaint);
                if (mStrokePaint != null)
                    canvas.drawText(line, x, y, mStrokePaint);
            }
        }
    }

    /**
     * Finds the widest line by measureWidth's count, not by pixels. Ties go to the later line, and
     * an empty list yields null.
     */
    private String findLongestLine(ArrayList<String> lines) {
        String longest = null;
        int size = lines.size();
        int max = 0;
        for (int i = 0; i < size; i++) {
            int temp = measureWidth(lines.get(i));
            if (temp >= max) {
                longest = lines.get(i);
                max = temp;
            }
        }
        return longest;
    }

    /**
     * Counts each char whose code point is above 255 as 2 and any other as 1. For example, "ab"
     * followed by two CJK characters counts 6.
     */
    private int measureWidth(String string) {
        int count = 0;
        for (int i = 0; i < string.length(); i++) {
            int cp = Character.codePointAt(string, i);
            if (cp < 0 || cp > 255) {
                count += 2;
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * A zero or negative font size means the longest line is shrunk until it fits the box width
     * and one line's share of the box height.
     */
    private Paint applyFontSize(TextLayout mText,ArrayList<String> lines, String paths, Paint mPaint) {
        // A positive layout size is used unchanged.
        if (mText.getFontSize() > 0) {
            mPaint.setTextSize(mText.getFontSize());
        } else {
            shrinkTextToFit(findLongestLine(lines),
                    new Rect(0, 0, mText.getWidth(), mText.getHeight()), mText.getPadding(), mPaint, lines.size());
        }
        return mPaint;
    }

    /**
     * Starts at the smallest of inner width, inner height and 200, then steps down by 3 while the
     * line is at least as wide as the inner width or as tall as the inner height divided by the
     * line count. It stops once the size drops below 3. For example, an inner box of 300 by 90
     * with 3 lines starts at 90 and needs a text height under 30.
     */
    private void shrinkTextToFit(String text, Rect screenSize, Rect textPadding, Paint paint, int lineSize) {
        int maxWidth = screenSize.width() - (textPadding.left + textPadding.right);
        int maxHeight = screenSize.height() - (textPadding.bottom + textPadding.top);

        int maxTextSize = Math.min(maxWidth, maxHeight);
        maxTextSize = Math.min(maxTextSize, 200);
        paint.setTextSize(maxTextSize);
       
        Rect r = new Rect();
        
        paint.getTextBounds(text, 0, text.length(), r);
        while (PaintUtils.getWidth(paint, text) >= maxWidth  || r.height() >= maxHeight / lineSize) {
            paint.getTextBounds(text, 0, text.length(), r);
            if (maxTextSize < 3) {
                break;
            }
            maxTextSize = maxTextSize - 3;
            paint.setTextSize(maxTextSize);
        }
    }
    /**
     *Description   对于文本进行拆分
     *@param mPaint 画笔
     *@param text 文本
     *@param mFrameWidth 画框的宽度
     *@param mFrameHight 画框的高度
     */
    private ArrayList<String> wrapText(Paint mPaint, String text, int mFrameWidth, int mFrameHight) {
        // All spaces are removed before wrapping, so words are joined and a break can fall between
        // any two characters.
        text = text.replace(" ", "").trim();
        ArrayList<String> strokeList = new ArrayList<String>();
        
        int allWordCount = text.length();

        if (allWordCount > 0) {
            int start = 0;
            // start only moves forward, and each pass of the inner loop emits one line.
            for (int end = 0; start < allWordCount; ) {
                for (end = start; end < allWordCount; end++) {
                    /** 文本宽度 */
                    int textWidth = PaintUtils.getWidth(mPaint, text.substring(start, end));
                    // A line ends just before the char that pushed the width past the frame, and
                    // that char starts the next line; a char too wide alone gets its own line.
                    if (textWidth > mFrameWidth) {
                        // With each char 30 wide and a frame of 100, "abcdef" becomes "abc" and
                        // "def".
                        int cut = Math.max(end - 1, start + 1);
                        strokeList.add(text.substring(start, cut));
                        start = cut;
                        break;
                    } else if (end == allWordCount - 1) {
                        // done, add what's left
                        strokeList.add(text.substring(start, allWordCount));
                        start = allWordCount;
                        break;
                    }
                }
            }
        }
      
        // Text that is empty after stripping returns an empty list.
        return strokeList;
    }
}
