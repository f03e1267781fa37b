package com.dordavia;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * The album in its one-pick mode: one video or one photo, handed back as its path under
 * "extra_media_list".
 */
public class SelectMediaActivity2 extends SelectMediaActivity {

    public static void openForResult(Context context, boolean video, int requestCode) {
        start(context, new Intent(context, SelectMediaActivity2.class)
                .putExtra(EXTRA_FORMAT_TYPE, video ? TYPE_VIDEO : TYPE_PHOTO)
                .putExtra(EXTRA_MAX_COUNT, 1), requestCode);
    }

    @Override
    protected void finishWithPaths(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MEDIA_LIST, paths.get(0)));
        finish();
    }
}
