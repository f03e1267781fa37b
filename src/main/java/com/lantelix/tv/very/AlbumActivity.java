/*
 * Lets the user pick an image and forwards its file path to SdkEntry.onCustomizeAlbum. onCreate
 * opens an ACTION_PICK chooser on the data URI this activity was started with. onActivityResult
 * turns the returned URI into a path, either directly from a file URI or from the MediaStore DATA
 * column, and then finishes.
 */
package com.lantelix.tv.very;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dordavia.api.SdkEntry;

import java.util.ArrayList;

public class AlbumActivity extends Activity {
    /**
     * Must equal the literal 1 that onActivityResult checks; otherwise every pick result would be
     * ignored.
     */
    private final int requestCode = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1 && data != null) {
                ArrayList<String> list = new ArrayList<>();
                Uri uri = data.getData();
                // A file URI already holds the path. Any other scheme, such as content, is
                // resolved through the content resolver.
                if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    list.add(uri.getPath());
                } else {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
                    if (actualimagecursor != null) {
                        try {
                            int columnIndex = actualimagecursor.getColumnIndex(proj[0]);
                            // A missing column (index -1), a null cursor or a cursor with no rows
                            // leaves the list empty, and onCustomizeAlbum still receives that
                            // empty list.
                            if (columnIndex >= 0 && actualimagecursor.moveToFirst()) {
                                String img_path = actualimagecursor.getString(columnIndex);
                                list.add(img_path);
                            }
                        } finally {
                            // Closed in finally so the cursor is released even if getString
                            // throws.
                            actualimagecursor.close();
                        }
                    }
                }

                SdkEntry.onCustomizeAlbum(AlbumActivity.this, list);
            }
        }
        // Reached on OK, on cancel and on any other result code, so the activity closes once the
        // picker returns.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(Intent.ACTION_PICK, getIntent().getData());
        startActivityForResult(intent, requestCode);
    }
}
