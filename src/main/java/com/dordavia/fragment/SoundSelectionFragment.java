/*
 * Lists the media store's audio files whose title contains a keyword from the fragment's
 * arguments, or every audio file when the keyword is null or empty, sorted by title. Each row
 * becomes an AudioMusicInfo spanning the whole sound, from 0 to its duration. Tapping a row passes
 * it to the listener's onSelected, and tapping the title calls onCancel. The listener is kept in a
 * plain field, not in the arguments.
 */
package com.dordavia.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dordavia.R;
import com.dordavia.model.AudioMusicInfo;
import com.dordavia.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound effect library shown inside the sound panel: the device's sounds whose title holds
 * the catalogue keyword (all of them without one); a tap hands the whole sound back.
 */
public class SoundSelectionFragment extends BaseV4Fragment {

    private static final String ARG_KEYWORD = "keyword";
    private static final String ARG_MIN = "min";

    private final List<AudioMusicInfo> sounds = new ArrayList<>();
    private SelectionListener listener;

    public interface SelectionListener {
        void onSelected(AudioMusicInfo musicInfo);

        void onCancel();
    }

    /**
     * Keyword and min go into the arguments Bundle, which the fragment framework keeps across
     * recreation.
     */
    public static SoundSelectionFragment newInstance(String musicKeyword, String min) {
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, musicKeyword);
        args.putString(ARG_MIN, min);
        SoundSelectionFragment fragment = new SoundSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dordavia_local_music_layout, container, false);
        findView(R.id.local_music_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(),
                android.R.layout.simple_list_item_1);
        String keyword = getArguments() == null ? null : getArguments().getString(ARG_KEYWORD);
        // The keyword is bound as an argument and wrapped in % on both sides, so "rain" matches a
        // title such as "Heavy rain". A % or _ inside the keyword still acts as a wildcard.
        String selection = TextUtils.isEmpty(keyword) ? null : MediaStore.Audio.Media.TITLE + " LIKE ?";
        String[] args = TextUtils.isEmpty(keyword) ? null : new String[]{"%" + keyword + "%"};
        Cursor cursor = inflater.getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION}, selection, args,
                MediaStore.Audio.Media.TITLE);
        // The list is cleared so a recreated view starts with sounds matching the new adapter's
        // rows.
        sounds.clear();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AudioMusicInfo info = new AudioMusicInfo();
                    info.setPath(cursor.getString(0));
                    info.setName(cursor.getString(1));
                    // A start of 0 and an end equal to the duration select the whole sound.
                    info.setStart(0);
                    info.setEnd(cursor.getInt(2));
                    info.setDuration(cursor.getInt(2));
                    sounds.add(info);
                    adapter.add(info.getName() + "  " + TimeFormatter.format(info.getDuration()));
                }
            } finally {
                cursor.close();
            }
        }
        ListView list = findView(R.id.local_music_list);
        list.setAdapter(adapter);
        list.setEmptyView(findView(R.id.local_music_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    listener.onSelected(sounds.get(position));
                }
            }
        });
        return rootView;
    }
}
