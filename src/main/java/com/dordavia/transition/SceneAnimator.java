/*
 * Lays each media item of a scene end to end on a timeline and gives each one a list of keyframes
 * holding a position rect, clip rect, alpha, rotation and interpolation. applyAnimations first
 * stores the scene rect in the static sceneRect field. It then walks the media in order, picking a
 * slot length and a keyframe builder by index modulo 6, and hands the last item and some portrait
 * videos to SceneAnimationHelper instead. Each builder writes rects in unit coordinates, maps them
 * into the scene with toSceneRect, and fills a clip rect from that and the media size. Because
 * every builder reads sceneRect, it must be set before any of them runs.
 */
package com.dordavia.transition;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

class SceneAnimator {
 /**
  * Scene rect shared by every builder through toSceneRect; it is replaced on each applyAnimations
  * call, so it always reflects the latest ratio.
  */
 private static RectF sceneRect;

 /**
  * Maps a rect given in unit coordinates, where (0,0,1,1) is the full frame, into the current
  * sceneRect; it depends on applyAnimations having set sceneRect first.
  */
 private static RectF toSceneRect(RectF rectF) {
  return SceneAnimationHelper.mapToScene(sceneRect, rectF);
 }

 public static void applyAnimations(Scene scene, float ratio) {
  // This must come before the loop, since every builder below converts its rects through
  // toSceneRect.
  sceneRect = SceneAnimationHelper.getSceneRect(ratio);

  // Running start of the next slot; each item starts where the previous one ended, so slots never
  // overlap or leave gaps.
  float time = 0;
  List<MediaObject> sourceList = scene.getAllMedia();
  // Slot lengths in seconds, picked by index modulo 6. For three images the slots are [0,2.4],
  // [2.4,4.9] and [4.9,8.15].
  float[] times = new float[]{2.4f, 2.5f, 3.25f, 3.1f, 2.8f, 2.4f};
  int sourceSize = sourceList.size();
  MediaObject object;
  int type;
  for (int i = 0; i < sourceSize; i++) {
   object = sourceList.get(i);
   // Chooses both the slot length and the builder. An empty media list skips the loop, leaving
   // only sceneRect updated.
   type = i % 6;
   float duration = times[type];
   // A video slot is capped at the clip's own length, and the helper's return value then replaces
   // that duration. Other media instead take the slot length as their intrinsic duration.
   if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
    duration = Math.min(duration, object.getIntrinsicDuration());
    duration = SceneAnimationHelper.fixDuration(time, time + duration);
   } else {
    object.setIntrinsicDuration(duration);
   }

   float endTime = time + duration;
   object.setTimelineRange(time, endTime);
   // The last item always gets the ending animation, whatever its type or orientation, so it is
   // checked before the other cases.
   if (i == sourceSize - 1) {
    SceneAnimationHelper.applyEndingAnimation(object, sceneRect, duration);
   } else if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && object.getWidth() < object.getHeight() && ratio != 0.56666666f) {
    SceneAnimationHelper.applyPortraitVideo(object, ratio);
   } else {
    // Builders get 0 as the start instead of the running time, so their keyframe times run from 0
    // to duration. The first item always uses the slide-fade set, even though its type is 0.
    if (i == 0) {
     object.setAnimationList_2(buildSlideFadeAnimations(object, 0, duration));
    } else if (type == 1) {
     object.setAnimationList_2(buildSlideFromRightAnimations(object, 0, duration));
    } else if (type == 2) {
     object.setAnimationList_2(buildZoomFadeAnimations(object, 0, duration));
    } else if (type == 3) {
     object.setAnimationList_2(buildZoomInAnimations(object, 0, duration));
    } else if (type == 4) {
     object.setAnimationList_2(buildSpinZoomAnimations(object, 0, duration));
    } else if (type == 5) {
     object.setAnimationList_2(buildRotateAnimations(object, 0, duration));
    } else if (type == 0) {
     object.setAnimationList_2(buildSlideBounceAnimations(object, 0, duration));
    }
    // Set only for items that got builder keyframes; ending and portrait-video items are left to
    // the helper.
    object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
   }
   // Carries the end forward; for videos this is the adjusted duration, not the table value.
   time = endTime;
  }
 }

 /**
  * Keyframes for an entry from the right: the rect starts one frame width right of the view and
  * one frame up, lands at 0.15 s decelerating, and then drifts down. A keyframe half a second
  * before the end becomes the last one at full alpha, and a final keyframe fades it out.
  */
 private static List<AnimationObject> buildSlideFromRightAnimations(MediaObject mediaObject, float time, float duration) {
  List<AnimationObject> list = new ArrayList<>();
  Rect clip;
  AnimationObject animationObject;
  // 第1帧
  animationObject = new AnimationObject(time);
  animationObject.setRectPosition(new RectF(1, -1, 2, 1));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  // 第2帧
  animationObject = new AnimationObject(time + 0.15f);
  animationObject.setRectPosition(new RectF(-0.5f, -1, 1.5f, 1));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
  list.add(animationObject);

  // 第3帧
  animationObject = new AnimationObject(duration);
  animationObject.setRectPosition(new RectF(-0.5f, 0, 1.5f, 2));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  // Reads back frames 2 and 3 so frame 3 can be moved along the path between them.
  animationObject = list.get(1);
  AnimationObject animationObject_next = list.get(2);
  float t_2 = animationObject.getAtTime();
  float t_next = animationObject_next.getAtTime();
  float s_2 = t_next- t_2;
  // With duration 2.5, s_2 is 2.35 and t is 2.0, so the factor t / s_2 is about 0.851.
  float t = t_next - 0.5f;

  RectF r_1 = animationObject.getRectPosition();
  RectF r_next = animationObject_next.getRectPosition();
  // Moves frame 2's rect toward frame 3's by the factor t / s_2, so the vertical offset shrinks.
  // With the numbers above, top is -1 + 1 × 0.851 ≈ -0.149 and bottom ≈ 1.851.
  RectF nr_1 = new RectF(r_1.left + ((r_next.left - r_1.left) * t / s_2), r_1.top + ((r_next.top - r_1.top) * t / s_2),
      r_1.right + ((r_next.right - r_1.right) * t / s_2), r_1.bottom + ((r_next.bottom - r_1.bottom) * t / s_2));
  // Frame 3 now sits at t with the interpolated rect, and its clip is rebuilt from it because the
  // old clip matched the old rect.
  animationObject_next.setAtTime(t);
  animationObject_next.setRectPosition(nr_1);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject_next.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject_next.setClipRect(clip);

  //第4帧
  animationObject = new AnimationObject(t_next);
  animationObject.setAlpha(0);
  animationObject.setRectPosition(r_next);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  return list;
 }

 /**
  * Keyframes that fade in from transparent and then slowly grow to 110% about the centre for the
  * rest of the slot.
  */
 private static List<AnimationObject> buildZoomFadeAnimations(MediaObject mediaObject, float time, float duration) {
  List<AnimationObject> list = new ArrayList<>();

  Rect clip;
  AnimationObject animationObject;
  // 第1帧
  animationObject = new AnimationObject(time);
  animationObject.setRectPosition(new RectF(0, 0, 1, 1));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  animationObject.setAlpha(0);
  list.add(animationObject);

  // 第2帧
  animationObject = new AnimationObject(duration);
  Matrix matrix = new Matrix();
  // Scaling the unit rect by 1.1 about (0.5, 0.5) gives (-0.05, -0.05, 1.05, 1.05).
  matrix.postScale(1.1f, 1.1f, 0.5f, 0.5f);
  RectF r = new RectF();
  matrix.mapRect(r, new RectF(0, 0, 1, 1));
  animationObject.setRectPosition(r);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  AnimationObject animationObject_1 = list.get(0);
  AnimationObject animationObject_2 = list.get(1);
  float t_1 = animationObject_1.getAtTime();
  float t_2 = animationObject_2.getAtTime();
  float s_2 = t_2 - t_1;

  RectF r_1 = animationObject_1.getRectPosition();
  RectF r_2 = animationObject_2.getRectPosition();
  // Frame 2 is moved to 0.5 s; with start 0, s_2 equals the duration.
  float t = 0.5f;
  // With duration 3.25 the factor is 0.5 / 3.25 ≈ 0.154, so the left edge becomes about -0.0077
  // and the right edge about 1.0077.
  RectF nr_1 = new RectF(r_1.left + ((r_2.left - r_1.left) * t / s_2), r_1.top + ((r_2.top - r_1.top) * t / s_2),
      r_1.right + ((r_2.right - r_1.right) * t / s_2), r_1.bottom + ((r_2.bottom - r_1.bottom) * t / s_2));
  animationObject_2.setAtTime(t);
  animationObject_2.setRectPosition(nr_1);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject_2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject_2.setClipRect(clip);
  // Alpha reaches 1 at 0.5 s, so the fade-in covers the first half second.
  animationObject_2.setAlpha(1);

  // 第3帧
  animationObject = new AnimationObject(t_2);
  animationObject.setRectPosition(r_2);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(r_2), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  return list;
 }

 /**
  * Keyframes that shrink the frame from three times its size while fading in, hold it, and then
  * blow it back up and fade it out at the end.
  */
 private static List<AnimationObject> buildZoomInAnimations(MediaObject mediaObject, float time, float duration) {
  List<AnimationObject> list = new ArrayList<>();

  // 第1帧
  Rect clip;
  AnimationObject animationObject;
  animationObject = new AnimationObject(time);
  animationObject.setAlpha(0);
  Matrix matrix = new Matrix();
  // Scaling by 3 about the centre maps the unit rect to (-1, -1, 2, 2).
  matrix.postScale(3.0f, 3.0f, 0.5f, 0.5f);
  RectF r = new RectF();
  matrix.mapRect(r, new RectF(0, 0, 1, 1));
  animationObject.setRectPosition(r);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  // 第2帧
  animationObject = new AnimationObject(0.25f);
  animationObject.setRectPosition(new RectF(0, 0, 1, 1));
  animationObject.setAlpha(1);
  animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);

  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  // 第3帧
  animationObject = new AnimationObject(duration - 0.34f);
  // reset is needed because postScale adds to the existing transform; without it the scales would
  // multiply.
  matrix.reset();
  matrix.postScale(1.1f, 1.1f, 0.5f, 0.5f);
  r = new RectF();
  matrix.mapRect(r, new RectF(0, 0, 1, 1));
  animationObject.setRectPosition(r);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  // 第4帧
  animationObject = new AnimationObject(duration);
  matrix.reset();
  matrix.postScale(3.0f, 3.0f, 0.5f, 0.5f);
  r = new RectF();
  matrix.mapRect(r, new RectF(0, 0, 1, 1));
  animationObject.setRectPosition(r);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  animationObject.setAlpha(0);
  animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
  list.add(animationObject);

  return list;
 }

 /**
  * Keyframes that settle from 150% at partial alpha to 110% within 0.15 s, ease to the exact
  * frame, and then at the end grow to 300%, tilt 15 degrees and dim again.
  */
 private static List<AnimationObject> buildSpinZoomAnimations(MediaObject mediaObject, float time, float duration) {
  List<AnimationObject> list = new ArrayList<>();

  // 第1帧
  Rect clip;
  AnimationObject animationObject;
  animationObject = new AnimationObject(time);
  // Scaling by 1.5 here gives the start rect (-0.25, -0.25, 1.25, 1.25).
  animationObject.setAlpha(0.3f);
  Matrix matrix = new Matrix();
  matrix.postScale(1.5f, 1.5f, 0.5f, 0.5f);
  RectF r = new RectF();
  matrix.mapRect(r, new RectF(0, 0, 1, 1));
  animationObject.setRectPosition(r);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  //第2帧
  animationObject = new AnimationObject(time + 0.15f);
  animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
  animationObject.setAlpha(1.0f);

  matrix.reset();
  matrix.postScale(1.1f, 1.1f, 0.5f, 0.5f);
  r = new RectF();
  matrix.mapRect(r, new RectF(0, 0, 1, 1));
  animationObject.setRectPosition(r);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  // 第3帧
  animationObject = new AnimationObject(duration - 0.34f);
  animationObject.setRectPosition(new RectF(0, 0, 1, 1));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  // 第4帧
  animationObject = new AnimationObject(duration);
  matrix.reset();
  matrix.postScale(3.0f, 3.0f, 0.5f, 0.5f);
  r = new RectF();
  matrix.mapRect(r, new RectF(0, 0, 1, 1));
  animationObject.setRectPosition(r);
  // Rotation is set only on this last keyframe, so the tilt builds up only during the final 0.34
  // s.
  animationObject.setRotate(15);
  animationObject.setAlpha(0.3f);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
  list.add(animationObject);

  return list;
 }

 /**
  * Keyframes that turn the frame from 352 to 360 degrees in 0.15 s while brightening from 0.3
  * alpha, then hold the rotation while growing back to 110%.
  */
 private static List<AnimationObject> buildRotateAnimations(MediaObject mediaObject, float time, float duration) {
  List<AnimationObject> list = new ArrayList<>();

  // 第1帧
  Rect clip;
  AnimationObject animationObject;
  animationObject = new AnimationObject(time);
  Matrix matrix = new Matrix();
  matrix.postScale(1.1f, 1.1f, 0.5f, 0.5f);
  RectF r = new RectF();
  matrix.mapRect(r, new RectF(0, 0, 1, 1));
  animationObject.setRectPosition(r);
  animationObject.setAlpha(0.3f);
  // Starting at 352 rather than -8 makes the turn a short 8-degree move toward 360 if rotation is
  // interpolated linearly.
  animationObject.setRotate(352);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  //第2帧
  animationObject = new AnimationObject(time + 0.15f);
  animationObject.setAlpha(1.0f);
  animationObject.setRotate(360);
  animationObject.setRectPosition(new RectF(0, 0, 1, 1));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
  list.add(animationObject);

  // 第3帧
  animationObject = new AnimationObject(duration);
  matrix.reset();
  matrix.postScale(1.1f, 1.1f, 0.5f, 0.5f);
  animationObject.setRotate(360);
  r = new RectF();
  matrix.mapRect(r, new RectF(0, 0, 1, 1));
  animationObject.setRectPosition(r);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  return list;
 }

 /**
  * Keyframes that slide the frame down into place while fading in, hold it, and then push it out
  * to the left in two steps: to a half offset with acceleration, then fully off with deceleration.
  */
 private static List<AnimationObject> buildSlideBounceAnimations(MediaObject mediaObject, float time, float duration) {
  List<AnimationObject> list = new ArrayList<>();

  // 第1帧
  Rect clip;
  AnimationObject animationObject;
  animationObject = new AnimationObject(time);
  animationObject.setRectPosition(new RectF(-0.5f, -1, 1.5f, 1));
  animationObject.setAlpha(0);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  // 第2帧
  animationObject = new AnimationObject(duration);
  animationObject.setRectPosition(new RectF(-0.5f, 0, 1.5f, 2));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  AnimationObject animationObject_1 = list.get(0);
  AnimationObject animationObject_2 = list.get(1);
  float t_1 = animationObject_1.getAtTime();
  float t_2 = animationObject_2.getAtTime();
  float s_2 = t_2 - t_1;

  // Frame 2 is moved to 0.5 s; s_2 equals the duration because the start is 0.
  float t = 0.5f;

  RectF r_1 = animationObject_1.getRectPosition();
  RectF r_2 = animationObject_2.getRectPosition();
  // For a 2.4 s slot the factor is 0.5 / 2.4 ≈ 0.208, giving top ≈ -0.792 and bottom ≈ 1.208.
  RectF nr_1 = new RectF(r_1.left + ((r_2.left - r_1.left) * t / s_2), r_1.top + ((r_2.top - r_1.top) * t / s_2),
      r_1.right + ((r_2.right - r_1.right) * t / s_2), r_1.bottom + ((r_2.bottom - r_1.bottom) * t / s_2));
  animationObject_2.setAtTime(t);
  animationObject_2.setRectPosition(nr_1);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject_2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject_2.setClipRect(clip);
  animationObject_2.setAlpha(1);

  // 第3帧
  animationObject = new AnimationObject(t_2 - 0.3f);
  animationObject.setRectPosition(r_2);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  // 第4帧
  animationObject = new AnimationObject(t_2 - 0.15f);
  animationObject.setRectPosition(new RectF(-1, 0, 1, 2));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
  list.add(animationObject);

  // 第5帧
  animationObject = new AnimationObject(t_2);
  // Ends fully left of the view, with the right edge at 0, exactly at the slot end.
  animationObject.setRectPosition(new RectF(-2, 0, 0, 2));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
  list.add(animationObject);

  return list;
 }

 /**
  * Keyframes that slide the frame down into place and cut its alpha to 0 in the last half second;
  * only the first item of a scene uses them.
  */
 private static List<AnimationObject> buildSlideFadeAnimations(MediaObject mediaObject, float time, float duration) {
  List<AnimationObject> list = new ArrayList<>();

  // 第1帧
  Rect clip;
  AnimationObject animationObject;
  animationObject = new AnimationObject(time);
  animationObject.setRectPosition(new RectF(-0.5f, -1, 1.5f, 1));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  // 第2帧
  animationObject = new AnimationObject(duration);
  animationObject.setRectPosition(new RectF(-0.5f, 0, 1.5f, 2));
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  AnimationObject animationObject_1 = list.get(0);
  AnimationObject animationObject_2 = list.get(1);
  float t_1 = animationObject_1.getAtTime();
  float t_2 = animationObject_2.getAtTime();
  float s_2 = t_2 - t_1;
  // t is half a second before the end; with a 2.4 s slot it is 1.9 and the factor t / s_2 is about
  // 0.792.
  float t = t_2 - 0.5f;

  RectF r_1 = animationObject_1.getRectPosition();
  RectF r_2 = animationObject_2.getRectPosition();
  // Moves frame 2's rect that fraction of the way down; with the numbers above, top ≈ -0.208 and
  // bottom ≈ 1.792.
  RectF nr_1 = new RectF(r_1.left + ((r_2.left - r_1.left) * t / s_2), r_1.top + ((r_2.top - r_1.top) * t / s_2),
      r_1.right + ((r_2.right - r_1.right) * t / s_2), r_1.bottom + ((r_2.bottom - r_1.bottom) * t / s_2));
  animationObject_2.setAtTime(t);
  animationObject_2.setRectPosition(nr_1);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject_2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject_2.setClipRect(clip);

  // 第3帧
  animationObject = new AnimationObject(t_2);
  // The end keyframe reuses r_2, read before frame 2's rect was replaced, and sets alpha to 0 so
  // the item fades out over its final half second.
  animationObject.setAlpha(0);
  animationObject.setRectPosition(r_2);
  clip = new Rect();
  MiscUtils.fixClipRect(toSceneRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), clip);
  animationObject.setClipRect(clip);
  list.add(animationObject);

  return list;
 }
}
