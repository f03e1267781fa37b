package com.lantelix.tv;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.n.q;
import com.bumptech.glide.o.j.i_2;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows the image from the "image_url" intent extra in a circular view, with a spinner while it
 * loads.
 */
public class ExpandImageActivity extends Activity {

    CircleImageView profileImage;
    int screenHeight, screenWidth;
    ImageButton closeButton;
    String imageUrl;
    ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_expand_image);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        imageUrl = getIntent().getStringExtra("image_url");

        closeButton = (ImageButton) findViewById(R.id.close_gallery);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar =  findViewById(R.id.p_bar);
        profileImage = (CircleImageView) findViewById(R.id.single_image);

        // The spinner is shown before the request starts, and both listener callbacks below hide
        // it.
        progressBar.setVisibility(View.VISIBLE);

        // An exception here is only printed, and the spinner stays visible because nothing else
        // hides it.
        try {

            // A missing or empty extra is replaced by the text "null", so an empty model is never
            // passed; the placeholder drawable shows meanwhile.
            com.bumptech.glide.i_2<Drawable> requestBuilder = Glide.u(this).u(TextUtils.isEmpty(imageUrl) ? "null" : imageUrl).a0(R.drawable.profile_image_placeholder);
            requestBuilder.F0(new com.bumptech.glide.o.e_2<Drawable>() {
                @Override
                public boolean a(@Nullable q e, Object model, i_2<Drawable> trg, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean b(Drawable res, Object m, i_2<Drawable> trg, com.bumptech.glide.load.a da, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).D0(profileImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
