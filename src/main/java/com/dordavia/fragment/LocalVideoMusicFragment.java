/*
 * Lists the device's videos from the media store by display name and formatted length, in the
 * provider's default order. When the host is a MoreMusicActivity, a tapped video's path, name and
 * duration in ms go to it. The list is read once per view creation, in onCreateView, with no
 * rescan.
 */
package com.dordavia.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dordavia.MoreMusicActivity;
import com.dordavia.R;
import com.dordavia.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Music taken from the device's videos: a tap hands the video's sound track to the music screen.
 */
public class LocalVideoMusicFragment extends BaseV4Fragment {

    /**
     * Each entry is {path, display name, duration in ms as text}, indexed like the adapter's rows.
     */
    private final List<String[]> videos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dordavia_local_music_layout, container, false);
        // This screen shares the local music layout but always hides its title.
        findView(R.id.local_music_title).setVisibility(View.GONE);
        ListView list = findView(R.id.local_music_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(),
                android.R.layout.simple_list_item_1);
        Cursor cursor = inflater.getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION}, null, null, null);
        // The list is cleared because onCreateView runs again when the view is recreated, and the
        // new adapter starts empty.
        videos.clear();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String[] video = {cursor.getString(0), cursor.getString(1),
                            String.valueOf(cursor.getInt(2))};
                    videos.add(video);
                    adapter.add(video[1] + "  " + TimeFormatter.format(cursor.getInt(2)));
                }
            } finally {
                cursor.close();
            }
        }
        list.setAdapter(adapter);
        list.setEmptyView(findView(R.id.local_music_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] video = videos.get(position);
                // The duration string was built with String.valueOf of an int, so parsing it back
                // gives the same number of ms.
                if (getActivity() instanceof MoreMusicActivity) {
                    ((MoreMusicActivity) getActivity()).onMusicPicked(video[0], video[1],
                            Integer.parseInt(video[2]));
                }
            }
        });
        return rootView;
    }
}
