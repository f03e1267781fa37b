/*
 * Manages picture-in-picture overlay clips on a main video: it loads a picked image or video,
 * places and times it in the preview, adds it to the collage list and the thumbnail timeline, and
 * supports editing, trimming, deleting, confirming or cancelling these clips. A pick comes in
 * through the two gallery listeners or onActivityResult and goes to loadMediaFromPath and
 * applyNewMedia. That posts MSG_SHOW_PREVIEW to the handler, and showPreview sets adjusting. The
 * next confirm in onRightClick then goes to addNewCollageClip and restartEditAt. Selecting an
 * existing clip goes through onCollageSelected, and startPlayback later commits it. All steps
 * share currentInfo, mediaObject and the inherited flags adjusting, playing, subtitleEditing and
 * busy, so the order in which these are set and cleared decides what the left and right buttons
 * do.
 */
package com.dordavia.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VisualFilterConfig;
import com.dordavia.EditDataManager;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.demo.VideoEditAloneActivity;
import com.dordavia.model.CollageInfo;
import com.dordavia.model.MediaItem;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.MediaTransformView;
import com.dordavia.utils.CollageInfoUtils;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CollageFragment extends CollageBaseFragment {

    /**
     * Receives preview-toolbar actions from onClick; while it is null, onClick returns before
     * recording any click.
     */
    private CollageActionListener actionListener;
    /**
     * Id of the last toolbar view clicked, or -1 when no action is pending; handleBack returns 1
     * while it differs from -1, and clearClickedId puts it back to -1.
     */
    private int                   clickedViewId        = -1;
    private VideoEditAloneActivity.EditCallback actionCallback;

    private final int MSG_SHOW_PREVIEW = 120;
    private final int MSG_REFRESH_MEDIA = 121;
    /**
     * The Handler is built without an explicit Looper, so it posts to the looper of the thread
     * that creates the fragment; preview work queued by applyNewMedia and applyPreviewSettings
     * runs later through this callback.
     */
    private Handler   handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PREVIEW:
                    showPreview();
                    // Clearing the flag only after showPreview ends the guard set in
                    // loadMediaFromPath, so a second pick is ignored until the first one is on
                    // screen.
                    isLoadingMedia = false;
                    break;
                case MSG_REFRESH_MEDIA:
                    // The listener is told first, then refreshPreview reapplies the clip and
                    // seeks, then the adapter redraws its rows.
                    if (collageListener != null) {
                        collageListener.onMediaRefreshed(mediaObject);
                    }
                    refreshPreview();
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    /**
     * When mediaItem is null, it opens the full picker with request code 300, whose result comes
     * back through onActivityResult; otherwise it collapses the panel and loads the image unless
     * it is the clip already being shown.
     */
    private GalleryFragment.MediaListener imagePickListener =
            new GalleryFragment.MediaListener() {

                @Override
                public void onMediaSelected(MediaItem mediaItem) {
                    if (mediaItem == null) {
                        SelectMediaActivity.startForResult(getContext(), 1, true, 300);
                        return;
                    }
                    scrollLayout.setExpanded(false, getContext(), false);

                    // Reloading happens only when there is no current clip or the path differs, so
                    // picking the same item twice does not rebuild the overlay.
                    if (currentInfo == null
                        || !mediaItem.media.getDataPath()
                                      .equals(
                                              currentInfo.getMediaObject()
                                                         .getMediaPath())) {
                        loadMediaFromPath(mediaItem.media.getDataPath());
                    }
                }
            };
    /**
     * Works like imagePickListener but passes 2 instead of 1 to the picker and runs the path
     * through TimeUtils.prepareMedia first; an InvalidArgumentException there is only printed and
     * nothing is loaded.
     */
    private GalleryFragment.MediaListener videoPickListener =
            new GalleryFragment.MediaListener() {

                @Override
                public void onMediaSelected(MediaItem mediaItem) {
                    if (mediaItem == null) {
                        SelectMediaActivity.startForResult(
                                getContext(), 2, true, 300);
                        return;
                    }
                    try {
                        MediaObject v =
                                TimeUtils.prepareMedia(
                                        new MediaObject(
                                                mediaItem.media.getDataPath()));
                        scrollLayout.setExpanded(false, getContext(), false);
                        if (currentInfo == null
                            || !v.getMediaPath()
                                    .equals(
                                            currentInfo.getMediaObject()
                                                       .getMediaPath())) {
                            loadMediaFromPath(v.getMediaPath());
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            };

    public CollageFragment() {}

    /**
     * Called after toolbar actions that finish at once, so handleBack stops reporting a pending
     * action.
     */
    private void onPreviewActionDone() {
        clearClickedId();
    }

    /**
     * Puts the editor back into selection mode on currentInfo after a clip was added: it clears
     * the editing flags, reselects the clip in the adapter, thumbnail line and preview, and seeks
     * the player to resumePosition. currentInfo must be non-null because it is dereferenced
     * throughout.
     */
    private void restartEditAt(int resumePosition) {
        exitToMain();
        adapter.setData(
                collageList.getList(), -1);
        subtitleEditing = false;
        adjusting = false;
        playing = false;

        selectedInfo = currentInfo;
        selectedIndex = currentInfo.getId();

        player.seekTo(resumePosition);
        seekToPosition(resumePosition);
        updateEmptyState();
        enterSelectionMode(currentInfo.getSubInfo().getId());
        refreshControls();
        adapter.setSelected(currentInfo);
        thumbNailLines.selectSubSilently(currentInfo.getId());
        mediaObject = currentInfo.getMediaObject();
        attachCollageView(currentInfo);
    }

    /**
     * Does nothing until a mediaObject exists; it attaches the overlay view for the given info and
     * then applies currentInfo to the editor through CollageInfoUtils.
     */
    private void applyCollageInfo(CollageInfo collageInfo) {
        if (mediaObject == null) {
            return;
        }
        attachCollageView(collageInfo);
        CollageInfoUtils.apply(currentInfo);
    }

    /**
     * The two flags are stored under the argument keys "param_gone_bottom_menu" and
     * "Small_function" for the base fragment to read.
     */
    public static CollageFragment newInstance(boolean isShowPlayPause, boolean isShowSmallView) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("param_gone_bottom_menu", isShowPlayPause);
        bundle.putBoolean("Small_function", isShowSmallView);
        CollageFragment fragment = new CollageFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Setting adjusting makes the next onRightClick call addNewCollageClip, and enabling the
     * confirm button allows that call.
     */
    private void showPreview() {
        adjusting = true;
        setSureEnabled(true);
        subtitleEditing = false;
        if (currentInfo != null) {
            setBusy(true);
            applyCollageInfo(currentInfo);
            // Timeline values here are in seconds, so adding 0.01 seeks 10 ms past the clip start,
            // where the overlay is already visible.
            player.getEditor().seekTo(mediaObject.getTimelineFrom() + 0.01f);
        }
    }

    /**
     * Selects the clip's media, shows it and clamps the playhead into the clip with a 50 ms
     * margin. For a clip from 2.0 to 5.0 s, a playhead at 1000 ms moves to 2050, one at 6000 ms
     * moves to 4950, and one at 3000 ms stays where it is.
     */
    private void seekToCollageInfo(CollageInfo collageInfo) {
        if (collageInfo != null) {
            pausePlayer();
            adjusting = false;
            busy = true;
            mediaObject = collageInfo.getMediaObject();
            applyCollageInfo(collageInfo);
            int cp = player.getCurrentPosition();

            if (TimeUtils.s2ms(mediaObject.getTimelineFrom()) > cp) {

                player.seekTo(
                        TimeUtils.s2ms(mediaObject.getTimelineFrom()) + 50);
            } else if (cp > TimeUtils.s2ms(mediaObject.getTimelineTo())) {
                player.seekTo(
                        TimeUtils.s2ms(mediaObject.getTimelineTo()) - 50);
            }
        }
    }

    /**
     * Guards loadMediaFromPath against a second load; it is cleared by MSG_SHOW_PREVIEW, by a
     * failed MediaObject construction, or when applyNewMedia finds the fragment inactive.
     */
    private boolean isLoadingMedia = false;

    /**
     * Before the new media replaces the old, the old overlay is taken out of the editor. If the
     * MediaObject constructor throws, the flag is reset so a later pick can load.
     */
    private void loadMediaFromPath(@NonNull String mediaPath) {
        try {
            if (!isLoadingMedia) {
                isLoadingMedia = true;
                if (currentInfo != null) {
                    CollageInfoUtils.remove(currentInfo);
                }
                applyNewMedia(new MediaObject(mediaPath));
            }
        } catch (InvalidArgumentException e) {
            isLoadingMedia = false;
            e.printStackTrace();
        }
    }

    /**
     * Builds a new overlay in normalised preview coordinates (0..1), 30% of the preview wide, then
     * times it from the current playhead to the end of the main video. When the fragment is not
     * active, it drops currentInfo and ends the load instead.
     */
    private void applyNewMedia(MediaObject mediaObject) {
        pipAdding = false;
        if (active) {
            RectF showRectF = new RectF(0.0F, 0.0F, 0.3F, 0.3F);
            float dispWidth = previewContainer.getWidth();
            float dispHeight = previewContainer.getHeight();
            // height that keeps the media's aspect ratio inside the preview
            float scale = ((0.3F * dispWidth) / ((float) mediaObject.getWidth()
                                                 / (float) mediaObject.getHeight()))
                          / dispHeight;
            showRectF.bottom = scale;
            RectF lastRectF = null;
            if (currentInfo != null && currentInfo.getMediaObject() != null) {
                lastRectF = currentInfo.getMediaObject().getShowRectF();
            }

            // A replacement keeps the centre of the clip it replaces. A first clip gets a random
            // offset no larger than 1 minus its size, so it stays within the preview.
            if (lastRectF != null && !lastRectF.isEmpty()) {
                showRectF.offset(
                        lastRectF.centerX() - showRectF.centerX(),
                        lastRectF.centerY() - showRectF.centerY());
            } else {
                float dx = (float) (Math.random() * (1 - showRectF.right));
                float dy = (float) (Math.random() * (1 - showRectF.bottom));
                showRectF.offset(dx, dy);
            }
            mediaObject.setShowRectF(showRectF);
            mediaObject.setBlendEnabled(true);

            float duration = TimeUtils.ms2s(player.getDuration());
            float intrinsicDuration = mediaObject.getIntrinsicDuration();
            // The source range is capped at the main video's length, so a 60 s video over a 20 s
            // main video uses only its first 20 s.
            mediaObject.setTimeRange(0.0f, Math.min(intrinsicDuration, duration));

            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mediaObject.setClearImageDefaultAnimation(true);
            }
            float startTime = TimeUtils.ms2s(player.getCurrentPosition());
            // The clip starts at the playhead and nominally runs to the end of the main video;
            // addNewCollageClip later narrows this.
            mediaObject.setTimelineRange(startTime, duration);
            if (currentInfo == null) {
                // The SubInfo stores the same range in milliseconds and uses the media object's
                // hashCode as its id.
                currentInfo = new CollageInfo(mediaObject, null,
                        new SubInfo(TimeUtils.s2ms(mediaObject.getTimelineFrom()), TimeUtils.s2ms(mediaObject.getTimelineTo()), mediaObject.hashCode()));
            } else {
                currentInfo.setMedia(mediaObject, null);
            }
            if (active) {
                this.mediaObject = mediaObject;
                // Deferred through the handler, so showPreview runs after the current call returns
                // and the flag is cleared there.
                handler.sendEmptyMessage(MSG_SHOW_PREVIEW);
            } else {
                isLoadingMedia = false;
                currentInfo = null;
            }
        } else {
            currentInfo = null;
            isLoadingMedia = false;
        }
    }

    /**
     * Asks before throwing away every change. On confirm, it removes each overlay from the editor,
     * puts originalList back in EditDataManager, reports result 1 to actionCallback, and tells the
     * listener the edit was cleared.
     */
    private void confirmCancelAll() {
        DialogHelper.createDialog(
                getSafeContext(),
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 啥事不干
                    }
                },
                context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportEvent("cancel", "", "", "", "", "", "");
                        dialog.dismiss();
                        resetSelection();
                        for (CollageInfo collageInfo : collageList.getList()) {
                            CollageInfoUtils.remove(collageInfo);
                        }
                        EditDataManager.getInstance().setCollageList(originalList);
                        currentInfo = null;
                        if (actionCallback != null) {
                            actionCallback.onResult(1);
                        }
                        collageListener.onCleared();
                    }
                },
                false,
                null)
                .show();
    }

    /**
     * Copies the transform view's rect, angle, flip and disf into the clip, then detaches and
     * recycles the view and clears busy. It returns whether a view existed. The angle is truncated
     * to an int and negated, so 30.7 degrees is stored as -30.
     */
    private boolean saveOverlayToInfo(CollageInfo currentInfo) {
        if (transformView != null) {
            int transformAngle = (int) transformView.getRotateAngle();
            if (currentInfo != null) {
                MediaObject clip = currentInfo.getMediaObject();
                clip.setShowRectF(transformView.getSrcRectF());
                clip.setShowAngle(-transformAngle);
                clip.setFlipType(transformView.getFlipType());
                currentInfo.setDisf(transformView.getDisf());
            }

            previewContainer.removeView(transformView);
            transformView.recycle();
            transformView = null;
            busy = false;
            return true;
        } else {
            busy = false;
            return false;
        }
    }

    /**
     * Moves the clip's timeline end to position, but keeps it at least 5 ms after the start. With
     * a start of 2.0 s (2000 ms), position 1500 gives 2005 and position 4000 gives 4000.
     */
    private void trimMediaToTime(CollageInfo target, int position) {
        if (target != null) {
            float timelinefrom = target.getMediaObject().getTimelineFrom();
            int tlf = TimeUtils.s2ms(timelinefrom);
            int timeTo = position <= tlf ? (tlf + 5) : position;
            target.fixMediaLine(
                    timelinefrom, TimeUtils.ms2s(timeTo));
            // The thumbnail line may return null, for example for an unknown id; otherwise a clone
            // is stored, so the info does not share the instance held by the line.
            SubInfo mediaInfo = thumbNailLines.updateSubTime(target.getSubInfo().getId(), tlf, timeTo);
            if (mediaInfo != null) {
                target.setSubInfo(mediaInfo.clone());
            }
            target.fixMediaLine(
                    timelinefrom, TimeUtils.ms2s(timeTo));
        }
    }

    @Override
    GalleryFragment.MediaListener getPhotoCallback() {
        return imagePickListener;
    }

    /**
     * Cancel button. After leaving editing and removing the current overlay, it either discards a
     * clip shown in the media panel, or commits a selected clip through startPlayback when playing
     * is set, or leaves the screen, asking first only if the list differs from originalList.
     */
    @Override
    public void onLeftClick() {
        if (editing) {
            if (collageListener != null) {
                collageListener.onSelectionChanged(null, false);
            }
            editing = false;
        }
        CollageInfoUtils.remove(currentInfo);
        if (isMediaPanelVisible()) {
            finishEdit(true);
            removeCollage(transformView);
            pipAdding = false;
            adjusting = false;
            playing = false;
            seekToPosition(player.getCurrentPosition());
        } else if (playing) {
            startPlayback(true, 0);
        } else {
            if (!collageList.isSame(
                    originalList)) {
                confirmCancelAll();
            } else {
                reportEvent("cancel", "", "", "", "", "", "");
                collageListener.onCleared();
            }
        }
    }

    /**
     * Confirm button. While adjusting, it adds the previewed clip. Otherwise a subtitle-style edit
     * captures the playhead and sets playing, so startPlayback trims the clip to that position. An
     * open media panel is finished, and with nothing selected the whole list is handed to the
     * listener.
     */
    @Override
    public void onRightClick() {
        if (editing) {
            if (collageListener != null) {
                collageListener.onSelectionChanged(null, false);
            }
            editing = false;
        }
        if (adjusting) {
            addNewCollageClip();
        } else {
            pipAdding = false;
            int resumePosition = 0;
            if (subtitleEditing) {
                pausePlayer();
                playing = true;
                resumePosition = player.getCurrentPosition();
            }
            if (playing) {
                updateEmptyState();
                startPlayback(true, resumePosition);
            } else if (isMediaPanelVisible()) {
                finishEdit(false);
            } else {

                collageListener.onListChanged(collageList.getList());
            }
        }
    }

    /**
     * Deletes currentInfo from the list, the thumbnail line and the editor, then resets the
     * selection. The given view is detached and recycled even when nothing is deleted. It returns
     * true only when the clip was removed; any exception is printed and false is returned.
     */
    @Override
    boolean removeCollage(MediaTransformView transformView) {
        pausePlayer();
        if (transformView != null) {
            previewContainer.removeView(transformView);
            transformView.recycle();
        }
        boolean removed = false;
        try {
            if (currentInfo != null) {
                if (null != collageList) {
                    reportEvent(
                            "delete",
                            "",
                            currentInfo.getMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE
                                    ? "image"
                                    : "video",
                            "",
                            "",
                            "",
                            "");

                    collageList.remove(currentInfo);
                    int id = currentInfo.getSubInfo().getId();
                    thumbNailLines.removeSub(id);
                    CollageInfoUtils.remove(currentInfo);
                    player.getEditor().refresh();
                    currentInfo = null;
                    // Records the playhead before the selection reset, so later seeks can come
                    // back to where the delete happened.
                    originalPosition = player.getCurrentPosition();
                    adapter.setData(
                            collageList.getList(),
                            -1);
                    thumbNailLines.cancelEdit();
                    setBusy(false);
                    this.transformView = null;

                    playing = adjusting = false;
                    setSureEnabled(false);
                    resetAfterDelete();
                    selectedIndex = -1;
                    updateCollageSelection(player.getCurrentPosition());
                    removed = true;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return removed;
    }

    /**
     * startPlayback(false, 0) first commits any clip that was already selected, without seeking.
     * The clip at position then becomes currentInfo, and playing marks it as selected so a later
     * startPlayback commits it.
     */
    @Override
    void onCollageSelected(int position) {
        dragging = true;
        pausePlayer();
        startPlayback(false, 0);
        CollageInfo info = collageList.get(position);
        Log.e(fragmentName, "onEditMixClicked: " + info);
        if (info != null) {
            currentInfo = info;
            playing = true;

            enterSelectionMode(info.getSubInfo().getId());
            // Timeline positions in SubInfo are milliseconds, so originalPosition is in
            // milliseconds too.
            originalPosition = info.getSubInfo().getTimelinefrom();

            seekToCollageInfo(info);
            seekAndUpdate(player.getCurrentPosition(),false);
            selectedIndex = info.getId();
            thumbNailLines.selectSubSilently(info.getId());
            if (collageListener != null) {
                collageListener.onMediaRefreshed(mediaObject);
            }
        }
    }

    /**
     * Requires an attached transformView; with none, this dereferences null.
     */
    public void hideOverlay() {
        transformView.setVisibility(View.GONE);
    }

    public void showOverlay() {
        transformView.setVisibility(View.VISIBLE);
    }

    /**
     * Ends overlay editing by deleting the current clip, clearing the selection and redrawing at
     * the playhead.
     */
    public void finishOverlayEdit() {
        editing = false;
        removeCollage(transformView);
        resetSelection();
        seekToPosition(player.getCurrentPosition());
    }

    public void reapplyCurrentInfo() {
        applyCollageInfo(currentInfo);
    }

    public int getClickedViewId() {
        return clickedViewId;
    }

    /**
     * Returns the collage list's own list, not a copy made here.
     */
    public List<CollageInfo> getCollageInfos() {
        return collageList.getList();
    }

    @Override
    void onPreviewClicked() {
        if (player.isPlaying()) {
            pausePlayer();
        } else {
            startPlayer();
        }
    }

    /**
     * Commits the previewed clip at the playhead. An image lasts 3000 ms and a video lasts its
     * source duration, both capped at mediaDuration. With the playhead at 2000 ms an image gets
     * 2000–5000; at 10000 ms with mediaDuration 12000, a 5 s video gets 10000–12000.
     */
    void addNewCollageClip() {
        pausePlayer();
        int evenPosition = player.getCurrentPosition();
        // The overlay's geometry is saved, and its view released, before the timing is fixed, so
        // the clip keeps the placement the user dragged to.
        saveOverlayToInfo(currentInfo);
        if (currentInfo != null) {
            evenPosition = player.getCurrentPosition();

            int timeTo = Math.min(evenPosition + 3000, mediaDuration);
            if (currentInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                timeTo =
                        Math.min(
                                evenPosition
                                + TimeUtils.s2ms(
                                        currentInfo.getMediaObject().getDuration()),
                                mediaDuration);
            }
            currentInfo.fixMediaLine(TimeUtils.ms2s(evenPosition),
                    TimeUtils.ms2s(timeTo));
            SubInfo mediaInfo = new SubInfo(evenPosition, timeTo, currentInfo.getId());
            currentInfo.setSubInfo(mediaInfo);
            collageList.add(currentInfo);
            int id = currentInfo.getSubInfo().getId();
            originalPosition = currentInfo.getSubInfo().getTimelinefrom();
            CollageInfoUtils.apply(currentInfo);
            thumbNailLines.addSub(evenPosition, timeTo, "", id);
            enterEditMode(id);
            // The extra 10 ms makes restartEditAt land inside the new clip instead of on its first
            // frame.
            evenPosition += 10;
            reportEvent(
                    "add_button_clicked",
                    "select",
                    super.getGalleryTab() == 0 ? "video" : "photo",
                    "",
                    "",
                    "",
                    "");
        }
        restartEditAt(evenPosition);
    }

    /**
     * Ends an add by setting the clip's end to the playhead, capped at mediaDuration. The list,
     * editor and thumbnail line are updated, then the selection is cleared and the host's confirm
     * button is enabled again.
     */
    @Override
    void completeAdd() {
        int cp = player.getCurrentPosition();
        if (currentInfo != null) {
            MediaObject mediaObject = currentInfo.getMediaObject();
            currentInfo.fixMediaLine(mediaObject.getTimelineFrom(),
                    TimeUtils.ms2s(Math.min(cp, mediaDuration)));
            SubInfo collageTime =
                    new SubInfo(
                            TimeUtils.s2ms(mediaObject.getTimelineFrom()),
                            TimeUtils.s2ms(mediaObject.getTimelineTo()),
                            currentInfo.getId());
            currentInfo.setSubInfo(collageTime);
            collageList.update(currentInfo);
            originalPosition = collageTime.getTimelineTo();
            CollageInfoUtils.apply(currentInfo);
            adapter.setData(
                    collageList.getList(), -1);
            thumbNailLines.updateSubTime(
                    collageTime.getId(),
                    collageTime.getTimelinefrom(),
                    collageTime.getTimelineTo());
        }
        thumbNailLines.cancelEdit();
        subtitleEditing = false;
        player.seekTo(cp);
        updateCollageSelection(cp);
        cancelEdit();
        currentInfo = null;
        updateEmptyState();
        if (hostListener != null) {
            hostListener.enableSure(true);
        }
        refreshControls();
    }

    public void removeCutout() {
        if (currentInfo != null) {
            currentInfo.removeCutout();
        }
    }

    /**
     * Swaps in replacement media while keeping the old clip's placement, angle, speed, alpha,
     * filters, effects and timeline. The source range is min(old duration, new intrinsic
     * duration), so a 4 s clip replaced by a 10 s video uses 4 s.
     */
    public void applyPreviewSettings(MediaObject previewMedia) {
        if (currentInfo != null) {
            previewMedia.setShowRectF(mediaObject.getShowRectF());
            previewMedia.setShowAngle(mediaObject.getShowAngle());
            previewMedia.setSpeed(mediaObject.getSpeed());
            previewMedia.setAlpha(mediaObject.getAlpha());
            try {
                previewMedia.changeFilterList(
                        mediaObject.getFilterList());
                previewMedia.setEffectInfos(mediaObject.getEffectInfos());
            } catch (InvalidArgumentException e) {
                // A failure copying filters or effects is only printed; the timing and swap below
                // still happen.
                e.printStackTrace();
            }
            previewMedia.setTimeRange(
                    0, Math.min(mediaObject.getDuration(),
                    previewMedia.getIntrinsicDuration()));
            if (previewMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                previewMedia.setClearImageDefaultAnimation(true);
            }
            previewMedia.setTimelineRange(
                    mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
            CollageInfoUtils.remove(currentInfo);
            currentInfo.setMedia(previewMedia, null);
            mediaObject = previewMedia;
            // Removing a queued refresh before sending a new one collapses quick repeated
            // replacements into a single refresh.
            handler.removeMessages(MSG_REFRESH_MEDIA);
            handler.sendEmptyMessage(MSG_REFRESH_MEDIA);
        } else currentInfo = null;
    }

    public void clearClickedId() {
        clickedViewId = -1;
    }

    /**
     * Commits the selected clip when playing is set. It trims the clip if an edit is in progress,
     * where seekTo 0 means the clip's own end, then saves the overlay and updates the list. With
     * need2Seek it also reselects the row and seeks to originalPosition, which becomes 0 when
     * seekTo equals mediaDuration. It then always clears the selection flags.
     */
    @Override
    void startPlayback(boolean need2Seek, int seekTo) {
        if (playing) {
            CollageInfo info = currentInfo;
            if (info != null) {
                if (subtitleEditing) {
                    if (seekTo == 0) {
                        seekTo = TimeUtils.s2ms(info.getMediaObject().getTimelineTo());
                    }
                    trimMediaToTime(info, seekTo);
                }
                saveOverlayToInfo(info);
                adjusting = false;
                collageList.update(info);
                if (need2Seek) {
                    int currentCollageId =
                            collageList.indexOf(info.getId());
                    adapter.setData(
                            collageList.getList(), currentCollageId);
                    if (seekTo == mediaDuration) {
                        originalPosition = 0;
                    } else {
                        originalPosition = player.getCurrentPosition();
                    }
                    CollageInfoUtils.apply(info);
                    player.seekTo(
                            originalPosition);
                }
            } else {
                adjusting = false;
            }
            subtitleEditing = false;
            currentInfo = null;
            playing = false;
        }
    }

    /**
     * Calls refreshPreview, so currentInfo must already be set.
     */
    public void setPreviewMedia(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        refreshPreview();
    }

    public void setCollageListener(CollageFragment.CollageListener collageListener) {
        this.collageListener = collageListener;
    }

    /**
     * Sets the inherited seekPending flag for the base fragment to act on.
     */
    public void markDirty() {
        this.seekPending = true;
    }

    public void setActionCallback(VideoEditAloneActivity.EditCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void applyFilterConfig(VisualFilterConfig filterInfo) {
        if (currentInfo != null) {
            currentInfo.changeFilter(filterInfo);
        }
    }

    public void setOverlayContainer(FrameLayout frameLayout) {
        previewContainer = frameLayout;
    }

    /**
     * Handles the picker launched with request code 300 and takes only the first returned path.
     * active is set before loading so applyNewMedia builds the overlay. An absent or empty result
     * list throws inside the try and is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 300) {
            ArrayList<String> returnList = data.getStringArrayListExtra("album_result");
            try {
                String mediaPath = returnList.get(0);
                if (!TextUtils.isEmpty(mediaPath)) {
                    if (currentInfo == null
                        || !mediaPath.equals(
                            currentInfo.getMediaObject()
                                       .getMediaPath())) {
                        active = true;
                        scrollLayout.setExpanded(false, getContext(), true);
                        loadMediaFromPath(mediaPath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setActionListener(CollageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Records the clicked id, then sends the current media to the matching listener method; those
     * that take media are skipped while mediaObject is null. Edit, trim, rotate, both flips,
     * delete and replace clear the id right away. Filter, speed, volume and beauty leave it set,
     * so handleBack returns 1 until clearClickedId is called.
     */
    @Override
    public void onClick(View v) {
        if (actionListener == null) {
            return;
        }
        clickedViewId = v.getId();
        if (clickedViewId == R.id.preview_filter) {
            if (mediaObject != null) {
                actionListener.onFilter(mediaObject);
            }
        } else if (clickedViewId == R.id.preview_effect) {
        } else if (clickedViewId == R.id.preview_edit) {
            if (mediaObject != null) {
                actionListener.onEdit(mediaObject);
            }
            onPreviewActionDone();
        } else if (clickedViewId == R.id.preview_anim) {

        } else if (clickedViewId == R.id.preview_speed) {
            if (mediaObject != null) {
                actionListener.onSpeed(mediaObject);
            }
        } else if (clickedViewId == R.id.preview_reverse) {

        } else if (clickedViewId == R.id.preview_trim) {
            if (mediaObject != null) {
                actionListener.onTrim(mediaObject);
            }
            onPreviewActionDone();
        } else if (clickedViewId == R.id.preview_volume) {
            if (mediaObject != null) {
                actionListener.onVolume(mediaObject);
            }
        } else if (clickedViewId == R.id.preview_rotate) {
            actionListener.onRotate();
            onPreviewActionDone();
        } else if (clickedViewId == R.id.preview_flip_vertical) {
            actionListener.onFlipVertical();
            onPreviewActionDone();
        } else if (clickedViewId == R.id.preview_flip_horizontal) {
            actionListener.onFlipHorizontal();
            onPreviewActionDone();
        } else if (clickedViewId == R.id.preview_delete) {
            actionListener.onDelete();
            onPreviewActionDone();
        } else if (clickedViewId == R.id.preview_replace) {
            actionListener.onReplace();
            onPreviewActionDone();
        } else if (clickedViewId == R.id.preview_beauty) {
            if (mediaObject != null) {
                actionListener.onBeauty(mediaObject);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentName serves as the log tag for this fragment's Log calls.
        fragmentName = "CollageFragment";
    }

    /**
     * Releases the thumbnail line and collage list after the base class is destroyed and nulls
     * them; an exception during release is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.thumbNailLines != null) {
                thumbNailLines.resetState(true);
                this.thumbNailLines = null;
            }
            if (this.collageList != null) {
                collageList.recycle();
                collageList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts each new view with no add, edit or busy state carried over.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjusting = false;
        busy = false;
        subtitleEditing = false;
    }

    /**
     * Stretches the clip on the timeline to its full source duration, capped at the main video's
     * length. A clip starting at 4 s with 10 s of source over a 12 s main video ends at 12 s.
     */
    public void resetTrimToDuration() {
        if (currentInfo != null) {
            float startInMedia = mediaObject.getTimelineFrom();
            float endInMedia =
                    Math.min(
                            startInMedia + mediaObject.getDuration(),
                            TimeUtils.ms2s(player.getDuration()));

            SubInfo collageTime =
                    thumbNailLines.updateSubTime(
                            currentInfo.getSubInfo().getId(),
                            TimeUtils.s2ms(startInMedia),
                            TimeUtils.s2ms(endInMedia));
            if (collageTime != null) {
                currentInfo.setSubInfo(collageTime.clone());
            }
            refreshPreview();
        } else {
            // Only logs when nothing is selected; the timeline stays as it is.
            Log.e(fragmentName, "mCurrentCollageInfo == > null");
        }
    }

    /**
     * Timeline length is source length divided by speed, added to the clip's current timeline
     * start and capped at the player duration. Trimming to 1–7 s at speed 2 gives 3 s, so a clip
     * starting at 5000 ms ends at 8000 ms.
     */
    public void setTrimRange(float startSec, float endSec) {
        if (currentInfo == null) {
            return;
        }
        int time2 = currentInfo.getSubInfo().getTimelinefrom();
        int time3 =
                time2
                + TimeUtils.s2ms(
                        ((endSec - startSec) / mediaObject.getSpeed()));
        time3 = Math.min(time3, player.getDuration());

        SubInfo subInfo =
                thumbNailLines.updateSubTime(
                        currentInfo.getSubInfo().getId(), time2, time3);
        if (subInfo != null) {
            currentInfo.setSubInfo(subInfo.clone());
        }
        mediaObject.setTimelineRange(
                TimeUtils.ms2s(time2),
                TimeUtils.ms2s(time3));
        mediaObject.setTimeRange(startSec, endSec);
        refreshPreview();
    }

    /**
     * Requires currentInfo and mediaObject to be non-null. It seeks 10 ms past the clip start so
     * that frame shows the overlay.
     */
    public void refreshPreview() {
        mediaObject.refresh();
        CollageInfoUtils.apply(currentInfo);
        int st = TimeUtils.s2ms(currentInfo.getMediaObject().getTimelineFrom()) + 10;
        player.seekTo(st);
        seekToPosition(st);
    }

    /**
     * Returns 1 while a toolbar action is pending. Otherwise it tells actionListener to cancel and
     * returns 0.
     */
    @Override
    public int handleBack() {
        if (clickedViewId != -1) {
            return 1;
        } else {
            if (actionListener != null) {
                actionListener.onCancel();
            }
        }
        return 0;
    }

    @Override
    GalleryFragment.MediaListener getVideoCallback() {
        return videoPickListener;
    }

    /**
     * Implemented by the host to carry out the preview-toolbar actions dispatched from onClick.
     */
    public interface CollageActionListener {

        void onFlipHorizontal();
        void onFlipVertical();
        void onDelete();
        void onTrim(MediaObject media);
        void onVolume(MediaObject media);
        void onFilter(MediaObject media);
        void onSpeed(MediaObject media);

        void onEdit(MediaObject media);

        void onRotate();
        void onBeauty(MediaObject media);

        void onReplace();

        void onCancel();
    }

    /**
     * Told about list changes on confirm, selection changes when editing ends, media refreshes
     * after selection or replacement, and clearing after a cancel.
     */
    public interface CollageListener {

        void onListChanged(List<CollageInfo> currentList);

        void onSelectionChanged(MediaObject mediaObject, boolean show);

        void onMediaRefreshed(MediaObject mediaObject);

        void onCleared();
    }
}
