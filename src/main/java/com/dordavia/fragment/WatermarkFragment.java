/*
 * Runs the watermark editing screen for the video being edited: the user can add an image, replace
 * it, resize it, rotate it, fade it, align or nudge it, or delete it. loadSavedWatermark starts
 * the work from onViewCreated and shows the project's watermark on a WatermarkView inside
 * overlayContainer. The seek bars, the align and move buttons and touch gestures all change that
 * view and the size, angle and opacity fields together. A picked image returns through
 * onActivityResult to addWatermark, which builds a thumbnail on a pool thread and posts to the
 * handler so that showWatermark runs on the handler's thread. Each user action is also reported
 * through logEvent.
 */
package com.dordavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.VideoEditActivity;
import com.dordavia.EventReporter;
import com.dordavia.PlayerController;
import com.dordavia.model.CollageInfo;
import com.dordavia.model.EventRecord;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.WatermarkView;
import com.dordavia.utils.EditorHost;
import com.dordavia.utils.CollageInfoUtils;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.TimeUtils;
import com.dordavia.utils.VolumeController;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Edits the project's single watermark. While this screen is open, the stored watermark is
 * detached from the player and edited as a copy on a WatermarkView over overlayContainer. It is
 * written back by onRightClick (a delete clears it at once, and discarding puts the opened one
 * back); every exit path calls release() to reattach whatever the project then holds.
 */
public class WatermarkFragment extends TitleBarFragment {
    VideoEditActivity activity;
    private PlayerController callback;
    private VolumeController project;
    private ExtButton positionButton;
    private ExtButton replaceButton;
    private ExtButton alphaButton;
    private ExtButton deleteButton;
    private LinearLayout baseMenu;
    private LinearLayout positionMenu;
    private FrameLayout overlayContainer;
    private WatermarkView watermarkView;
    private SeekBar sizeSeek, angleSeek, opacitySeek;
    private View mask;
    private RelativeLayout alignBar, moveBar;
    private TextView alignTab, moveTab;
    /**
     * Message code that the background thumbnail task sends to the handler, so that showWatermark
     * never touches views from the pool thread.
     */
    private final int updateMessage = 122;
    /**
     * size is the watermark's scale factor, and the size seek bar maps progress 0..100 onto
     * minSize..maxSize. For example, size 0.9 gives (0.9 - 0.2) / 2.8 * 100 = 25, and progress 50
     * gives 0.5 * 2.8 + 0.2 = 1.6.
     */
    private float size = 0.2f, minSize = .2f, maxSize = 3f, sizeRange = maxSize - minSize;
    /**
     * Rotation in whole degrees, shown on the angle seek bar as angle / 360 * 100, so 90 degrees
     * gives progress 25.
     */
    private int angle = 0;
    private float opacity = 1f;
    /**
     * edited decides whether back asks before throwing changes away. firstShow makes the first
     * newly added watermark start centred at size 0.9 instead of at its stored geometry.
     */
    private boolean edited = false, firstShow = true;
    protected CollageInfo watermarkInfo;
    /**
     * The watermark the project held when the screen opened; discarding puts it back.
     */
    private CollageInfo openedWatermark;
    /**
     * Angle recorded at the last save or delete. initViews uses it only to set the starting
     * position of the angle seek bar.
     */
    private int savedAngle = 0;
    /**
     * A value of -1 in these three fields means nothing is pending. The replace path sets all
     * three together so the new image keeps the old size, angle and opacity, and showWatermark
     * uses them only when none of them is -1.
     */
    private float pendingSize = -1f;
    private int pendingAngle = -1;
    private float pendingOpacity = -1f;
    /**
     * Chooses what the add/opacity button does: with a watermark it opens the base menu, without
     * one it opens the media picker.
     */
    private boolean hasWatermark = false;
    /**
     * Reference point for the time_spent value in logEvent, reset every time the view is created.
     */
    long startTime = 0;

    public WatermarkFragment() {
    }

    /**
     * Reads the watermark currently stored in the project, so it reattaches whatever onRightClick,
     * removeWatermark or the discard dialog left there. The watermark's media line is stretched
     * over 0..project duration in seconds before it goes back to the player.
     */
    private void release() {
        CollageInfo xCollageInfo = project.getWatermark();
        if (xCollageInfo != null) {
            xCollageInfo.fixMediaLine(0, TimeUtils.toSeconds(callback.getDuration()));
            CollageInfoUtils.attachWatermark(xCollageInfo);
        }

        // Overlay children are removed before the view is recycled, so nothing recycled stays on
        // screen.
        overlayContainer.removeAllViews();

        if (watermarkView != null) {
            watermarkView.recycle();
            watermarkView = null;
        }
    }

    /**
     * Runs on a pool thread. It builds a thumbnail, sets the media's display rect and timing, then
     * stores the media in watermarkInfo, either in a new CollageInfo or in the existing one.
     */
    private void addWatermark(final MediaObject media) {
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                // The thumbnail width is capped at the screen width. A 4000 px wide image on a
                // 1080 px screen is rendered 1080 px wide.
                final String cp = TimeUtils.createThumbnail(getContext(), media, Math.min(media.getWidth(), CoreUtils.getMetrics().widthPixels));

                // The fragment may have been left while the thumbnail was built, or building it
                // may have failed. In either case nothing is shown, and the pending info is
                // dropped only when no overlay still shows it.
                if (!active || TextUtils.isEmpty(cp)) {
                    Log.e(fragmentName, "onMixItemAdd->run: " + cp + " isRunning:" + active);
                    if (watermarkView == null) {
                        watermarkInfo = null;
                    }
                    return;
                }

                // The default rect is half the overlay wide, and its bottom keeps the image's
                // aspect ratio. For a 1920x1080 image the ratio is 1.778, so bottom = 0.5 / 1.778
                // ≈ 0.281.
                RectF srcRect = new RectF(0, 0, .5f, .5f);
                srcRect.bottom = srcRect.width() / ((media.getWidth() + 0f) / (media.getHeight() + 0f));
                media.setShowRectF(srcRect);
                // The media's own range is clipped to the project length. A 30 s clip on a 10 s
                // project is given 0..10 s.
                float dur = TimeUtils.toSeconds(callback.getDuration());
                media.setTimeRange(0f, Math.min(media.getIntrinsicDuration(), dur));

                if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    media.setClearImageDefaultAnimation(true);
                }
                // On the timeline the watermark runs from the current playhead to the end of the
                // project.
                media.setTimelineRange(TimeUtils.toSeconds(callback.getCurrentPosition()), dur);
                // On replace the existing CollageInfo is kept and only its media changes, so its
                // SubInfo id and thus the overlay view id stay the same.
                if (watermarkInfo == null) {
                    watermarkInfo = new CollageInfo(media, cp, new SubInfo(TimeUtils.toMillis(media.getTimelineFrom()), TimeUtils.toMillis(media.getTimelineTo()), media.hashCode()));
                } else {
                    watermarkInfo.setMedia(media, cp);
                }
                // active is checked again because the fragment may have closed while the media was
                // being set up. If it has, the info is dropped rather than shown later.
                if (active) {
                    handler.sendEmptyMessage(updateMessage);
                } else {
                    watermarkInfo = null;
                }
            }
        });
    }

    /**
     * This Handler is built without an explicit Looper, so it runs on the thread that constructed
     * the fragment. It only acts on updateMessage, and only when watermarkInfo still exists by the
     * time the message arrives.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == updateMessage) {
                if (watermarkInfo != null) {
                    showWatermark(watermarkInfo);
                }
            }
            return false;
        }
    });

    /**
     * Cancel keeps editing. Sure throws away the edits: the project gets back the watermark it held
     * when the screen opened (a delete has cleared it), and release() reattaches that one, not the
     * edited copy.
     */
    private void confirmDiscard() {
        DialogHelper.createDialog(getSafeActivity(), context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hasWatermark = false;
                logEvent("", "cancel", "", "", "", "", "");
                project.setWatermark(openedWatermark);
                release();
                callback.onBack();
                dialog.dismiss();
            }
        }, false, null).show();
    }

    /**
     * Shows either the align panel or the move panel and styles its tab as selected. When both
     * flags are false, nothing changes.
     */
    private void switchPanel(boolean isAlign, boolean isMove) {
        if (isAlign) {
            findView(R.id.positionAlign).setVisibility(View.VISIBLE);
            findView(R.id.positionMove).setVisibility(View.GONE);
            alignTab.setTextColor(getResources().getColor(R.color.bg_editscreen));
            moveTab.setTextColor(getResources().getColor(R.color.white));

            alignTab.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            moveTab.setBackground(null);
        } else if (isMove) {
            findView(R.id.positionAlign).setVisibility(View.GONE);
            findView(R.id.positionMove).setVisibility(View.VISIBLE);
            moveTab.setTextColor(getResources().getColor(R.color.bg_editscreen));
            alignTab.setTextColor(getResources().getColor(R.color.white));


            moveTab.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            alignTab.setBackground(null);
        }
    }

    /**
     * Switches the bottom menus for the chosen tool. Replace also saves the current size, angle
     * and opacity as pending values and opens the picker, whose result comes back under request
     * code 676. Opacity and the position back button both return to the base menu.
     */
    private void onModeChosen(int id) {
        if (id == R.id.rb_replace) {
            // Remember current state before replacing
            pendingSize = size;
            pendingAngle = angle;
            pendingOpacity = opacity;
            positionMenu.setVisibility(View.GONE);
            baseMenu.setVisibility(View.VISIBLE);
            SelectMediaActivity.openForResult(getContext(), 2, true, 676);
        } else if (id == R.id.rb_alpha || id == R.id.btnPosBack) {
            findView(R.id.watermark_menu).setVisibility(View.VISIBLE);
            positionMenu.setVisibility(View.GONE);
            baseMenu.setVisibility(View.VISIBLE);
        } else if (id == R.id.rb_position) {
            findView(R.id.watermark_menu).setVisibility(View.GONE);
            positionMenu.setVisibility(View.VISIBLE);
            baseMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the overlay view's rect, flip and distance scale, plus the current opacity, into the
     * info's media before the view is destroyed. It returns false and changes nothing when no view
     * exists. After a call that returns true, watermarkView is null.
     */
    private boolean applyWatermarkState(CollageInfo info) {
        if (watermarkView == null) {
            return false;
        }
        int rotate = watermarkView.getRotateAngle();
        if (info != null) {
            MediaObject mc = info.getMediaObject();
            mc.setShowRectF(watermarkView.getSrcRectF());
            mc.setAlpha(opacity);
            // The media stores the negative of the view's rotation. showWatermark builds the view
            // from -getShowAngle(), so a watermark turns the same way whether it is being saved or
            // reopened.
            mc.setShowAngle(-rotate);
            mc.setFlipType(watermarkView.getFlipType());
            info.setDisf(watermarkView.getDisf());
        }
        overlayContainer.removeView(watermarkView);
        watermarkView.recycle();
        watermarkView = null;
        return true;
    }

    /**
     * Puts the screen into its empty state and disables the tools that need an image. It drops the
     * overlay view, so the project ends up holding no watermark and release() finds nothing to
     * reattach.
     */
    private void removeWatermark() {
        alphaButton.setText(R.string.add_watermark);
        hasWatermark = false;
        mask.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        positionButton.setEnabled(false);
        replaceButton.setEnabled(false);
        // Marked as an edit so that leaving through back asks first, and discarding then restores
        // openedWatermark.
        edited = true;
        if (watermarkView != null) {
            overlayContainer.removeView(watermarkView);
            watermarkView.recycle();
            watermarkView = null;
        }
        if (watermarkView != null) {
            applyWatermarkState(watermarkInfo);
            project.setWatermark(watermarkInfo);
        } else {
            project.setWatermark(null);
        }
        savedAngle = angle;
        release();
    }

    /**
     * Runs on every view creation. It remembers the stored watermark for discard, detaches it so
     * the player stops drawing it under the editable overlay, and refreshes the player to redraw
     * the frame without it.
     */
    private void loadSavedWatermark() {
        titleView.setText(getString(R.string.watermark));
        CollageInfo saved = project.getWatermark();
        openedWatermark = saved;
        watermarkInfo = null;
        if (saved != null) {
            CollageInfoUtils.detachWatermark(saved);
            callback.getPlayer().refresh();
            // The editor works on a new CollageInfo built from the stored one, with the stored
            // media and thumbnail path set on it.
            watermarkInfo = new CollageInfo(saved);
            watermarkInfo.setMedia(saved.getMediaObject(), saved.getThumbPath());
        }

        if (watermarkInfo != null) {
            // A watermark that already exists keeps its saved geometry, so the centre-and-resize
            // step for new watermarks is skipped.
            firstShow = false;
            showWatermark(watermarkInfo);
        } else {
            // With no watermark, the mask covers the tools and only the add button is useful.
            mask.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
            positionButton.setEnabled(false);
            replaceButton.setEnabled(false);
        }
    }

    /**
     * Syncs the size, angle and opacity fields and the seek bars with the info, then either
     * updates the existing overlay view or creates one. The overlay's current pixel size is read
     * here, so the container should already be laid out.
     */
    private void showWatermark(final CollageInfo info) {
        MediaObject mediaObject = info.getMediaObject();
        int[] viewSize = {overlayContainer.getWidth(), overlayContainer.getHeight()};
        RectF showRect = mediaObject.getShowRectF();
        // After a replace, the previous settings are forced onto the new media. Otherwise the
        // fields are read back from the stored media and info.
        if (pendingSize != -1f && pendingOpacity != -1f && pendingAngle != -1) {
            this.size = pendingSize;
            this.opacity = pendingOpacity;
            this.angle = pendingAngle;
            mediaObject.setAlpha(pendingOpacity);
            mediaObject.setAngle(this.angle);
            info.setDisf(this.size);
        } else {
            this.opacity = mediaObject.getAlpha();
            this.size = info.getDisf();
            this.angle = mediaObject.getShowAngle();
        }

        // Progress updates are posted to the bars' UI queue, so they run after the current work.
        // Because they are not from the user, the listeners only update fields and leave the view
        // alone.
        sizeSeek.post(new Runnable() {
            @Override
            public void run() {
                sizeSeek.setProgress((int) ((size - minSize) / sizeRange * 100f));
            }
        });
        angleSeek.post(new Runnable() {
            @Override
            public void run() {
                // abs keeps negative stored angles in range: -90 degrees shows as progress 25.
                angleSeek.setProgress(Math.abs((int) ((angle / 360f) * 100f)));
            }
        });
        opacitySeek.post(new Runnable() {
            @Override
            public void run() {
                opacitySeek.setProgress((int) (opacity * 100));
            }
        });
        // When there is no usable rect, the view is centred at (0.25, 0.25), the centre of the
        // top-left quarter.
        if (showRect == null || showRect.isEmpty()) {
            showRect = new RectF(0, 0, .5f, .5f);
        }

        // An existing view here means a replace, so only the image and flip change and the
        // on-screen position and scale stay.
        if (watermarkView != null) {
            watermarkView.setFlipType(mediaObject.getFlipType());
            watermarkView.updateImage(info.getThumbPath(), true);
        } else {
            watermarkView = new WatermarkView(overlayContainer.getContext(), -mediaObject.getShowAngle(), info.getDisf(), viewSize, new PointF(showRect.centerX(), showRect.centerY()), info.getThumbPath(), mediaObject.getFlipType());
            watermarkView.setControl(true);
            watermarkView.setAlpha(opacity);
            watermarkView.setDelListener(new WatermarkView.OnDeleteListener() {
                @Override
                public void onDelete(WatermarkView view) {
                    removeWatermark();
                }
            });
            watermarkView.setMirrorListener(new WatermarkView.OnMirrorListener() {
                @Override
                public void onMirror(WatermarkView view, FlipType mirror) {
                    if (watermarkInfo != null) {
                        watermarkInfo.getMediaObject().setFlipType(mirror);
                    }
                }
            });
            watermarkView.setTouchListener(new WatermarkView.OnTouchListener() {
                @Override
                public void onTouchStarted(WatermarkView xWatermarkTextView) {

                }

                @Override
                public void onTransformed(WatermarkView xWatermarkTextView) {
                    // Touch rotation can pass a full turn or go negative. The modulo and abs fold
                    // it back, so -450 gives -90 and then 90.
                    angle = Math.abs(xWatermarkTextView.getRotateAngle() % 360);
                    size = xWatermarkTextView.getDisf();
                    // These setProgress calls are not from the user, so the seek listeners only
                    // copy values into the fields and do not write back into the view that
                    // produced them.
                    angleSeek.setProgress(Math.abs((int) ((angle / 360f) * 100f)));
                    sizeSeek.setProgress((int) ((size - minSize) / sizeRange * 100f));
                }
            });
            // The view id comes from the SubInfo id, which a replace keeps.
            watermarkView.setId(info.getSubInfo().getId());

            overlayContainer.addView(watermarkView);
            // A first-time watermark is shown at size 0.9, progress 25, in the centre of the
            // overlay. Its size is applied to the view directly because a programmatic progress
            // change does not resize it.
            if (firstShow) {
                firstShow = false;
                size = .9f;
                sizeSeek.setProgress((int) ((size - minSize) / sizeRange * 100f));
                watermarkView.setSize(size);
                PointF pointF = new PointF();
                pointF.set(0.5f, 0.5f);
                watermarkView.setCenter(pointF);
            }
        }
    }

    /**
     * Binds the tool buttons, the align and move panels and the three seek bars. Each seek
     * listener always updates its field from the progress, but changes the view and marks the edit
     * only for user drags.
     */
    private void initViews() {
        replaceButton = (ExtButton) findView(R.id.rb_replace);
        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("replace_button_clicked", "try", "", "", "", "", "");
                onModeChosen(R.id.rb_replace);
            }
        });
        alphaButton = (ExtButton) findView(R.id.rb_alpha);
        alphaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("add_button_clicked", "try", "", "", "", "", "");
                if (hasWatermark) {
                    onModeChosen(R.id.rb_alpha);
                } else {
                    // The fragment is hidden while the picker is open, and onActivityResult shows
                    // it again.
                    rootView.setVisibility(View.INVISIBLE);
                    SelectMediaActivity.openForResult(getContext(), 2, false, 676);
                }
            }
        });
        findView(R.id.btnPosBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModeChosen(R.id.btnPosBack);
            }
        });
        positionButton = (ExtButton) findView(R.id.rb_position);
        positionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("position", "try", "", "", "", "", "");
                onModeChosen(R.id.rb_position);
            }
        });
        deleteButton = (ExtButton) findView(R.id.btn_del_item);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("delete", "try", "", "", "", "", "");
                removeWatermark();
            }
        });
        mask = findView(R.id.mask);
        baseMenu = (LinearLayout) findView(R.id.ll_base);
        baseMenu.setVisibility(View.VISIBLE);
        sizeSeek = (SeekBar) findView(R.id.sb_size);
        angleSeek = (SeekBar) findView(R.id.sb_angle);
        opacitySeek = (SeekBar) findView(R.id.sb_alpha);
        positionMenu = (LinearLayout) findView(R.id.ll_position);
        alignTab = (TextView) findView(R.id.btnSwitchAlign);
        moveTab = (TextView) findView(R.id.btnSwitchMove);
        alignBar = (RelativeLayout) findView(R.id.llAlignBarBottom);
        moveBar = (RelativeLayout) findView(R.id.llMoveBarBottom);

        // The bottom bars of both position panels start hidden. switchPanel then opens on the
        // align panel.
        alignBar.setVisibility(View.GONE);
        moveBar.setVisibility(View.GONE);

        alignTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPanel(true, false);
            }
        });
        moveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPanel(false, true);
            }
        });

        switchPanel(true, false);
        findView(R.id.btn_left_top).setOnClickListener(alignClickListener);
        findView(R.id.btn_right_top).setOnClickListener(alignClickListener);
        findView(R.id.btn_left_bottom).setOnClickListener(alignClickListener);
        findView(R.id.btn_left_center).setOnClickListener(alignClickListener);
        findView(R.id.btn_right_center).setOnClickListener(alignClickListener);
        findView(R.id.btn_right_bottom).setOnClickListener(alignClickListener);
        findView(R.id.btn_center_top).setOnClickListener(alignClickListener);
        findView(R.id.btn_center_bottom).setOnClickListener(alignClickListener);
        findView(R.id.btn_center).setOnClickListener(alignClickListener);

        findView(R.id.btn_move_top).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_bottom).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_left).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_right).setOnClickListener(moveClickListener);

        findView(R.id.tv_aligned).setVisibility(View.GONE);
        findView(R.id.tv_nudge).setVisibility(View.GONE);
        // Starts from the field's default of 0.2, which is progress 0, until showWatermark loads
        // real values.
        sizeSeek.setProgress((int) ((size - minSize) / sizeRange * 100f));
        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int startProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With max 100, progress 25 gives 25 / 100 * 2.8 + 0.2 = 0.9.
                size = progress / (seekBar.getMax() + 0f) * sizeRange + minSize;
                if (fromUser && watermarkView != null) {
                    watermarkView.setSize(size);
                    edited = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The progress at the start of a drag is logged with the end value as
                // before/after.
                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                logEvent("", "try", "size", "", "", String.valueOf(startProgress), String.valueOf(seekBar.getProgress()));
            }
        });
        angleSeek.setProgress((int) ((savedAngle / 360f) * 100f));
        angleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int startProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is turned back into whole degrees: 50 gives 180.
                angle = (int) (progress / (seekBar.getMax() + 0f) * 360f);
                if (fromUser && watermarkView != null) {
                    watermarkView.setAngle(angle);
                    edited = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                logEvent("", "try", "angle", "", "", String.valueOf(startProgress), String.valueOf(seekBar.getProgress()));
            }
        });
        opacitySeek.setProgress((int) (opacity * 100));
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int startProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Opacity is progress divided by max, so 40 gives 0.4.
                opacity = progress / (seekBar.getMax() + 0f);
                if (fromUser && watermarkView != null) {
                    watermarkView.setAlpha(opacity);
                    edited = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                logEvent("", "try", "opacity", "", "", String.valueOf(startProgress), String.valueOf(seekBar.getProgress()));
            }
        });
    }

    /**
     * Sends one analytics record for the watermark component. Empty arguments are left out of the
     * JSON, adjustments appear only when both before and after are given, and time_spent is the
     * milliseconds since startTime. Any exception, including a null argument, is only logged, so
     * reporting cannot interrupt editing.
     */
    public void logEvent(String action, String actionname, String component_name, String itemselected, String trantime, String adjusts_before, String adjusts_after) {
        try {

            EventRecord record = new EventRecord();
            record.setPageName("video_editor_activity");
            JSONObject moreInfo = new JSONObject();
            moreInfo.put("component_name", "watermark");

            if (!action.equalsIgnoreCase(""))
                moreInfo.put("component_action", action);
            if (!actionname.equalsIgnoreCase(""))
                moreInfo.put("action", actionname);
            if (!component_name.equalsIgnoreCase(""))
                moreInfo.put("component_category", component_name);
            if (!itemselected.equalsIgnoreCase(""))
                moreInfo.put("component_item_selected", itemselected);
            if (!trantime.equalsIgnoreCase(""))
                moreInfo.put("transition time", "" + trantime);
            if (!adjusts_before.equalsIgnoreCase("") && !adjusts_after.equalsIgnoreCase("")) {
                JSONObject adjusts = new JSONObject();
                adjusts.put("before", adjusts_before);
                adjusts.put("after", adjusts_after);
                moreInfo.put("adjustments", adjusts);
            }
            long endTime = Calendar.getInstance().getTimeInMillis();
            long diff = endTime - startTime;
            moreInfo.put("time_spent", diff);
            // The clip index comes from the host activity stored in onCreateView, so events need
            // the view to have been created.
            moreInfo.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
            record.setDetails(moreInfo.toString());
            Log.e("LogEvent", moreInfo.toString());
            EventReporter.getInstance().report(getContext(), record);
        } catch (Exception e) {
            Log.e("LogEvent", e.getMessage());
        }
    }


    /**
     * Must be set before the view is created, because loadSavedWatermark, showWatermark and
     * release all use the container without a null check.
     */
    public void setOverlayContainer(FrameLayout overlayContainer) {
        this.overlayContainer = overlayContainer;
    }

    /**
     * Selecting this page while an overlay is shown commits the watermark, just as confirming
     * does.
     */
    public void onPageSelected(boolean isSelect) {
        if (watermarkView != null && isSelect) {
            onRightClick();
        }
    }

    @Override
    void onLeftClick() {
        handleBack();
    }

    /**
     * Confirms the edit: it writes the view state into watermarkInfo and stores it in the project,
     * or stores no watermark when no view exists. release() then reattaches that stored watermark
     * to the player before the host is told.
     */
    @Override
    public void onRightClick() {
        logEvent("", "select", "", "", "", "", "");
        if (watermarkView != null) {
            // The state must be applied before setWatermark, or the project would get the media
            // without the latest geometry, alpha and flip.
            applyWatermarkState(watermarkInfo);
            project.setWatermark(watermarkInfo);
        } else {
            project.setWatermark(null);
        }
        savedAngle = angle;
        release();
        callback.onSure();
    }

    /**
     * Moves the watermark so that its edges touch the chosen border or borders, working in the
     * overlay's normalized 0..1 coordinates. The new centre is the current centre shifted by the
     * gap to that border. An overlay with no view or an empty rect is ignored.
     */
    private View.OnClickListener alignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (watermarkView == null || watermarkView.getShowRectF().isEmpty()) {
                return;
            }

            edited = true;
            RectF align = watermarkView.getShowRectF();
            PointF pointF = new PointF();

            if (v.getId() == R.id.btn_left_top) {
                logEvent("", "try", "align", "left_top", "", "", "");
                // For a rect from left 0.1 to right 0.4 (centre x 0.25), left alignment gives x =
                // 0.25 - 0.1 = 0.15, so the rect then spans 0..0.3.
                pointF.set(align.centerX() - align.left, align.centerY() - align.top);
            } else if (v.getId() == R.id.btn_right_top) {
                logEvent("", "try", "align", "right_top", "", "", "");
                // For the same rect, right alignment gives x = 0.25 + 1 - 0.4 = 0.85, so the rect
                // spans 0.7..1.0.
                pointF.set(align.centerX() + 1 - align.right, align.centerY() - align.top);
            } else if (v.getId() == R.id.btn_left_center) {
                logEvent("", "try", "align", "left_center", "", "", "");
                pointF.set(align.centerX() - align.left, 0.5f);
            } else if (v.getId() == R.id.btn_right_center) {
                logEvent("", "try", "align", "right_center", "", "", "");
                pointF.set(align.centerX() + 1 - align.right, 0.5f);
            } else if (v.getId() == R.id.btn_left_bottom) {
                logEvent("", "try", "align", "left_bottom", "", "", "");
                pointF.set(align.centerX() - align.left, align.centerY() + 1 - align.bottom);
            } else if (v.getId() == R.id.btn_right_bottom) {
                logEvent("", "try", "align", "right_bottom", "", "", "");
                pointF.set(align.centerX() + 1 - align.right, align.centerY() + 1 - align.bottom);
            } else if (v.getId() == R.id.btn_center_top) {
                logEvent("", "try", "align", "center_top", "", "", "");
                pointF.set(0.5f, align.centerY() - align.top);
            } else if (v.getId() == R.id.btn_center_bottom) {
                logEvent("", "try", "align", "center_bottom", "", "", "");
                pointF.set(0.5f, align.centerY() + 1 - align.bottom);
            } else if (v.getId() == R.id.btn_center) {
                logEvent("", "try", "align", "center", "", "", "");
                pointF.set(0.5f, 0.5f);
            }
            watermarkView.setCenter(pointF);
        }
    };

    /**
     * Nudges the watermark's centre by 0.01 in normalized overlay units, that is 1% of the
     * overlay's width or height, in the chosen direction.
     */
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (watermarkView == null || watermarkView.getShowRectF().isEmpty()) {
                return;
            }
            float distance = 0.01f;
            edited = true;
            RectF rectOffset = watermarkView.getShowRectF();
            PointF pointF = new PointF();
            if (v.getId() == R.id.btn_move_top) {
                logEvent("", "try", "move", "top", "", "", "");
                pointF.set(rectOffset.centerX(), rectOffset.centerY() - distance);
            } else if (v.getId() == R.id.btn_move_bottom) {
                logEvent("", "try", "move", "bottom", "", "", "");
                pointF.set(rectOffset.centerX(), rectOffset.centerY() + distance);
            } else if (v.getId() == R.id.btn_move_left) {
                logEvent("", "try", "move", "left", "", "", "");
                pointF.set(rectOffset.centerX() - distance, rectOffset.centerY());
            } else if (v.getId() == R.id.btn_move_right) {
                logEvent("", "try", "move", "right", "", "", "");
                pointF.set(rectOffset.centerX() + distance, rectOffset.centerY());
            }
            watermarkView.setCenter(pointF);
        }
    };

    /**
     * Handles the picker result for request code 676, used both for adding and for replacing. The
     * root view is shown again first because the add path hid it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 676) {
            rootView.setVisibility(View.VISIBLE);
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> imgList = data.getStringArrayListExtra("album_result");
                try {
                    // The MediaObject constructor may throw InvalidArgumentException. If it does,
                    // it throws before any button, mask or flag has changed, so the screen stays
                    // as it was.
                    MediaObject media = new MediaObject(imgList.get(0));
                    mask.setVisibility(View.GONE);
                    hasWatermark = true;
                    deleteButton.setEnabled(true);
                    positionButton.setEnabled(true);
                    replaceButton.setEnabled(true);
                    edited = true;
                    addWatermark(media);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (!(resultCode == Activity.RESULT_CANCELED && data == null)) {
                if (watermarkInfo == null) {
                    handleBack();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both EditorHost and PlayerController, or these casts
        // throw ClassCastException.
        this.project = ((EditorHost) context).getVolumeController();
        this.callback = (PlayerController) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_watermark, container, false);
        // Stored for logEvent, which reads the current clip index from it.
        activity = (VideoEditActivity) getSafeActivity();
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each time the screen opens, the log timer restarts and edits are cleared before the
        // stored watermark loads.
        startTime = Calendar.getInstance().getTimeInMillis();
        edited = false;
        loadSavedWatermark();
    }

    /**
     * With unsaved edits it shows the discard dialog and returns -1, so the screen stays open
     * until the user chooses. Otherwise it reattaches the project's watermark, notifies the host
     * and falls through to the base class.
     */
    @Override
    public int handleBack() {
        if (edited) {
            confirmDiscard();
        } else {
            logEvent("", "cancel", "", "", "", "", "");
            release();
            callback.onBack();
            return super.handleBack();
        }
        return -1;
    }
}
