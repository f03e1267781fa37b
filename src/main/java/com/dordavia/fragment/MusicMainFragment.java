/*
 * Shows three menu entries (music, sound effects and voice-over) and forwards each tap to a
 * MainMenuListener supplied through setListener. Before forwarding, each tap records the tapped
 * view id, which callers can read with getClickedId and reset to -1 with clearClickedId.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dordavia.R;

public class MusicMainFragment extends BaseFragment {
    private AppCompatTextView txtMusic, txtSfx, txtVoiceover;
    /**
     * -1 means no entry has been tapped since creation or since the last clearClickedId.
     */
    private int clickedId = -1;

    //  监听器
    private MainMenuListener listener;

    private void bindViews() {
        txtMusic = findView(R.id.txt_music);
        txtSfx = findView(R.id.txt_sfx);
        txtVoiceover = findView(R.id.txt_voiceover);
    }

    /**
     * The listener is called without a null check, so setListener must run before the first tap.
     */
    private void setClickListeners() {
        txtMusic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickedId = v.getId();
                listener.onMusic();
            }
        });

        txtSfx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickedId = v.getId();
                listener.onSfx();
            }
        });

        txtVoiceover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickedId = v.getId();
                listener.onVoiceover();
            }
        });
    }

    /**
     * The arguments bundle is empty; nothing is read from it here.
     */
    public static MusicMainFragment newInstance() {
        MusicMainFragment fragment = new MusicMainFragment();

        //可以通过bundle传递信息过来
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public int getClickedId() {
        return clickedId;
    }

    public void clearClickedId() {
        clickedId = -1;
    }

    public void setListener(MainMenuListener listener) {
        this.listener = listener;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music_main, container, false);
        bindViews();
        // Views must be bound first, because setClickListeners uses the bound fields.
        setClickListeners();
        return rootView;
    }

    /**
     * 音乐界面监听器
     */
    public interface MainMenuListener {

        void onVoiceover();

        void onSfx();

        void onMusic();
    }
}
