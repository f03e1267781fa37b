package com.dordavia.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.AlvaZa;
import com.alvaza.exception.InvalidArgumentException;
import com.dordavia.model.ShortVideoInfoImp;
import com.dordavia.utils.EditorDraftStore;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor SDK's entry for the host app: opens the editor on clips or on a draft, the album and
 * the trim screen, deletes drafts, and hands the host's answers (its own album's picks, the trim
 * mode it chose, a cancelled compression) to the SDK screen that waits for them as local
 * broadcasts.
 */
public class SdkEntry {

    /** The editor screen; it reads the extras below. */
    public static final String EDIT_ACTIVITY = "com.dordavia.VideoEditActivity";
    /** The album screen; it answers with {@link #ALBUM_RESULT}. */
    public static final String ALBUM_ACTIVITY = "com.dordavia.SelectMediaActivity";

    public static final String EXTRA_MEDIA_PATHS = "extra_media_paths";
    public static final String EXTRA_DRAFT_ID = "draft_video_id";
    /** true when the editor opens to trim its one clip. */
    public static final String EXTRA_TRIM = "extra_trim";
    public static final String EXTRA_ALBUM_MODE = "extra_album_mode";
    /** ArrayList&lt;String&gt; of the picked media paths in the album's result. */
    public static final String ALBUM_RESULT = "album_result";

    public static final String ACTION_CUSTOM_ALBUM = "com.dordavia.action.CUSTOM_ALBUM";
    public static final String ACTION_TRIM_MODE = "com.dordavia.action.TRIM_MODE";
    public static final String ACTION_CANCEL_COMPRESS = "com.dordavia.action.CANCEL_COMPRESS";
    public static final String EXTRA_TRIM_MODE = "extra_trim_mode";

    private static final SdkService sdkService = new SdkService();
    private static Context appContext;

    public static boolean isInitialized() {
        return AlvaZa.isInitialized();
    }

    public static SdkService getSdkService() {
        return sdkService;
    }

    /**
     * Opens the editor on the given media files; the result comes back under requestCode.
     *
     * @throws InvalidArgumentException when there is no media or a file is missing
     */
    public static void editMedia(Activity activity, ArrayList<String> paths, int requestCode)
            throws InvalidArgumentException {
        checkMedia(paths);
        appContext = activity.getApplicationContext();
        Intent intent = new Intent().setClassName(activity, EDIT_ACTIVITY);
        intent.putStringArrayListExtra(EXTRA_MEDIA_PATHS, paths);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the editor on a saved draft.
     *
     * @throws InvalidArgumentException when the draft is not in the draft store
     */
    public static void onEditDraft(Activity activity, ShortVideoInfoImp draft, int requestCode)
            throws InvalidArgumentException {
        if (draft == null || EditorDraftStore.getInstance().getDraft(draft.getId()) == null) {
            throw new InvalidArgumentException("No such draft");
        }
        appContext = activity.getApplicationContext();
        Intent intent = new Intent().setClassName(activity, EDIT_ACTIVITY);
        intent.putExtra(EXTRA_DRAFT_ID, draft.getId());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void deleteDraft(Context context, ShortVideoInfoImp draft) {
        EditorDraftStore.getInstance().delete(draft);
    }

    /**
     * Opens the SDK's album in the given mode; the picked paths come back in {@link #ALBUM_RESULT}.
     */
    public static void openAlbum(Activity activity, int mode, int requestCode) {
        appContext = activity.getApplicationContext();
        Intent intent = new Intent().setClassName(activity, ALBUM_ACTIVITY);
        intent.putExtra(EXTRA_ALBUM_MODE, mode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the editor to trim one video, as {@link #getSdkService()}'s trim configuration says.
     *
     * @throws InvalidArgumentException when the file is missing
     */
    public static void trimVideo(Activity activity, String path, int requestCode)
            throws InvalidArgumentException {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        checkMedia(paths);
        appContext = activity.getApplicationContext();
        Intent intent = new Intent().setClassName(activity, EDIT_ACTIVITY);
        intent.putStringArrayListExtra(EXTRA_MEDIA_PATHS, paths);
        intent.putExtra(EXTRA_TRIM, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The host's trim-mode chooser answers with the mode it chose.
     */
    public static void videoTrim(Context context, int mode) {
        send(context, new Intent(ACTION_TRIM_MODE).putExtra(EXTRA_TRIM_MODE, mode));
    }

    /**
     * The host's own album answers with the media it picked.
     */
    public static void onCustomizeAlbum(Activity activity, ArrayList<String> paths) {
        send(activity, new Intent(ACTION_CUSTOM_ALBUM).putStringArrayListExtra(ALBUM_RESULT, paths));
    }

    /**
     * Stops the compression that the SDK runs for an upload, if one runs (a compression is only
     * started after one of the calls above, which keep the application context).
     */
    public static void cancelCompressVideo() {
        if (appContext != null) {
            send(appContext, new Intent(ACTION_CANCEL_COMPRESS));
        }
    }

    private static void send(Context context, Intent intent) {
        appContext = context.getApplicationContext();
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    private static void checkMedia(ArrayList<String> paths) throws InvalidArgumentException {
        if (paths == null || paths.isEmpty()) {
            throw new InvalidArgumentException("No media");
        }
        for (String path : paths) {
            if (path == null || !new File(path).exists()) {
                throw new InvalidArgumentException("Media not found: " + path);
            }
        }
    }
}
