/*
 * Lists the audio files in the device's media store, sorted by title, as rows of title and
 * formatted length. When the host is a MoreMusicActivity, a tapped track's path, title and
 * duration go to it. load fills the track list and the adapter together, so a row's position
 * indexes its track; onMoreClicked reruns it.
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
 * The device's music (the media store's audio), name and length; a tap hands the file to the
 * music screen. "More" scans again.
 */
public class LocalMusicFragment extends BaseV4Fragment {

    /**
     * Each entry is {path, title, duration in ms as text}, in the same order as the adapter's
     * rows.
     */
    private final List<String[]> tracks = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean hideMenu;

    /**
     * This is read only in onCreateView, so it takes effect only when set before the view is
     * created.
     */
    public void setHideMenu(boolean hide) {
        hideMenu = hide;
    }

    /**
     * This needs the adapter that onCreateView builds.
     */
    public void onMoreClicked() {
        load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dordavia_local_music_layout, container, false);
        findView(R.id.local_music_title).setVisibility(hideMenu ? View.GONE : View.VISIBLE);
        ListView list = findView(R.id.local_music_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setEmptyView(findView(R.id.local_music_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] track = tracks.get(position);
                if (getActivity() instanceof MoreMusicActivity) {
                    ((MoreMusicActivity) getActivity()).onMusicPicked(track[0], track[1],
                            Integer.parseInt(track[2]));
                }
            }
        });
        load();
        return rootView;
    }

    private void load() {
        // Both are cleared together so a rescan keeps positions aligned.
        tracks.clear();
        adapter.clear();
        Cursor cursor = requireContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION}, null, null,
                MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection order: data, title, duration.
                    String[] track = {cursor.getString(0), cursor.getString(1),
                            String.valueOf(cursor.getInt(2))};
                    tracks.add(track);
                    adapter.add(track[1] + "  " + TimeFormatter.format(cursor.getInt(2)));
                }
            } finally {
                // The cursor is closed in finally so an exception while reading does not leave it
                // open.
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }
}
