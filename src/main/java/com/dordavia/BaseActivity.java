package com.dordavia;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.TimeFormatter;

/**
 * Base of the editor's own screens: view look-ups, toasts, fragment swaps, the quit-edit dialog,
 * the watermark over the preview and the auto-hide of the bottom controls.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** How long the bottom controls stay after the last touch while the preview plays. */
    private static final int CONTROL_HIDE_DELAY = 3000;

    protected String TAG = "BaseActivity";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView watermarkView;

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public void onToast(int resId) {
        onToast(getString(resId));
    }

    public void onToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void setViewVisibility(int viewId, boolean visible) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void changeFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    public void removeFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /** Asks before the edits are dropped; yes closes the screen. */
    public void showCancelEditDialog() {
        DialogHelper.createDialog(this, getString(R.string.dialog_tips),
                getString(R.string.cancel_all_edit), getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, getString(R.string.cancel), null, true, null).show();
    }

    /** Puts the watermark in the preview's bottom-right corner. */
    public void showWatermark(ViewGroup previewLayout) {
        if (watermarkView == null) {
            watermarkView = new ImageView(this);
            watermarkView.setImageResource(R.drawable.app_logo);
        }
        if (watermarkView.getParent() != null) {
            ((ViewGroup) watermarkView.getParent()).removeView(watermarkView);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM);
        previewLayout.addView(watermarkView, params);
    }

    /** Moves the watermark up by the given px (the controls over the preview's bottom). */
    public void fixWatermarkRect(int bottomPx) {
        if (watermarkView != null) {
            watermarkView.setTranslationY(-bottomPx);
        }
    }

    /** While paused the controls stay and the watermark sits above them. */
    public void pauseWatermark(View bottomMenu) {
        clearAnimDelayControl(bottomMenu);
        fixWatermarkRect(bottomMenu.getVisibility() == View.VISIBLE ? bottomMenu.getHeight() : 0);
    }

    /** Shows the controls, then hides them after a while. */
    public void startAnimDelayControl(final View bottomMenu) {
        clearAnimDelayControl(bottomMenu);
        bottomMenu.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomMenu.setVisibility(View.GONE);
                fixWatermarkRect(0);
            }
        }, CONTROL_HIDE_DELAY);
    }

    public void clearAnimDelayControl(View bottomMenu) {
        handler.removeCallbacksAndMessages(null);
        bottomMenu.setVisibility(View.VISIBLE);
    }

    /** mm:ss.s of a duration in ms. */
    public String getTime(int ms) {
        return TimeFormatter.format(ms, true, true);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
