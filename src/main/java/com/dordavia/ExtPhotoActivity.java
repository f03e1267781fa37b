/*
 * A caller starts this screen with startCamera or startForResult, which are the same call.
 * onCreate sends the capture request to the device's camera app once. onActivityResult then turns
 * the returned picture into a file and the result. It sets RESULT_OK with the path only when a
 * picture came back and was saved; in every other case the caller sees a cancel. The screen closes
 * in every case.
 */
package com.dordavia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dordavia.utils.BitmapSaver;
import com.dordavia.utils.PathUtils;

/**
 * The album's camera tile: takes a picture with the device's camera app, keeps it in the SDK's
 * folder and hands its path back under {@link #EXTRA_PHOTO_PATH}.
 */
public class ExtPhotoActivity extends Activity {

    public static final String EXTRA_PHOTO_PATH = "extra_photo_path";
    private static final int REQUEST_CAPTURE = 1;

    public static void startCamera(Context context, int requestCode) {
        Intent intent = new Intent(context, ExtPhotoActivity.class);
        // With an Activity context the caller hears back under requestCode; with any other context
        // the screen opens in a new task and no result reaches the caller.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void startForResult(Context context, int requestCode) {
        startCamera(context, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreation the capture request is already out, and
        // sending it again would open a second camera.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The capture intent gives no output location, so the picture comes back as a bitmap in
        // the "data" extra.
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        String path = PathUtils.getTempFilePath("photo", "jpg");
        if (photo != null && BitmapSaver.saveBitmap(photo, path, false)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHOTO_PATH, path));
        }
        finish();
    }
}
