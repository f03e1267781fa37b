// Stand-in for Lottie's LottieAnimationView: an ImageView that does not render vector animations (a
// renderer's work) but keeps the animation's state: a ValueAnimator runs its progress over the
// animation's length (read from the asset's "ip"/"op"/"fr" when it can be read, else one second), looping
// when the layout says app:lottie_loop, and tells the animator listeners; a COLOR_FILTER value callback tints the view.
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LottieAnimationView extends ImageView {

    private static final long DEFAULT_DURATION = 1000;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private RenderMode renderMode;
    private String imageAssetsFolder;

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setDuration(DEFAULT_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        // app:lottie_loop of the layout, when the app declares that attribute.
        int loopAttr = context.getResources().getIdentifier("lottie_loop", "attr", context.getPackageName());
        if (attrs != null && loopAttr != 0) {
            TypedArray values = context.obtainStyledAttributes(attrs, new int[]{loopAttr});
            loop(values.getBoolean(0, false));
            values.recycle();
        }
    }

    /** Takes an animation from the assets. */
    public void setAnimation(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            useComposition(in);
        } catch (Exception e) {
            animator.setDuration(DEFAULT_DURATION);
        }
    }

    /** Takes an animation from a raw resource. */
    public void setAnimation(int rawRes) {
        try (InputStream in = getResources().openRawResource(rawRes)) {
            useComposition(in);
        } catch (Exception e) {
            animator.setDuration(DEFAULT_DURATION);
        }
    }

    private void useComposition(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        JSONObject composition = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        double frames = composition.optDouble("op", 0) - composition.optDouble("ip", 0);
        double frameRate = composition.optDouble("fr", 0);
        animator.setDuration(frames > 0 && frameRate > 0 ? Math.round(frames / frameRate * 1000) : DEFAULT_DURATION);
    }

    public void setImageAssetsFolder(String folder) {
        imageAssetsFolder = folder;
    }

    public void setRenderMode(RenderMode mode) {
        renderMode = mode;
    }

    public void loop(boolean loop) {
        animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
    }

    public void playAnimation() {
        animator.start();
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    public boolean isAnimating() {
        return animator.isRunning();
    }

    public void setProgress(float progress) {
        animator.setCurrentFraction(progress);
    }

    public float getProgress() {
        return animator.getAnimatedFraction();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        animator.removeListener(listener);
    }

    /** Only COLOR_FILTER has an effect here. */
    public <T> void addValueCallback(KeyPath keyPath, T property, SimpleLottieValueCallback<T> callback) {
        if (property == LottieProperty.COLOR_FILTER) {
            setColorFilter((ColorFilter) callback.getValue(new LottieFrameInfo()));
        }
    }
}
