/*
 * Holds the shared state and transform helpers for effects that draw timed text nodes onto a
 * CanvasObject, with each subclass supplying draw. Nodes and the animate flag come from
 * ZishuoManager, read once at construction and again in reset. Each helper adds one transform to a
 * matrix the caller passes in. The pivots come from the glyph box given by originX, originY,
 * charWidth and charHeight, so a subclass must set those before the helpers give useful output.
 * applyEffect maps animType values 0 to 4 to a pulse, a wobble rotation, a vertical jitter or a
 * camera flip, and reset clears the frame maps and zeroes the layout.
 */
package com.dordavia.demo.zishuo.textfx;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import com.alvaza.models.CanvasObject;
import com.dordavia.demo.zishuo.TextNode;
import com.dordavia.demo.zishuo.ZishuoManager;

import java.util.ArrayList;

public abstract class BaseTextEffect
{
    public Context context;
    public Paint paint;
    public ArrayList<TextNode> nodes;
    public com.alvaza.graphics.Matrix scratchMatrix = null;
    public com.alvaza.graphics.Matrix glyphMatrix = null;
    public int currentIndex = 0;
    /**
     * Starts at -1, which no node index can equal, so the first draw always counts as a change of
     * node.
     */
    public int lastIndex = -1;
    public boolean cacheReady = false;
    public boolean needsNewFrame = true;
    public boolean animate = false;
    public int animType = 0;
    public int cycleLength;
    public int originX = 0;
    public int originY = 0;
    public int charWidth = 0;
    public int charHeight = 0;
    public Rect bounds = new Rect(0, 0, 0, 0);
    /**
     * Keyed by node index; each value maps the indices of earlier nodes to the frames drawn for
     * them once that node has finished entering.
     */
    public SparseArray<SparseArray<CharacterFrame>> frameCache = new SparseArray<SparseArray<CharacterFrame>>();
    public SparseArray<CharacterFrame> currentFrames;
    public SparseArray<CharacterFrame> previousFrames;
    public CharacterFrame nodeFrame;
    private Matrix tmpMatrix;
    private Camera camera;
    private float[] matrixValues;
    /**
     * Reference size that layout constants are scaled against, as view width divided by REF_WIDTH
     * and view height divided by REF_HEIGHT.
     */
    public static float REF_WIDTH = 480;
    public static float REF_HEIGHT = 640;

    public BaseTextEffect(Context context) {
        this.context = context;
        nodes = ZishuoManager.getInstance().getTextNodes();
        animate = ZishuoManager.getInstance().isAnimate();
        paint = new Paint();
        scratchMatrix = new com.alvaza.graphics.Matrix();
        glyphMatrix = new com.alvaza.graphics.Matrix();
    }

    public abstract void draw(CanvasObject object, float timeStamp);

    // 进入轻缩动画效果
    public void applyScaleIn(com.alvaza.graphics.Matrix matrix, float progress, float baseScale) {
        // The scale moves linearly from 1 at progress 0 to baseScale at progress 1, pivoting at
        // the box's top-left corner. For example, baseScale 1.5 at progress 0.5 gives 1 - (-0.5 ×
        // 0.5) = 1.25.
        float scale = 1.0f - (1.0f - baseScale) * progress;
        matrix.postScale(scale, scale, originX, originY);
    }

    // 向上移动动画
    public void applySlideUp(com.alvaza.graphics.Matrix matrix, float r) {
        // At r = 1 this lifts by one full charHeight, so stacking one call per later node moves an
        // older line up by one line each time.
        matrix.postTranslate(0, -charHeight * r);
    }

    private void applyDropIn(float progress, com.alvaza.graphics.Matrix matrix) {
        // The offset, in pixels, follows a short jitter over progress 0 to 0.3: it reaches 2 at
        // 0.15, -2 at 0.25 and 0 at 0.3. For example, progress 0.1 gives (0.05 / 0.1) × 4 - 2 = 0.
        // Progress below 0 or at 0.3 and above leaves the offset at 0.
        float t = 0;
        if (progress < 0) {
            t = 0;
        } else if (progress < 0.05) {
            t = -progress * 10 * 2;
        } else if (progress < 0.15) {
            t = (float) (((progress - 0.05) / 0.1) * 2 * 2 - 2);
        } else if (progress < 0.25) {
            t = (float) (2 - ((progress - 0.15) / 0.1) * 2 * 2);
        } else if (progress < 0.3) {
            t = (float) (((progress - 0.25) / 0.05) * 2 - 2);
        }
        matrix.postTranslate(0, t);
    }

    private void applyPulse(float progress, com.alvaza.graphics.Matrix matrix) {
        // The scale goes up to 1.05 at progress 0.05, down to 0.95 at 0.15, back to 1.05 at 0.25
        // and returns to 1.0 at 0.3, pivoting at the box centre. Integer division halves charWidth
        // and charHeight.
        float scale = 1;
        if (progress < 0) {
            scale = 1;
        } else if (progress < 0.05) {
            scale = (float) (1 + (progress / 0.05) * 0.05F);
        } else if (progress < 0.15) {
            scale = (float) (1.05F - ((progress - 0.05) / 0.1) * 0.05F * 2);
        } else if (progress < 0.25) {
            scale = (float) (0.95F + ((progress - 0.15) / 0.1) * 0.05F * 2);
        } else if (progress < 0.3) {
            scale = (float) (1.05F - ((progress - 0.25) / 0.05) * 0.05F);
        }
        matrix.postScale(scale, scale, originX + charWidth / 2, originY + charHeight / 2);
    }

    private void applyRotate(float progress, com.alvaza.graphics.Matrix matrix) {
        // Uses the same piecewise curve as applyDropIn, read here as degrees of rotation about the
        // box centre.
        float angle = 0;
        if (progress < 0) {
            angle = 0;
        } else if (progress < 0.05) {
            angle = -progress * 10 * 2;
        } else if (progress < 0.15) {
            angle = (float) (((progress - 0.05) / 0.1) * 2 * 2 - 2);
        } else if (progress < 0.25) {
            angle = (float) (2 - ((progress - 0.15) / 0.1) * 2 * 2);
        } else if (progress < 0.3) {
            angle = (float) (((progress - 0.25) / 0.05) * 2 - 2);
        }
        matrix.postRotate(angle, originX + charWidth / 2, originY + charHeight / 2);
    }

    private void applyFlipX(float progress, com.alvaza.graphics.Matrix matrix) {
        // Created lazily and shared with applyFlipY. Camera.getMatrix fills an
        // android.graphics.Matrix, so the values are copied into the alvaza matrix through
        // matrixValues.
        if (tmpMatrix == null) {
            tmpMatrix = new Matrix();
            camera = new Camera();
            matrixValues = new float[9];
        }
        // save and restore bracket the rotation, so the camera starts each call unrotated and
        // angles do not build up across frames.
        camera.save();
        tmpMatrix.reset();
        float degree = 0;
        if (progress < 0) {
            degree = 0;
        } else if (progress < 0.1) {
            // The angle reaches -30 degrees at progress 0.1, returns to 0 at 0.2 and heads back
            // toward -30 by 0.3. Outside the range 0 to 0.3 it is 0.
            degree = (float) (-progress / 0.1 * 30);
        } else if (progress < 0.2) {
            degree = (float) (((progress - 0.1) / 0.1) * 30 - 30);
        } else if (progress < 0.3) {
            degree = (float) (-(progress - 0.2) / 0.1 * 30);
        }
        camera.rotateX(degree);
        camera.getMatrix(tmpMatrix);
        tmpMatrix.getValues(matrixValues);
        // setValues overwrites the whole matrix, so any transform the caller added to it before
        // this call is replaced. The translates below then move the pivot to the box's bottom
        // centre.
        matrix.setValues(matrixValues);
        camera.restore();
        matrix.preTranslate(-(originX + charWidth / 2), -(originY + charHeight));
        matrix.postTranslate(originX + charWidth / 2, originY + charHeight);
    }

    private void applyFlipY(float progress, com.alvaza.graphics.Matrix matrix) {
        if (tmpMatrix == null) {
            tmpMatrix = new Matrix();
            camera = new Camera();
            matrixValues = new float[9];
        }
        camera.save();
        tmpMatrix.reset();
        float degree = 0;
        if (progress < 0) {
            degree = 0;
        } else if (progress < 0.05) {
            // The angle swings between -10 and 10 degrees over progress 0 to 0.3, using the same
            // shape as applyDropIn scaled by 5. Like applyFlipX, it overwrites the matrix, but it
            // pivots at the box centre.
            degree = -progress * 10 * 10;
        } else if (progress < 0.15) {
            degree = (float) (((progress - 0.05) / 0.1) * 2 * 10 - 10);
        } else if (progress < 0.25) {
            degree = (float) (10 - ((progress - 0.15) / 0.1) * 2 * 10);
        } else if (progress < 0.3) {
            degree = (float) (((progress - 0.25) / 0.05) * 10 - 10);
        }
        camera.rotateY(degree);
        camera.getMatrix(tmpMatrix);
        tmpMatrix.getValues(matrixValues);
        matrix.setValues(matrixValues);
        camera.restore();
        matrix.preTranslate(-(originX + charWidth / 2), -(originY + charHeight / 2));
        matrix.postTranslate(originX + charWidth / 2, originY + charHeight / 2);
    }

    public void applyRotateRight(com.alvaza.graphics.Matrix matrix, float progress) {
        // Progress 1 turns the matrix 90 degrees about the box's bottom-right corner; the % 360
        // keeps larger progress values within one turn.
        matrix.postRotate((progress * 90) % 360, originX + charWidth,
                originY + charHeight);
    }

    public void applyRotateLeft(com.alvaza.graphics.Matrix matrix, float progress) {
        // This mirrors applyRotateRight: progress 1 gives -90 degrees about the bottom-left
        // corner.
        matrix.postRotate((progress * -90) % 360, originX,
                originY + charHeight);
    }

    /**
     * Any animType outside 0 to 4 leaves the matrix unchanged.
     */
    public void applyEffect(int animType, float timeOffset, com.alvaza.graphics.Matrix matrix) {
        if (animType == 0) {
            applyPulse(timeOffset, matrix);
        } else if (animType == 1) {
            applyRotate(timeOffset, matrix);
        } else if (animType == 2) {
            applyDropIn(timeOffset, matrix);
        } else if (animType == 3) {
            applyFlipX(timeOffset, matrix);
        } else if (animType == 4) {
            applyFlipY(timeOffset, matrix);
        }
    }

    public void reset() {
        frameCache.clear();
        if (currentFrames != null) {
            currentFrames.clear();
            currentFrames = null;
        }
        if (previousFrames != null) {
            previousFrames.clear();
            previousFrames = null;
        }
        // Zeroing the box makes a subclass that checks for zero layout recompute it on its next
        // draw, and setting lastIndex back to -1 forces that draw to treat its node as new.
        charWidth = 0;
        charHeight = 0;
        originX = 0;
        originY = 0;
        nodes = ZishuoManager.getInstance().getTextNodes();
        animate = ZishuoManager.getInstance().isAnimate();
        lastIndex = -1;
        needsNewFrame = true;
        cacheReady = false;
    }
}
