/*
 * Walks the cover flow across several activities under Robolectric.
 * VideoUploadActivity.openCoverEditor's intent opens VideoEditAloneActivity, whose panel is a
 * CoverFragment. Its album button starts SelectMediaActivity, whose result is supplied by hand.
 * That result leads to a crop request, and the crop activity is built and confirmed for real. The
 * crop's result is relayed back by hand, because Robolectric does not connect the activities.
 * Confirming the cover finishes the screen with the cover's file path under "edit_result".
 */
package com.dordavia.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dordavia.CropRotateMirrorActivity;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.api.SdkEntry;
import com.dordavia.fragment.CoverFragment;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.videoEditor.VideoUploadActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** The post screen's cover editor; a picture from the album, cropped, is the cover handed back. */
@RunWith(RobolectricTestRunner.class)
public class CoverScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void croppedAlbumPictureIsTheCover() throws Exception {
        // The mp4 must not decode as a picture, so only the PNG counts as an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File clip = TestClips.mp4(new File(folder.getRoot(), "clip.mp4"), 60);
        File png = new File(folder.getRoot(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The picked picture is 400 × 200.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoUploadActivity.openCoverEditor(caller, clip.getAbsolutePath(), 7);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        VideoEditAloneActivity screen = Robolectric.buildActivity(VideoEditAloneActivity.class, started).setup().get();
        CoverFragment cover = (CoverFragment) screen.getPanel();

        cover.getView().findViewById(R.id.tvAddAblum).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), album.getComponent().getClassName());
        // This stands in for the album: one path under ALBUM_RESULT, as SelectMediaActivity hands
        // back.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                SdkEntry.ALBUM_RESULT, new ArrayList<>(Collections.singletonList(png.getAbsolutePath()))));
        Intent cropRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropRotateMirrorActivity crop = Robolectric.buildActivity(CropRotateMirrorActivity.class, cropRequest).setup().get();
        View frame = (View) crop.findViewById(R.id.crop_sure).getParent();
        ((ViewGroup) frame).getChildAt(0).layout(0, 0, 400, 200);
        crop.findViewById(R.id.crop_sure).performClick();
        shadowOf(screen).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Idling runs any work the crop result posted before the cover is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        cover.getView().findViewById(R.id.btnRight).performClick();

        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bitmap result = BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("edit_result"));
        // the clip is 720 × 1280: the cover is scaled to the export size of that ratio
        assertEquals(540, result.getWidth());
        // Both sides scale by 0.75 (720 to 540, 1280 to 960), so the picture's 2:1 shape does not
        // carry into the cover.
        assertEquals(960, result.getHeight());
    }
}
