/*
 * Uploads a 48 by 32 PNG as a second user's profile picture through the server's upload API, opens
 * that user's profile by id and taps the picture. The test checks that the started intent carries
 * the link the server returned. It also checks that the full-size screen, once its progress bar is
 * gone, shows a bitmap 48 pixels wide.
 */
package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.profile.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

import server.BackendServer;

/** Tapping a profile picture shows the server's picture full size. */
@RunWith(RobolectricTestRunner.class)
public class ExpandImageActivityTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    @Test
    public void profilePictureTapShowsTheUploadedPicture() throws Exception {
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        BackendServer.User other = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Width and height differ, so the width check at the end identifies this picture.
        Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String picture = SocialTestSupport.uploadProfilePicture(other, png.toByteArray());
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", other.userId);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // The profile fills asynchronously; the full name appearing shows the server's answer has
        // arrived before the picture is tapped.
        waitUntil(() -> "Ravi Das".equals(profile.<TextView>findViewById(R.id.tv_full_name).getText().toString()));

        profile.findViewById(R.id.user_image).performClick();

        ShadowActivity shadow = shadowOf(profile);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent expand = shadow.getNextStartedActivity();
        // The image_url extra must equal the profilePic link the server returned for the upload.
        assertEquals(picture, expand.getStringExtra("image_url"));
        ExpandImageActivity full = Robolectric.buildActivity(ExpandImageActivity.class, expand).setup().get();
        // The progress bar going away marks the end of loading the picture.
        waitUntil(() -> full.findViewById(R.id.p_bar).getVisibility() == View.GONE);
        ImageView image = full.findViewById(R.id.single_image);
        // The cast holds only when the loaded image was set as a BitmapDrawable.
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
