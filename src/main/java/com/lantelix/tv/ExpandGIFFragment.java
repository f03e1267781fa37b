/*
 * Shows a single GIF full-screen inside a fragment: onCreateView inflates the layout, reads the
 * URL from the fragment arguments, wires the close button to the host activity's back handling,
 * and hands the URL to Glide to draw into the GifImageView.
 */
package com.lantelix.tv;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import pl.droidsonroids.gif.GifImageView;

public class ExpandGIFFragment extends Fragment {

    GifImageView gifImage;
    ProgressBar progressBar;
    int screenHeight, screenWidth;
    ImageButton closeButton;
    String imageUrl;
    View rootView;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expand_gif, container, false);
        context = getContext();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Needs the fragment to be attached to an activity, since getActivity() is dereferenced
        // directly here and in the close handler.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        // The fragment must be created with an arguments Bundle holding the "image_url" key,
        // because getArguments() is used without a null check.
        imageUrl = getArguments().getString("image_url");

        closeButton = (ImageButton) rootView.findViewById(R.id.close_gallery);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        progressBar =  rootView.findViewById(R.id.p_bar);
        gifImage = (GifImageView) rootView.findViewById(R.id.single_image);

        // DiskCacheStrategy.NONE keeps the downloaded file out of Glide's disk cache, so each
        // opening of this fragment fetches the GIF again.
        Glide.with(context).load(imageUrl).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(gifImage);

        return rootView;
    }
}
