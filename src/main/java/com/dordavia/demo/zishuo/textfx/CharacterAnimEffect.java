/*
 * Draws the nodes as a scrolling stack of lines. The active node's text grows into the glyph box,
 * while up to nine earlier non-empty nodes are redrawn above it. Each earlier line is moved by the
 * full animations of the nodes that followed it. draw finds the node whose range from begin to end
 * holds timeStamp, computes progress and draws the current frame. It then calls drawCached, which
 * builds or reuses the frame map stored under the previous index and animates those lines by the
 * current node's move. Once progress reaches 1, cacheFrames stores this node's finished map in
 * frameCache, so the next node starts from it.
 */
package com.dordavia.demo.zishuo.textfx;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.graphics.Matrix;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.TextLayout;
import com.dordavia.demo.zishuo.TextNode;

public class CharacterAnimEffect extends BaseTextEffect {
    public CharacterAnimEffect(Context context) {
        super(context);
        // Matches the fourteen cases in applyAnimation; a node's index modulo 14 picks its move.
        cycleLength = 14;
    }

    private void applyAnimation(int animIndex, float progress, Matrix matrix) {
        // For example, node 17 gives 17 % 14 = 3, so it slides up one line while scaling from 1
        // toward 2.2. Remainders 6 and 13 rotate about a bottom corner instead of sliding.
        if (animIndex % cycleLength == 0) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 1.5F);
        } else if (animIndex % cycleLength == 1) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 0.8F);
        } else if (animIndex % cycleLength == 2) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 0.8f);
        } else if (animIndex % cycleLength == 3) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 2.2f);
        } else if (animIndex % cycleLength == 4) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 0.8f);
        } else if (animIndex % cycleLength == 5) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 1.8f);
        } else if (animIndex % cycleLength == 6) {
            applyRotateLeft(matrix, progress);
        } else if (animIndex % cycleLength == 7) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 1.3f);
        } else if (animIndex % cycleLength == 8) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 1.8f);
        } else if (animIndex % cycleLength == 9) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 0.8f);
        } else if (animIndex % cycleLength == 10) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 0.5f);
        } else if (animIndex % cycleLength == 11) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 1.3f);
        } else if (animIndex % cycleLength == 12) {
            applySlideUp(matrix, progress);
            applyScaleIn(matrix, progress, 2.0F);
        } else if (animIndex % cycleLength == 13) {
            applyRotateRight(matrix, progress);
        }
    }

    private void drawCached(CanvasObject view, float progress, int startIndex, boolean transformed) {
        // Node 0 has no earlier lines to draw.
        if (startIndex < 1) {
            return;
        }
        // 缓存为缓存前一个节点的字符帧信息
        if (frameCache.get(startIndex - 1) == null) {
            // On a cache miss the map for startIndex - 1 is rebuilt by walking backward from the
            // previous node.
            currentFrames = new SparseArray<>();
            int i = 1;
            int j = startIndex - 1;
            // i counts only the nodes that are kept, so the walk stops after nine non-empty lines
            // or when it reaches index 0.
            for (; j >= 0 && i < 10; j--, i++) {
                TextNode node = nodes.get(j);
                // Empty-text nodes add no line and do not count toward the nine.
                if (TextUtils.isEmpty(node.getText())) {
                    i--;
                    continue;
                }
                CharacterFrame frame = new CharacterFrame(charWidth, charHeight, new Rect(1, 1, 1, 1),
                        TextLayout.Alignment.left, node);
                Matrix matrix = new Matrix();
                // 对获取前一个帧数据图层应用动画
                for (int k = j; k < startIndex - 1; k++) {
                    // Empty-text nodes add no movement.
                    if (TextUtils.isEmpty(nodes.get(k + 1).getText())) {
                        continue;
                    }
                    applyAnimation(k + 1, 1, matrix);
                }
                // 设置矩阵列表
                frame.setMatrix(matrix);
                currentFrames.put(j, frame);
            }
            // Stored under startIndex - 1, which is exactly the entry that cacheFrames(startIndex)
            // reads later in the same draw.
            frameCache.put(startIndex - 1, currentFrames);
        }

        // 获取上一个节点的缓存帧数据
        previousFrames = frameCache.get(startIndex - 1);
        for (int i = 0; i < previousFrames.size(); i++) {
            CharacterFrame frame = previousFrames.valueAt(i);
            view.save();
            if (frame.getMatrix() != null) {
                Matrix matrix = new Matrix();
                matrix.set(frame.getMatrix());
                // Copying into a new matrix keeps the cached matrix unchanged. When transformed is
                // false, the current node's move is added at its current progress, so the old
                // lines slide while the new one enters.
                if (!transformed) {
                    // 当前帧进行动画过度
                    applyAnimation(startIndex, progress, matrix);
                }
                view.setMatrix(matrix);
            } else {
                // Frames that carry no matrix, such as the node frame cacheFrames stores, get only
                // the current node's move.
                if (!transformed) {
                    scratchMatrix.reset();
                    applyAnimation(startIndex, progress, scratchMatrix);
                    // 设置矩阵
                    view.setMatrix(scratchMatrix);
                }
            }
            // 进行字符绘制
            frame.draw(view, originX, originY);
            view.restore();
        }
    }


    @Override
    public void draw(CanvasObject view, float timeStamp) {
        // Runs on the first draw and after reset, scaling from the 480×640 reference size. For
        // example, a 720×1280 view gives ratios 1.5 and 2, so originX 75, originY 700, charWidth
        // 525 and charHeight 100.
        if (originX == 0 || originY == 0 || charWidth == 0 || charHeight == 0) {
            float widthRatio = view.getWidth() / REF_WIDTH;
            float heightRatio = view.getHeight() / REF_HEIGHT;
            originX = (int) (50.0F * widthRatio);
            originY = (int) (350.0F * heightRatio);
            charWidth = (int) (350.0F * widthRatio);
            charHeight = (int) (50.0F * heightRatio);
        }
        currentIndex = 0;
        // Linear search for the first node whose begin ≤ timeStamp < end. When no node matches,
        // nothing is drawn.
        while (currentIndex < nodes.size()) {
            if (timeStamp >= nodes.get(currentIndex).getBegin() && timeStamp < nodes.get(currentIndex).getEnd()) {
                break;
            }
            currentIndex++;
        }
        if (currentIndex >= nodes.size())
            return;
        float progress;
        float duration = 0;
        // 是否节点处理
        if (lastIndex != currentIndex) {
            lastIndex = currentIndex;
            cacheReady = false;
            needsNewFrame = true;
        }
        TextNode node = nodes.get(currentIndex);
        // An empty node draws only the earlier lines, at rest, and caches them once without adding
        // any frame of its own.
        if (TextUtils.isEmpty(node.getText())) {
            duration = 1;
            // 展示缓存下数据
            drawCached(view, duration, currentIndex, true);
            if (cacheReady) {
                return;
            }
            if (frameCache.get(currentIndex) == null) {
                // 缓存当前节点数据
                cacheFrames(true, currentIndex);
            }
            return;
        } else {
            // When animDuration is 0 or longer than the node, progress spans the whole node and
            // stays below 1, since timeStamp < end. Otherwise, with begin 2, end 6 and
            // animDuration 1, a timeStamp of 2.5 gives 0.5, and 3.5 is clamped to 1.
            if (node.getAnimDuration() <= 0 || node.getAnimDuration() > node.getEnd() - node.getBegin()) {
                progress = (timeStamp - node.getBegin()) / (node.getEnd() - node.getBegin());
            } else {
                progress = (timeStamp - node.getBegin()) / node.getAnimDuration();
                if (progress > 1) {
                    progress = 1;
                }
            }
            view.save();
            glyphMatrix.reset();
            // Nodes 6 and 13 modulo 14 swing in from ±90 degrees about a bottom corner while
            // scaling up from 0. All other nodes only scale up from 0 about the bottom-left
            // corner.
            if (currentIndex % cycleLength == 6) {
                glyphMatrix.postRotate((1 - progress) * 90, originX, originY + charHeight);
                glyphMatrix.postScale(progress, progress, originX, originY + charHeight);
            } else if (currentIndex % cycleLength == 13) {
                glyphMatrix.postRotate((1 - progress) * -90, originX + charWidth, originY + charHeight);
                glyphMatrix.postScale(progress, progress, originX + charWidth, originY + charHeight);
            } else {
                glyphMatrix.postScale(progress, progress, originX, originY + charHeight);
            }
            // The frame and the idle animType are chosen once per node. Texts under 3 characters
            // pick flip-X or drop at random, texts of 3 to 5 characters always pulse, and longer
            // texts pick rotate or flip-Y at random.
            if (needsNewFrame) {
                needsNewFrame = false;
                nodeFrame = new CharacterFrame(charWidth, charHeight, new Rect(1, 1, 1, 1),
                        TextLayout.Alignment.left, node);
                if (node.getText().length() < 3) {
                    if (Math.random() > 0.5) {
                        animType = 3;// 翻转
                    } else {
                        animType = 2;
                    }
                } else {
                    if (node.getText().length() < 6) {
                        animType = 0;
                    } else {
                        if (Math.random() > 0.5) {
                            animType = 1;// 旋转
                        } else {
                            animType = 4;// 翻转
                        }
                    }
                }
            }
            if (animate) {
                // The idle effect runs only after the entry has finished and when more than 0.5 of
                // the node's time remains after animDuration. Its offset counts from the end of
                // the entry, shifted back by 0.05.
                if (progress == 1 && node.getEnd() - node.getBegin() - node.getAnimDuration() > 0.5) {
                    duration = timeStamp - node.getBegin() - node.getAnimDuration();
                    applyEffect(animType, duration - 0.05F, glyphMatrix);
                }
            }
            view.setMatrix(glyphMatrix);
            nodeFrame.draw(view, originX, originY);
            view.restore();
        }
        // Earlier lines are drawn after the current line, using the same progress value.
        drawCached(view, progress, currentIndex, false);

        // Caching happens once per node, after the entry has completed.
        if (progress >= 1 && !cacheReady) {
            if (frameCache.get(currentIndex) == null) {
                cacheFrames(false, currentIndex);
            }
        }

    }

    private void cacheFrames(boolean transformed, int position) {
        // Builds the entry for position from the entry for position - 1, which drawCached has
        // already created earlier in this draw. When transformed is false, the current nodeFrame
        // is stored under its own index.
        currentFrames = new SparseArray<CharacterFrame>();
        if (!transformed) {
            currentFrames.put(position, nodeFrame);
        }
        if (position > 0) {
            previousFrames = frameCache.get(position - 1);
            int i = 1;
            int j = position - 1;
            for (; j >= 0 && i < 10; j--, i++) {
                // A missing index, such as an empty node skipped earlier, does not count toward
                // the nine lines.
                CharacterFrame frame = previousFrames.get(j);
                if (frame == null) {
                    i--;
                    continue;
                }
                CharacterFrame cnf = new CharacterFrame(
                        frame.getWidth(), frame.getHeight(), frame.getPadding(),
                        frame.getAlignment(), frame.getTextNode());
                Matrix matrix = new Matrix();
                matrix.set(frame.getMatrix());
                if (!transformed) {
                    // The current node's full move is applied, so that next time these lines begin
                    // already shifted.
                    applyAnimation(position, 1, matrix);
                }
                cnf.setMatrix(matrix);
                currentFrames.put(j, cnf);
            }
        }
        frameCache.put(position, currentFrames);
        // Set so that later frames of the same node do not rebuild the entry.
        cacheReady = true;
    }
}
