package com.dordavia.ui;

/**
 * Drags of an item on the thumbnail strip (id; start and end in ms). The strip tells each step
 * under all its names; implement the ones needed.
 */
public interface SubtitleThumbNailListener {

    // pressed
    default void onTouchDown() {
    }

    default void onPress(int id, int start, int end) {
    }

    default void onDragStarted() {
    }

    default void onDragStarted(int id, int start, int end) {
    }

    default void onMoveStart() {
    }

    default void onThumbDown() {
    }

    default void onThumbTouch() {
    }

    // moved
    default void onSubTimeChanged(int id, int start, int end) {
    }

    default void onDragMoved(int id, int start, int end) {
    }

    default void onMoving(int id, int start, int end) {
    }

    default void onThumbMove(int id, int start, int end) {
    }

    default void onThumbDrag(int id, int start, int end) {
    }

    default void onDragging(int id, int start, int end) {
    }

    // released
    default void onDragFinished() {
    }

    default void onRelease() {
    }

    default void onCancel() {
    }

    default void onDragPaused() {
    }

    default void onDragFinish() {
    }

    default void onMoveEnd() {
    }

    default void onThumbRelease() {
    }

    default void onThumbPause() {
    }

    default void onDragEnd() {
    }

    default void onEditStop() {
    }

    default void onThumbUp() {
    }
}
