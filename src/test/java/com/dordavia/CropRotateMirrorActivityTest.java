/*
 * Opens the crop screen the way a caller does, through openForCrop and the intent it starts, then
 * confirms the crop. It reads the edited scene back from the result intent. The check is that a
 * 1:1 box over a 200 × 100 picture yields a clip rect in picture pixels.
 */
package com.dordavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The cover's crop screen: the box of the asked ratio becomes the picture's clip rect. */
@RunWith(RobolectricTestRunner.class)
public class CropRotateMirrorActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void squareBoxOverAWidePictureCutsItsMiddle() throws Exception {
        File png = new File(folder.getRoot(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 200 × 100 bitmap saved as PNG gives the scene a real picture file.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(png.getAbsolutePath()));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the intent is fetched
        // below and used to build the crop activity.
        CropRotateMirrorActivity.openForCrop(caller, scene, 1f, true, false, 601);

        Intent started = shadowOf(caller).getNextStartedActivity();
        CropRotateMirrorActivity crop = Robolectric.buildActivity(CropRotateMirrorActivity.class, started).setup().get();
        // The picture frame is found by position: the first child of the view holding the confirm
        // button.
        View frame = (View) crop.findViewById(R.id.crop_sure).getParent();
        View pictureFrame = ((android.view.ViewGroup) frame).getChildAt(0);
        // the picture shows stretched over a 400 × 300 frame
        pictureFrame.layout(0, 0, 400, 300);
        crop.findViewById(R.id.crop_sure).performClick();

        ShadowActivity shadow = shadowOf(crop);
        // Confirming sets RESULT_OK and puts the scene under EXTRA_SCENE.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Scene out = shadow.getResultIntent().getParcelableExtra(CropRotateMirrorActivity.EXTRA_SCENE);
        // The largest centred square of a 200 × 100 picture is 100 × 100, running from x = (200 -
        // 100) / 2 = 50 to 150 at full height.
        assertEquals(new Rect(50, 0, 150, 100), out.getAllMedia().get(0).getClipRect());
    }
}
