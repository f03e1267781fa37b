/*
 * Runs the album screen. The launch helpers put the media type, camera switch and pick limits into
 * an intent, and onCreate reads them back to put up a video, photo or mixed picker fragment. The
 * fragment reports taps to onMediaSelected, which flips the item and lets checkItem keep the
 * picked list within maxCount; onSelectionChanged then updates the counter and redraws the
 * fragment. Done, a one-pick tap and a camera result all end in finishWithPaths, which turns the
 * paths into media objects and sets the result; subclasses override it to shape a different
 * result.
 */
package com.dordavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alvaza.base.gallery.IImage;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dordavia.adapter.GalleryAdapter2;
import com.dordavia.api.SdkEntry;
import com.dordavia.fragment.BackHandler;
import com.dordavia.fragment.PhotoSelectFragment;
import com.dordavia.fragment.VideoPhotoSelectFragment;
import com.dordavia.fragment.VideoSelectFragment;
import com.dordavia.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's album: lists the device's videos, photos or both, lets the user pick up to a limit
 * (a single pick returns at once) and hands the picks back as paths under "album_result" and as
 * media under "extra_media_list". A picture taken with the camera tile returns at once.
 */
public class SelectMediaActivity extends AppCompatActivity implements
        PhotoSelectFragment.PhotoSelectCallback, BackHandler, GalleryAdapter2.GalleryListener {

    /**
     * The format types. onCreate maps 1 to the video picker, 2 to the photo picker, and any other
     * value, 0 included, to the mixed one.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTO = 2;

    /**
     * The launch helpers write these intent keys and onCreate reads them. A key renamed on one
     * side alone makes onCreate fall back to its defaults without any error.
     */
    static final String EXTRA_FORMAT_TYPE = "extra_format_type";
    static final String EXTRA_HIDE_CAMERA = "extra_hide_camera";
    static final String EXTRA_MAX_COUNT = "extra_max_count";
    static final String EXTRA_MIN_COUNT = "extra_min_count";
    static final String EXTRA_APPEND = "extra_append";
    public static final String EXTRA_MEDIA_LIST = "extra_media_list";
    public static final String EXTRA_IS_EXT_PIC = "extra_media_objects_ext_isextpic";
    /**
     * onActivityResult matches this request code to take a camera picture as the single result.
     */
    private static final int REQUEST_CAMERA = 105;

    /**
     * The picked items, in tap order; finishWith returns their paths in this order.
     */
    private final List<MediaItem> picked = new ArrayList<>();
    /**
     * The pick limit. -1 (the default) or 0 means no limit. 1 switches to single-pick mode, where
     * a tap replaces the earlier pick and returns at once.
     */
    private int maxCount;
    /**
     * The picks needed before Done returns. It is never below 1, so Done with nothing picked only
     * shows a toast.
     */
    private int minCount;
    private boolean hideCamera;
    private Fragment picker;
    private TextView countView;

    /** An album folder: its name, the media shown for it and how many it holds. */
    public static class MediaDirectory {
        private final String dirName;
        private final IImage cover;
        private final int size;

        public MediaDirectory(String dirName, IImage cover, int size) {
            this.dirName = dirName;
            this.cover = cover;
            this.size = size;
        }

        public String getDirName() {
            return dirName;
        }

        public IImage getCover() {
            return cover;
        }

        public int getSize() {
            return size;
        }
    }

    /**
     * This helper always uses request code 0, so the caller's onActivityResult must expect 0. It
     * is the only helper here that sets minCount.
     */
    public static void launch(Activity activity, boolean hideCamera, boolean append,
                              int formatType, int minCount, int maxCount) {
        activity.startActivityForResult(intent(activity, formatType, hideCamera, maxCount)
                .putExtra(EXTRA_MIN_COUNT, minCount).putExtra(EXTRA_APPEND, append), 0);
    }

    public static void selectMedia(Context context, boolean hideCamera, int formatType,
                                   int maxCount, int requestCode) {
        start(context, intent(context, formatType, hideCamera, maxCount), requestCode);
    }

    public static void openAlbum(Context context, boolean hideCamera, int formatType,
                                 int maxCount, int requestCode) {
        selectMedia(context, hideCamera, formatType, maxCount, requestCode);
    }

    /** Picks one medium of the given type. */
    public static void startForResult(Context context, int formatType, boolean hideCamera,
                                      int requestCode) {
        start(context, intent(context, formatType, hideCamera, 1), requestCode);
    }

    public static void openForResult(Context context, int formatType, boolean hideCamera,
                                     int requestCode) {
        startForResult(context, formatType, hideCamera, requestCode);
    }

    /** Adds media of any type to the edited video; selectable is how many (-1: no limit). */
    public static void appendMedia(Activity activity, boolean hideCamera, int selectable,
                                   int requestCode) {
        appendMediaWithType(activity, hideCamera, true, TYPE_ALL, selectable, requestCode);
    }

    public static void appendMediaWithType(Activity activity, boolean hideCamera, boolean append,
                                           int formatType, int selectable, int requestCode) {
        activity.startActivityForResult(intent(activity, formatType, hideCamera, selectable)
                .putExtra(EXTRA_APPEND, append), requestCode);
    }

    private static Intent intent(Context context, int formatType, boolean hideCamera, int maxCount) {
        return new Intent(context, SelectMediaActivity.class)
                .putExtra(EXTRA_FORMAT_TYPE, formatType)
                .putExtra(EXTRA_HIDE_CAMERA, hideCamera)
                .putExtra(EXTRA_MAX_COUNT, maxCount);
    }

    static void start(Context context, Intent intent, int requestCode) {
        // Only an Activity can get the result back. From any other context the album opens in a
        // new task, and no result comes back to the caller.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media);
        Intent intent = getIntent();
        // SdkEntry.openAlbum names the type as its album mode and lets the user pick freely
        int formatType = intent.getIntExtra(EXTRA_FORMAT_TYPE,
                intent.getIntExtra(SdkEntry.EXTRA_ALBUM_MODE, TYPE_ALL));
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, -1);
        minCount = Math.max(1, intent.getIntExtra(EXTRA_MIN_COUNT, 1));
        hideCamera = intent.getBooleanExtra(EXTRA_HIDE_CAMERA, false);
        countView = findViewById(R.id.select_media_count);
        findViewById(R.id.select_media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.select_media_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with minCount 2 and one pick, the toast names 2 and the screen
                // stays open.
                if (picked.size() < minCount) {
                    Toast.makeText(SelectMediaActivity.this,
                            getString(R.string.select_media_at_least, minCount),
                            Toast.LENGTH_SHORT).show();
                } else {
                    finishWith(picked);
                }
            }
        });
        if (formatType == TYPE_VIDEO) {
            picker = new VideoSelectFragment();
        } else if (formatType == TYPE_PHOTO) {
            picker = new PhotoSelectFragment();
        } else {
            picker = new VideoPhotoSelectFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.select_media_container, picker).commit();
        // Draws the counter once at start, as 0 or as 0/max.
        onSelectionChanged();
    }

    /** A tapped item is picked or put back; a single pick returns at once. */
    @Override
    public void onMediaSelected(MediaItem item) {
        // A null tap is ignored, so the counter and the picked list stay as they were.
        if (item == null) {
            return;
        }
        // The flag is flipped before checkItem runs, because checkItem reads it to tell a pick
        // from a put-back.
        item.selected = !item.selected;
        // Over the limit, the flip is undone so the item shows unpicked again. For example, with
        // maxCount 3 and three items picked, a fourth tap returns 2 and only a toast follows.
        if (checkItem(item) == 2) {
            item.selected = !item.selected;
            onLimitReached();
        } else if (maxCount == 1 && item.selected) {
            // With maxCount 1, checkItem has just replaced any earlier pick, so picked holds only
            // this item.
            finishWith(picked);
            return;
        }
        onSelectionChanged();
    }

    /** 0: the pick stands; 2: over the limit, the pick is undone. */
    @Override
    public int checkItem(MediaItem item) {
        // A put-back just leaves the list; removing an item that is not in it does nothing.
        if (!item.selected) {
            picked.remove(item);
            return 0;
        }
        // Limit 1 is left out here because a new single pick replaces the old one instead of being
        // refused.
        if (maxCount > 0 && picked.size() >= maxCount && maxCount != 1) {
            return 2;
        }
        if (maxCount == 1) {
            for (MediaItem other : picked) {
                other.selected = false;
            }
            picked.clear();
        }
        picked.add(item);
        return 0;
    }

    @Override
    public void onLimitReached() {
        Toast.makeText(this, getString(R.string.select_media_limit, maxCount),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSelectionChanged() {
        // Shows, for example, 2/5 with a limit and just 2 without one.
        countView.setText(maxCount > 0 ? picked.size() + "/" + maxCount
                : String.valueOf(picked.size()));
        // Each picker type names its redraw method differently, so the current fragment is matched
        // by class.
        if (picker instanceof PhotoSelectFragment) {
            ((PhotoSelectFragment) picker).notifyAdapter();
        } else if (picker instanceof VideoSelectFragment) {
            ((VideoSelectFragment) picker).notifyDataChanged();
        } else if (picker instanceof VideoPhotoSelectFragment) {
            ((VideoPhotoSelectFragment) picker).notifyDataChanged();
        }
    }

    @Override
    public void onActionClick(int position) {
    }

    @Override
    public boolean shouldShowAddButton() {
        return false;
    }

    @Override
    public boolean hasCameraItem() {
        return !isCameraDisabled();
    }

    @Override
    public boolean isCameraDisabled() {
        // The camera tile shows only when neither the caller nor the SDK's UI configuration turns
        // it off.
        return hideCamera || !SdkEntry.getSdkService().getUIConfig().enableAlbumCamera;
    }

    private void finishWith(List<MediaItem> items) {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaItem item : items) {
            paths.add(item.media.getDataPath());
        }
        finishWithPaths(paths);
    }

    protected void finishWithPaths(ArrayList<String> paths) {
        ArrayList<MediaObject> medias = new ArrayList<>();
        // A path that cannot become a media object aborts the whole result. The error is toasted,
        // no result is set and the screen stays open.
        try {
            for (String path : paths) {
                medias.add(new MediaObject(this, path));
            }
        } catch (InvalidArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        // The same picks go out twice: as paths under the SDK's album result key, and as media
        // objects under extra_media_list.
        data.putStringArrayListExtra(SdkEntry.ALBUM_RESULT, paths);
        data.putParcelableArrayListExtra(EXTRA_MEDIA_LIST, medias);
        data.putExtra(EXTRA_IS_EXT_PIC, 0);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty camera answers are ignored, and the album stays open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra(ExtPhotoActivity.EXTRA_PHOTO_PATH);
            if (path != null) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(path);
                finishWithPaths(paths);
            }
        }
    }
}
