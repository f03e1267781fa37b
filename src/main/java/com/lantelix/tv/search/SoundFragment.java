/*
 * Shows the search tab's sound page, a layout with two buttons that each open a full-screen list
 * activity. onCreateView inflates the layout and wires both buttons before returning it, so the
 * listeners exist as soon as the view is shown.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantelix.tv.R;

public class SoundFragment extends Fragment {

    Button playlistButton;
    Button collectionButton;
    View rootView;

    public SoundFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    /**
     * Looks the buttons up by id in the freshly inflated view, so it must run after inflation.
     * Neither click passes extras, so SoundPlayListActivity starts with no seeded list and
     * requests its own first page.
     */
    private void setupButtons(View view){
        playlistButton = view.findViewById(R.id.btn1);
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SoundPlayListActivity.class);
                startActivity(intent);
                // Runs after startActivity so the new screen slides in from the bottom while this
                // one leaves through the top.
                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });

        collectionButton = view.findViewById(R.id.btn2);
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SoundCollectionListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_sound_fragment, container, false);

        setupButtons(rootView);

        return rootView;
    }

}
