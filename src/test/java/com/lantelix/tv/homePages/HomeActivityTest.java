/*
 * Robolectric tests that reach the home screen the way a launch would. openFromSplash builds the
 * splash, waits for the activity it starts and builds HomeActivity from that exact intent. The
 * shared backend from AppTestSupport is reset before each test, and tests that need server
 * settings put them in before launching, so the splash and home read them. Tabs are checked
 * through the fragment in fragment_container after the main looper is idled, and links and
 * shortcuts through the next activity home starts. The upload test drives VideoUploadService by
 * hand and binds home to that same instance.
 */
package com.lantelix.tv.homePages;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.CategoryRelatedVideos.CategoryRelatedVideosActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.notifications.NotifFragment;
import com.lantelix.tv.profile.MyProfileFragment;
import com.lantelix.tv.profile.UserProfileActivity;
import com.lantelix.tv.reaction.ReactsVideosListActivity;
import com.lantelix.tv.search.SearchFragment;
import com.lantelix.tv.services.VideoUploadService;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.videoEditor.VideoUploadActivity;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;
import com.lantelix.tv.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** After the splash the home screen opens with its tabs, and the record button offers the creator's choices. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Application context shared by the helpers; shadowOf(app) exposes the queue of activities and
     * services started through it.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void freshServer() {
        // Clears the shared backend's settings, users and videos, so state from an earlier test
        // cannot change this one's launch.
        backend.reset();
    }

    private HomeActivity openFromSplash() {
        return openFromSplash(null);
    }

    /** Starts the app with this launch (null: its icon) and opens the home screen that the splash starts. */
    private HomeActivity openFromSplash(Intent launch) {
        // setup() takes the splash through create, start and resume, so its launch logic is
        // already running when the wait below begins.
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        // The splash starts home asynchronously, so peek, which leaves the intent queued, is
        // polled until something appears; only then is the intent taken.
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        Intent home = splash.getNextStartedActivity();
        // The splash only records its start request; home is built here from that intent so its
        // data and extras reach HomeActivity.
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    private static Fragment shownTab(HomeActivity home) {
        // Fragment changes from a tab selection are posted to the main looper; idling it first
        // makes sure the container holds the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The home feed's Following pager, once the feed shows. */
    private static View followingFeed(HomeActivity home) {
        // The pager may not exist right after home is built, so the lookup is retried until it
        // appears instead of failing at once.
        waitUntil(() -> home.findViewById(R.id.viewPagerFollowing) != null);
        return home.findViewById(R.id.viewPagerFollowing);
    }

    /** The screen that home opens for this exampleapp:// link, opened from outside the app. */
    private Intent opened(String link, Class<?> screen) {
        HomeActivity home = openFromSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://" + link)));
        // Takes the first activity home started. If home started nothing, next is null and the
        // following line throws, failing the test.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeOpensOnTheHomeTabAndTheRecordButtonShowsTheCreatorOptions() {
        HomeActivity home = openFromSplash();

        // Home must open on the first bottom-navigation item, that item must be HOME_ITEM_ID, and
        // the creator options start hidden.
        assertEquals(HomeActivity.HOME_ITEM_ID, home.binding.bottomNavigation.getSelectedItemId());
        assertEquals(HomeActivity.HOME_ITEM_ID, home.binding.bottomNavigation.getMenu().getItem(0).getItemId());
        assertEquals(View.GONE, home.binding.creatorOptionsLayout.getVisibility());

        // The record button reveals the creator options together with a close button; closing them
        // brings the record button back.
        home.binding.recordButton.performClick();
        assertEquals(View.VISIBLE, home.binding.creatorOptionsLayout.getVisibility());
        assertEquals(View.VISIBLE, home.binding.closeButton.getVisibility());

        home.binding.closeButton.performClick();
        assertEquals(View.GONE, home.binding.creatorOptionsLayout.getVisibility());
        assertEquals(View.VISIBLE, home.binding.recordButton.getVisibility());
    }

    @Test
    public void choosingAnotherTabClosesTheCreatorOptions() {
        HomeActivity home = openFromSplash();
        home.binding.recordButton.performClick();

        // setSelectedItemId goes through the navigation listener as a tap would, so the open
        // creator options must be hidden on this path too.
        home.binding.bottomNavigation.setSelectedItemId(R.id.navigation_profile);

        assertEquals(R.id.navigation_profile, home.binding.bottomNavigation.getSelectedItemId());
        assertEquals(View.GONE, home.binding.creatorOptionsLayout.getVisibility());
    }

    @Test
    public void theTabsShowTheInboxAndTheProfileAndTheCameraOpensTheRecorder() {
        HomeActivity home = openFromSplash();

        home.binding.bottomNavigation.setSelectedItemId(R.id.navigation_inbox);
        // Each selection is followed by idling the looper so the replacing fragment is attached
        // before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotifFragment);
        home.binding.bottomNavigation.setSelectedItemId(R.id.navigation_profile);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyProfileFragment);

        home.binding.recordButton.performClick();
        // The creator options are opened first and then openCameraText is clicked; the screen it
        // must start is VideoEditorActivity.
        home.binding.openCameraText.performClick();
        assertEquals(VideoEditorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The tab that the server's metadata names (tabMeta.onLaunch) is the feed home opens on. */
    @Test
    public void homeOpensTheFeedOfTheServersDefaultTab() throws Exception {
        // onLaunch is "following" and tabs is an empty object; if the Following pager is visible
        // after launch, home honoured the server's choice.
        backend.settings.put("tabMeta", new JSONObject().put("onLaunch", "following").put("tabs", new JSONObject()));

        assertEquals(View.VISIBLE, followingFeed(openFromSplash()).getVisibility());
    }

    /** Each app shortcut that the splash creates opens its screen. */
    @Test
    public void eachAppShortcutOpensItsScreen() {
        // A first launch lets the splash register the dynamic shortcuts; the wait below expects
        // exactly four of them.
        openFromSplash();
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        waitUntil(() -> manager.getDynamicShortcuts().size() == 4);
        Map<String, Intent> shortcuts = new HashMap<>();
        for (ShortcutInfo shortcut : manager.getDynamicShortcuts()) {
            // Shortcuts are keyed by their URI authority (search, chat, followingfeed and record
            // are looked up below), so each one can be relaunched through the splash.
            shortcuts.put(shortcut.getIntent().getData().getAuthority(), shortcut.getIntent());
        }

        // Each shortcut intent goes back through the splash, as a launcher would send it, and the
        // resulting home is checked for its tab, its feed or the recorder it starts.
        assertTrue(shownTab(openFromSplash(shortcuts.get("search"))) instanceof SearchFragment);
        assertTrue(shownTab(openFromSplash(shortcuts.get("chat"))) instanceof NotifFragment);
        assertEquals(View.VISIBLE, followingFeed(openFromSplash(shortcuts.get("followingfeed"))).getVisibility());
        HomeActivity home = openFromSplash(shortcuts.get("record"));
        assertEquals(VideoEditorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A link of each kind that the player routes opens its screen from the app's start. */
    @Test
    public void aLinkOfEachKindOpensItsScreen() {
        // Each line launches one link and reads the extra the target screen received. The hashtag
        // id arrives with a leading # and the category id arrives as an int.
        assertEquals("v7", opened("video?videoId=v7", VideoPlayerActivity.class).getStringExtra("link"));
        // For video_id_list only the fromRecoPush flag is checked, with false as the default, so a
        // missing extra fails the test.
        assertTrue(opened("video_id_list?videoId=v7", VideoPlayerActivity.class).getBooleanExtra("fromRecoPush", false));
        assertEquals("#dance", opened("hashtag?id=dance", HashTagVideosActivity.class).getStringExtra("tag"));
        assertEquals("s3", opened("soundvideo?id=s3", SoundRelatedVideosActivity.class).getStringExtra("sound_id"));
        assertEquals(4, opened("category?id=4", CategoryRelatedVideosActivity.class).getIntExtra("category_id", 0));
        assertEquals("v7", opened("reaction?videoId=v7", ReactsVideosListActivity.class).getStringExtra("video_id"));
        assertEquals("u5", opened("profile?userId=u5", UserProfileActivity.class).getStringExtra("link"));
    }

    /** The next start that home asks of the upload service (the host lists its binding among them too). */
    private Intent nextUploadStart() {
        Intent started;
        // Skips queued service starts whose action is not startservice, such as the binding entry.
        // If none matches, the queue returns null and getAction throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!"startservice".equals(started.getAction()));
        return started;
    }

    /** Home shows the post's upload failing while the server refuses it, and its retry posting it. */
    @Test
    public void aRefusedUploadShowsItsFailureAndTheRetryPostsIt() throws Exception {
        openFromSplash();
        // Uploading needs the auth token the splash obtains, so the test waits until that token is
        // stored in shared preferences.
        waitUntil(() -> !AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "").isEmpty());
        // The system's upload service, which home starts and binds to.
        VideoUploadService service = Robolectric.buildService(VideoUploadService.class).create().get();
        // Bind requests for the upload service are answered with this instance's binder, so home
        // and the test's onStartCommand calls share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoUploadService.class), service.onBind(null));
        // A small MP4 is written under the cache directory and described to the media reader, so
        // the post screen accepts it as a real video.
        File clip = TestClips.smallMp4(new File(app.getCacheDir(), "rec/clip.mp4"), 30);
        TestClips.describeToMediaReader(clip.getPath(), 1000);
        VideoUploadActivity post = Robolectric.buildActivity(VideoUploadActivity.class,
                new Intent(app, VideoUploadActivity.class).putExtra("video_path", clip.getPath())).setup().get();
        // Posting hands off to home. Maintenance mode is switched on before the service runs, so
        // the server refuses the first upload.
        post.findViewById(R.id.ll_post).performClick();
        backend.settings.put("maintenance_mode", true);
        // Home is built from the activity the post screen started, which carries the post's
        // details.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // The test calls onStartCommand itself with start id 1; the retry below uses start id 2.
        service.onStartCommand(nextUploadStart(), 0, 1);
        waitUntil(() -> home.binding.uploadTitleText.length() > 0);
        assertEquals(View.VISIBLE, home.binding.uploadedLayout.getVisibility());
        assertEquals(View.VISIBLE, home.binding.retryText.getVisibility());
        // No video reached the server while maintenance mode was on.
        assertTrue(backend.videos.isEmpty());

        // With maintenance mode off, tapping retry makes home ask for another start, which is
        // again delivered by hand.
        backend.settings.put("maintenance_mode", false);
        home.binding.retryText.performClick();
        service.onStartCommand(nextUploadStart(), 0, 2);
        waitUntil(() -> backend.videos.size() == 1);
        waitUntil(() -> home.binding.retryText.getVisibility() == View.GONE);
        assertEquals("Your Video is uploaded Successfully", home.binding.uploadTitleText.getText().toString());
    }
}
