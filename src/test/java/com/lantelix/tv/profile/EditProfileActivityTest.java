package com.lantelix.tv.profile;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

/** J35: an edit of names, bio and a cropped profile picture is kept by the server and shown again. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    @Test
    public void editedNamesBioAndCroppedPictureAreKeptAndShownAgain() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        Application app = ApplicationProvider.getApplicationContext();
        MediaStoreStandIn.install(app.getContentResolver());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(edit);

        edit.<EditText>findViewById(R.id.firstname_edit).setText("Mia");
        edit.<EditText>findViewById(R.id.lastname_edit).setText("Berg");
        edit.<EditText>findViewById(R.id.user_bio_edit).setText("Tango and tea");
        edit.findViewById(R.id.save_btn).performClick();
        waitUntil(() -> "Tango and tea".equals(me.profile.optString("bio")));
        assertEquals("Mia", me.profile.getString("firstName"));
        assertEquals("Berg", me.profile.getString("lastName"));

        edit.findViewById(R.id.upload_pic_btn).performClick();
        androidx.appcompat.app.AlertDialog source = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        source.getListView().performItemClick(null, 1, 1);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        CropImageView cropView = crop.findViewById(R.id.cropImageView);
        waitUntil(() -> cropView.getCroppedImage() != null);
        crop.findViewById(R.id.doneCrop).performClick();
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        waitUntil(() -> me.profile.optString("profilePic").contains("/files/"));
        Intent profile = new Intent(app, UserProfileActivity.class).putExtra("link", me.userId);
        UserProfileActivity shown = Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
        waitUntil(() -> "Tango and tea".equals(shown.<TextView>findViewById(R.id.tv_bio).getText().toString()));
        assertEquals("Mia Berg", shown.<TextView>findViewById(R.id.tv_full_name).getText().toString());
        assertTrue(me.profile.getString("profilePic").startsWith(backend.baseUrl()));
    }

    @Test
    public void usernameCheckAnswersFromTheServersUsers() throws Exception {
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText username = edit.findViewById(R.id.username_edit);
        TextView status = edit.findViewById(R.id.text_edit_uname);

        username.setText("Ravi");
        status.performClick();
        waitUntil(() -> "Not Available".equals(status.getText().toString()));

        username.setText("maya_lind");
        status.performClick();
        waitUntil(() -> "Available".equals(status.getText().toString()));
    }
}
