package com.dordavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dordavia.crop.CropView;

/**
 * Crops the picture of a scene's first media: a box of the asked aspect ratio (width / height;
 * 0 = free, the whole picture) that the finger moves over the picture. Sure returns the scene,
 * its media's clip rect set in the picture's pixels, under "intent_extra_scene".
 */
public class CropRotateMirrorActivity extends AppCompatActivity {

    public static final String EXTRA_SCENE = "intent_extra_scene";
    private static final String EXTRA_RATIO = "intent_extra_ratio";

    private Scene scene;
    private Bitmap picture;
    private CropView cropView;
    private ImageView imageView;

    /**
     * Opens the crop screen on the scene for result under requestCode. The two flags (rotate and
     * mirror controls) are not offered on this screen.
     */
    public static void openForCrop(Context context, Scene scene, float aspectRatio, boolean rotate,
                                   boolean mirror, int requestCode) {
        Intent intent = new Intent(context, CropRotateMirrorActivity.class)
                .putExtra(EXTRA_SCENE, scene)
                .putExtra(EXTRA_RATIO, aspectRatio);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = getIntent().getParcelableExtra(EXTRA_SCENE);
        if (scene == null || scene.getAllMedia().isEmpty()) {
            finish();
            return;
        }
        picture = BitmapFactory.decodeFile(scene.getAllMedia().get(0).getMediaPath());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout frame = new FrameLayout(this);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(picture);
        cropView = new CropView(this);
        frame.addView(imageView);
        frame.addView(cropView);
        root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button sure = new Button(this);
        sure.setId(R.id.crop_sure);
        sure.setText(R.string.sure);
        sure.setOnClickListener(v -> onSure());
        root.addView(sure);
        setContentView(root);
        frame.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) {
                cropView.initCrop(initialBox(r - l, b - t), new RectF(0, 0, r - l, b - t), 0);
            }
        });
    }

    /** The largest box of the aspect ratio (in picture proportions) centred in a w × h view. */
    private RectF initialBox(int w, int h) {
        float ratio = getIntent().getFloatExtra(EXTRA_RATIO, 0);
        if (ratio <= 0 || picture == null) {
            return new RectF(0, 0, w, h);
        }
        // the view shows the picture stretched to w × h: a picture-space ratio maps by this factor
        float viewRatio = ratio * picture.getHeight() / picture.getWidth() * w / h;
        float bw = w;
        float bh = w / viewRatio;
        if (bh > h) {
            bh = h;
            bw = h * viewRatio;
        }
        return new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
    }

    private void onSure() {
        MediaObject media = scene.getAllMedia().get(0);
        RectF box = cropView.getCropF();
        if (picture != null && !box.isEmpty()) {
            media.setClipRect(new Rect(Math.round(box.left * picture.getWidth()), Math.round(box.top * picture.getHeight()),
                    Math.round(box.right * picture.getWidth()), Math.round(box.bottom * picture.getHeight())));
        } else if (picture != null) {
            media.setClipRect(new Rect(0, 0, picture.getWidth(), picture.getHeight()));
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCENE, scene));
        finish();
    }
}
