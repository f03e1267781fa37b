/*
 * Drives the home screen's profile tab into the edit screen and back against the test backend,
 * checking that name, bio and picture edits end up in the server's user profile and show again on
 * the tab. Each edit test signs in, uses profileTab to wait until the tab shows server data, and
 * uses openEdit to build the edit screen from the intent the tab started while home is stopped.
 * backToProfile then resumes home and waits for a fresh profile read. The username check test
 * builds the edit screen on its own. backend is shared static state and is reset before each test.
 */
package com.lantelix.tv.profile;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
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

import com.lantelix.tv.ExpandImageActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.homePages.HomeActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

/** An edit of names, bio or a cropped profile picture, made from the profile tab, is kept by the server and shown there. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Before
    public void freshServer() {
        // Clears the shared backend so users, profiles and recorded calls from an earlier test
        // don't carry into this one.
        backend.reset();
    }

    /** The profile tab of home, once it shows what the server holds, and the edit screen opened from it. */
    private MyProfileFragment profileTab(ActivityController<HomeActivity> home, BackendServer.User me) throws Exception {
        // Set before the tab opens, so the bio waited for below can only come from the tab's read
        // of the server.
        me.profile.put("bio", "Dancing on weekends");
        home.get().findViewById(R.id.navigation_profile).performClick();
        // Tapping the navigation item swaps the fragment asynchronously, and the cast below needs
        // that swap to be done.
        waitUntil(() -> home.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyProfileFragment);
        MyProfileFragment tab = (MyProfileFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waiting on the bio text, not just the view, means the server's answer has been bound
        // before any edit starts.
        waitUntil(() -> tab.getView() != null && "Dancing on weekends".equals(text(tab, R.id.tv_bio)));
        return tab;
    }

    private EditProfileActivity openEdit(ActivityController<HomeActivity> home, MyProfileFragment tab) {
        // Robolectric records the started intent instead of launching it, so the edit screen is
        // built from that intent by hand.
        tab.getView().findViewById(R.id.tv_edit_profile).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Pausing and stopping home mirrors it being covered by the edit screen; backToProfile
        // restarts it, and that restart is what makes the tab read the profile again.
        home.pause().stop();
        return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    }

    /** Back on the profile tab once the edit screen closed: it reads the profile from the server again. */
    private void backToProfile(ActivityController<HomeActivity> home, EditProfileActivity edit) {
        // Save and back must both finish the edit screen before home comes back, as on a device.
        waitUntil(edit::isFinishing);
        // Reads are counted before the restart so the wait below passes only on a new read;
        // otherwise the read made when the tab first opened would satisfy it. Example: with 1 read
        // before, the wait needs 2.
        long reads = profileReads();
        home.restart().start().resume();
        waitUntil(() -> profileReads() > reads);
    }

    private static long profileReads() {
        // The trailing space limits the match to this exact path; each matching call entry counts
        // once.
        return backend.calls.stream().filter(call -> call.startsWith("/users/profileDetails ")).count();
    }

    @Test
    public void editedNamesAndBioAreKeptByTheServerAndShownOnTheProfileTab() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        MyProfileFragment tab = profileTab(home, me);
        EditProfileActivity edit = openEdit(home, tab);

        // The fields are set directly; only the save tap sends them to the server.
        edit.<EditText>findViewById(R.id.firstname_edit).setText("Mia");
        edit.<EditText>findViewById(R.id.lastname_edit).setText("Berg");
        edit.<EditText>findViewById(R.id.user_bio_edit).setText("Tango and tea");
        edit.findViewById(R.id.save_btn).performClick();
        backToProfile(home, edit);

        // The tab shows the first and last name joined by a space.
        waitUntil(() -> "Tango and tea".equals(text(tab, R.id.tv_bio)) && "Mia Berg".equals(text(tab, R.id.tv_full_name)));
        assertEquals("Mia", me.profile.getString("firstName"));
        assertEquals("Berg", me.profile.getString("lastName"));
        assertEquals("Tango and tea", me.profile.getString("bio"));
    }

    @Test
    public void aCroppedPictureIsKeptByTheServerAndOpensFullSizeFromTheProfileTab() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        Application app = ApplicationProvider.getApplicationContext();
        // Installed before home starts, so the app's media store inserts and streams go to memory
        // and can be read back.
        MediaStoreStandIn.install(app.getContentResolver());
        // Granted up front so the edit screen doesn't stop to ask for storage access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        MyProfileFragment tab = profileTab(home, me);
        EditProfileActivity edit = openEdit(home, tab);
        ShadowActivity shadow = shadowOf(edit);

        edit.findViewById(R.id.upload_pic_btn).performClick();
        androidx.appcompat.app.AlertDialog source = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source dialog is the one that starts ACTION_PICK, as the assertion below
        // checks.
        source.getListView().performItemClick(null, 1, 1);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 PNG in the cache gives the crop screen a real image to decode.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returned as the pick result, the file's URI leads the edit screen to start the crop
        // screen, whose intent is read next.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        CropImageView cropView = crop.findViewById(R.id.cropImageView);
        // The crop view loads the image asynchronously; tapping done before it has an image would
        // crop nothing.
        waitUntil(() -> cropView.getCroppedImage() != null);
        crop.findViewById(R.id.doneCrop).performClick();
        // The crop screen's result code and intent are handed back to the edit screen by hand.
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload counts as done once the server's profile points under the server's own
        // /files/ path.
        waitUntil(() -> me.profile.optString("profilePic").startsWith(backend.baseUrl() + "/files/"));
        edit.findViewById(R.id.Goback).performClick();
        // The back button raises a confirmation dialog, and its tv_back button closes the edit
        // screen, which backToProfile waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_back).performClick();
        backToProfile(home, edit);
        // The tab has taken in the server's answer (the picture it shows) before the tap.
        waitUntil(() -> me.profile.optString("profilePic").equals(MyProfileFragment.profilePicUrl));

        tab.getView().findViewById(R.id.user_image).performClick();

        Intent expand = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ExpandImageActivity.class.getName(), expand.getComponent().getClassName());
        // The expand screen must receive the same URL the server holds.
        assertEquals(me.profile.getString("profilePic"), expand.getStringExtra("image_url"));
    }

    @Test
    public void usernameCheckAnswersFromTheServersUsers() throws Exception {
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText username = edit.findViewById(R.id.username_edit);
        TextView status = edit.findViewById(R.id.text_edit_uname);

        // This differs only in case from the taken username ravi, yet it is expected to be
        // reported Not Available.
        username.setText("Ravi");
        // Tapping the status text runs the check, and the answer arrives asynchronously, hence the
        // waits.
        status.performClick();
        waitUntil(() -> "Not Available".equals(status.getText().toString()));

        username.setText("maya_lind");
        status.performClick();
        waitUntil(() -> "Available".equals(status.getText().toString()));
    }

    private static String text(MyProfileFragment tab, int id) {
        // Returns null rather than throwing while the view is missing, so it can be polled inside
        // waitUntil.
        return tab.getView().<TextView>findViewById(id) == null ? null : tab.getView().<TextView>findViewById(id).getText().toString();
    }
}
