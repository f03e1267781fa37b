/*
 * Full-screen viewer activity for one image URL passed as the "image_url" intent extra. It shows a
 * progress bar, starts a Glide load into a circular image view with a placeholder, and hides the
 * bar from the request listener once the load either succeeds or fails. The close button routes to
 * the normal back handling.
 */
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
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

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

        // May be null if the extra was not set; the load below handles that case.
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

        // Made visible before the request starts, so it covers the time until one of the listener
        // callbacks below runs.
        progressBar.setVisibility(View.VISIBLE);

        try {

            // A null or empty URL is replaced by a fixed string so Glide always gets a non-empty
            // model, and the placeholder drawable is shown until a result arrives.
            com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(TextUtils.isEmpty(imageUrl) ? "null" : imageUrl).placeholder(R.drawable.profile_image_placeholder);
            // Both callbacks return false, so Glide still does its own handling of the target
            // afterward; the listener only hides the progress bar.
            requestBuilder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> trg, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable res, Object m, Target<Drawable> trg, com.bumptech.glide.load.DataSource da, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(profileImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
