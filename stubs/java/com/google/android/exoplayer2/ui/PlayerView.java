// Stand-in for ExoPlayer's PlayerView: an inflatable view holding a player, a content frame, a shutter and a controller; video is not drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final View shutterView;
    private final PlayerControlView controller;
    private Player player;
    private boolean useController = true;
    private boolean keepContentOnPlayerReset;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // XML attributes such as resize mode or controller use are not read here, unlike
        // ExoPlayer's view, so each setting starts at its default.
        contentFrame = new AspectRatioFrameLayout(context);
        shutterView = new View(context);
        shutterView.setBackgroundColor(Color.BLACK);
        contentFrame.addView(shutterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlayerControlView(context);
        controller.hide();
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        // The shutter shown here is never hidden again, since nothing renders frames; ExoPlayer's
        // view hides it once a first frame is drawn.
        this.player = player;
        controller.setPlayer(player);
        if (!keepContentOnPlayerReset) {
            shutterView.setVisibility(VISIBLE);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public int getResizeMode() {
        return contentFrame.getResizeMode();
    }

    public void setKeepContentOnPlayerReset(boolean keepContentOnPlayerReset) {
        this.keepContentOnPlayerReset = keepContentOnPlayerReset;
    }

    public void setShutterBackgroundColor(int color) {
        shutterView.setBackgroundColor(color);
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            controller.hide();
        }
    }

    public boolean getUseController() {
        return useController;
    }

    public void showController() {
        if (useController) {
            controller.show();
        }
    }

    public boolean isControllerVisible() {
        return controller.isVisible();
    }
}
