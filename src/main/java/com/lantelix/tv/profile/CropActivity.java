/*
 * Crops an image handed over by Intent and returns the result as a media store content Uri. The
 * caller passes the source Uri string under "UriImage" and a flag "isEditCoverPic", which picks a
 * fixed 3:1 rectangle instead of a square oval. onCreate inflates the layout and then wires the
 * buttons. The rotate buttons turn the image in 90-degree steps, and Cancel finishes with
 * RESULT_CANCELED. Done saves the cropped bitmap to the media store and finishes with RESULT_OK,
 * putting the new Uri string under "profile_pic_uri".
 */
package com.lantelix.tv.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;

public class CropActivity extends AppCompatActivity {
    /**
     * Prefix of the media store title. The current time in milliseconds is appended so that
     * repeated saves get distinct titles.
     */
    private final String profilePicName = "profile_pic";
    private boolean fromGallery = false;
    private CropImageView cropImageView;
    private ImageView antiClockWiseButton;
    private ImageView clockWiseButton;
    private TextView cancelButton;
    private ImageView doneButton;
    private Uri imageUri;
    private IOSDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        // This call must follow setContentView, because initViews looks up its views in that
        // layout.
        initViews();
    }

    private Uri saveBitmapToUri(Context c, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap in the shared image collection and returns its content Uri
        // as a string. That string is parsed back into a Uri for the caller.
        return Uri.parse(MediaStore.Images.Media.insertImage(
                c.getContentResolver(),
                bitmap,
                profilePicName + System.currentTimeMillis(), null));
    }

    private void initViews() {
        cropImageView = findViewById(R.id.cropImageView);
        antiClockWiseButton = findViewById(R.id.img_anti_clock_wise);
        doneButton = findViewById(R.id.doneCrop);
        cancelButton = findViewById(R.id.cancel);
        Intent intent = getIntent();
        boolean isEditCoverpic = intent.getBooleanExtra("isEditCoverPic", false);
        progressDialog = new IOSDialog.Builder(this).setCancelable(false)
                .setSpinnerClockwise(false).setMessageContentGravity(GravityCompat.END).build();

        antiClockWiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Negative degrees turn the image counterclockwise; the clockwise button passes
                // 90.
                cropImageView.rotateImage(-90);
            }
        });

        clockWiseButton = findViewById(R.id.img_clock_wise);
        clockWiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.rotateImage(90);
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });


        String path = intent.getStringExtra("UriImage");
        fromGallery = intent.getBooleanExtra("isFromGallery", false);
        // The "UriImage" extra is required, because Uri.parse throws on a null string.
        imageUri = Uri.parse(path);
        cropImageView.setCropShape(isEditCoverpic ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.OVAL);
        if (!isEditCoverpic) {
            cropImageView.setAspectRatio(1, 1);
        } else {
            // Cover pictures use a 300:100 frame, that is 3:1, which the user cannot reshape.
            // Profile pictures get a 1:1 frame inside an oval.
            cropImageView.setAspectRatio(300, 100);
            cropImageView.setFixedAspectRatio(true);
        }
        cropImageView.setImageUriAsync(imageUri);
        cropImageView.setGuidelines(null);

        //Button Done Crop
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap cropped = cropImageView.getCroppedImage();
                // There is no crop yet, such as before the asynchronous load has set a bitmap. The
                // tap is ignored and the screen stays open.
                if (cropped == null) {
                    return;
                }
                Uri uri = saveBitmapToUri(CropActivity.this, cropped);
                setResult(Activity.RESULT_OK, new Intent().putExtra("profile_pic_uri", uri.toString()));
                finish();
            }
        });
    }
}
