/*
 * Shows one search banner as a page, with its image, title and action button, all read from a
 * BannerItem stored in the arguments. Tapping the button or the image runs the branch for the
 * banner's type. Each branch uploads a "banner_click" event with the banner's type and id, then
 * opens sound videos, a hashtag or reaction list, a user profile added over the main menu
 * container, category videos or a playlist screen. An image tap first asks the parent, which must
 * be an AllSearchVideosFragment, to refresh its results. A banner whose type matches no branch
 * does nothing beyond that refresh.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.CategoryRelatedVideos.CategoryRelatedVideosActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.reaction.ReactsVideosListActivity;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.ResultCallback;

import org.json.JSONObject;

public class SliderImageView extends Fragment {

    ImageView imageView;
    /**
     * Set to the hosting activity in onCreateView and used for the Glide request, the events and
     * the playlist intent.
     */
    Context context;
    /**
     * Replaced in onCreateView by the banner read from the arguments, so a value set through the
     * two-argument constructor does not last past view creation.
     */
    BannerItem data;

    /**
     * Stores the context and banner directly. newInstance does not use this constructor, and
     * onCreateView overwrites both values.
     */
    public SliderImageView(Context context, BannerItem path) {
        this.context = context;
        data = path;
    }


    /**
     * Puts the banner in the arguments under "imagePath", which requires BannerItem to be
     * Serializable; the context argument is not stored. Arguments survive fragment recreation,
     * while plain fields do not.
     */
    public static SliderImageView newInstance(Context context, BannerItem path) {

        Bundle args = new Bundle();
        SliderImageView fragment = new SliderImageView();
        args.putSerializable("imagePath", path);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Uploads the banner click event with id "banner_click", description "search" and a JSON name
     * such as {"type":"category","type_id":"12"} for a category banner with id 12. Errors are only
     * printed. The sound and hash_tag branches build the same event inline instead of calling
     * this.
     */
    private void sendBannerEvent(String type, String typeId) {
        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId("banner_click");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("type_id", typeId);
            videoStats.setName(jsonObject.toString());
            videoStats.setDescription("search");
            AppHelper.startEventUpload(context, videoStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.item_slider_image, container, false);
        imageView = view.findViewById(R.id.slider_image);
        // Without arguments, getArguments() returns null and this line throws, so the fragment
        // must come from newInstance or have arguments set.
        data = (BannerItem) getArguments().getSerializable("imagePath");
        Log.d("On IMAGE", "SLIDER");
        Log.d("On IMAGE", "SLIDER" + data.title);
        Log.d("On IMAGE", "SLIDER" + data.buttonColor);
        Log.d("On IMAGE", "SLIDER" + data.hideButton);
        context = getActivity();
        // Skips the memory cache but caches both the source and the transformed image on disk, so
        // reloads come from disk. The placeholder shows until the image arrives.
        Glide.with(context).load(data.imagePath)
                .skipMemoryCache(true)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)))
                .into(imageView);
        TextView title = view.findViewById(R.id.txtTitle);
        title.setText(data.title);

        TextView btnTitle = view.findViewById(R.id.txtBtnTitle);
        btnTitle.setText(data.buttonTitle);

        // An empty color keeps the layout's own button background. Otherwise Color.parseColor
        // needs a form such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException for
        // anything it cannot parse. The corner radius is 8 pixels.
        if (!data.buttonColor.isEmpty()) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(8);
            gradientDrawable.setColor(Color.parseColor(data.buttonColor));
            btnTitle.setBackground(gradientDrawable);
        }

        // GONE removes the button from the layout rather than leaving empty space.
        btnTitle.setVisibility(data.hideButton ? View.GONE : View.VISIBLE);

        // Has the same branches as the image listener below, tried in order; a type that matches
        // none of them does nothing.
        btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (data.type.equals("sound")) {
                    try {
                        VideoStats videoStats = new VideoStats();
                        videoStats.setId("banner_click");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", data.type);
                        jsonObject.put("type_id", data.typeId);
                        videoStats.setName(jsonObject.toString());
                        videoStats.setDescription("search");
                        AppHelper.startEventUpload(context, videoStats);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(getActivity(), SoundRelatedVideosActivity.class);
                        intent.putExtra("sound_id", data.typeId);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (data.typeId.startsWith("#") && data.type.equals("hash_tag")) {

                    try {

                        VideoStats videoStats = new VideoStats();
                        videoStats.setId("banner_click");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", data.type);
                        jsonObject.put("type_id", data.typeId);
                        videoStats.setName(jsonObject.toString());
                        videoStats.setDescription("search");
                        AppHelper.startEventUpload(context, videoStats);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Banners with a topic open the reaction screen, others the hashtag videos
                        if (data.topicId != null && !data.topicId.isEmpty()) {
                            Intent intent = new Intent(getContext(), ReactsVideosListActivity.class);
                            intent.putExtra("video_id", data.videoId);
                            intent.putExtra("sources", "Banner");
                            intent.putExtra("topicId", data.topicId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), HashTagVideosActivity.class);
                            intent.putExtra("tag", data.typeId);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (data.type.equals("profile")) {
                    sendBannerEvent(data.type, data.typeId);
                    // The result callback is empty, so anything the profile reports back is
                    // ignored.
                    UserProfileFragment userProfileFragment = new UserProfileFragment(new ResultCallback() {
                        @Override
                        public void onResult(Bundle bundle) {

                        }
                    });
                    // The profile is added on top of the activity's MainMenuFragment container
                    // rather than replacing it. It also goes on the back stack, so Back removes it
                    // with the reverse animations.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", data.typeId);
                    userProfileFragment.setArguments(bundle);
                    transaction.addToBackStack(null);
                    transaction.add(R.id.MainMenuFragment, userProfileFragment).commit();
                } else if (data.type.equals("category")) {
                    sendBannerEvent(data.type, data.typeId);
                    Intent intent = new Intent(getActivity(), CategoryRelatedVideosActivity.class);
                    intent.putExtra("sources", AllSearchVideosFragment.class.getSimpleName());
                    // typeId must be a decimal integer such as "12"; otherwise Integer.valueOf
                    // throws NumberFormatException, and this branch has no try.
                    intent.putExtra("category_id", Integer.valueOf(data.typeId));
                    startActivity(intent);

                } else if (data.type.equals("playlist")) {
                    sendBannerEvent(data.type, data.typeId);
                    String sectionId = data.typeId;
                    Intent intent = new Intent(context, PlayListSongsActivity.class);
                    intent.putExtra("section_id", Integer.valueOf(sectionId));
                    intent.putExtra("fromAddSound", "n");
                    intent.putExtra("section_title", data.sectionTitle);
                    intent.putExtra("last_key", "");
                    // Started for a result with request code 987. As with categories, the section
                    // id must parse as an integer.
                    startActivityForResult(intent, 987);
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast requires the parent to be an AllSearchVideosFragment. The refresh runs
                // before the banner's own action.
                AllSearchVideosFragment fragment = (AllSearchVideosFragment) getParentFragment();
                fragment.refreshResults();
                if (data.type.equals("sound")) {
                    try {
                        VideoStats videoStats = new VideoStats();
                        videoStats.setId("banner_click");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", data.type);
                        jsonObject.put("type_id", data.typeId);
                        videoStats.setName(jsonObject.toString());
                        videoStats.setDescription("search");
                        AppHelper.startEventUpload(context, videoStats);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(getActivity(), SoundRelatedVideosActivity.class);
                        intent.putExtra("sound_id", data.typeId);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (data.typeId.startsWith("#") && data.type.equals("hash_tag")) {

                    try {

                        VideoStats videoStats = new VideoStats();
                        videoStats.setId("banner_click");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", data.type);
                        jsonObject.put("type_id", data.typeId);
                        videoStats.setName(jsonObject.toString());
                        videoStats.setDescription("search");
                        AppHelper.startEventUpload(context, videoStats);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (data.topicId != null && !data.topicId.isEmpty()) {
                            Intent intent = new Intent(getContext(), ReactsVideosListActivity.class);
                            intent.putExtra("video_id", data.videoId);
                            intent.putExtra("sources", "Banner");
                            intent.putExtra("topicId", data.topicId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), HashTagVideosActivity.class);

                            intent.putExtra("tag", data.typeId);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (data.type.equals("profile")) {
                    sendBannerEvent(data.type, data.typeId);
                    UserProfileFragment userProfileFragment = new UserProfileFragment(new ResultCallback() {
                        @Override
                        public void onResult(Bundle bundle) {

                        }
                    });
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", data.typeId);
                    userProfileFragment.setArguments(bundle);
                    transaction.addToBackStack(null);
                    transaction.add(R.id.MainMenuFragment, userProfileFragment).commit();
                } else if (data.type.equals("category")) {
                    sendBannerEvent(data.type, data.typeId);
                    Intent intent = new Intent(getActivity(), CategoryRelatedVideosActivity.class);
                    intent.putExtra("sources", AllSearchVideosFragment.class.getSimpleName());
                    intent.putExtra("category_id", Integer.valueOf(data.typeId));
                    startActivity(intent);

                } else if (data.type.equals("playlist")) {
                    // On the image path, a playlist id that fails to parse is caught and printed
                    // here.
                    try {
                        sendBannerEvent(data.type, data.typeId);
                        String sectionId = data.typeId;
                        Intent intent = new Intent(context, PlayListSongsActivity.class);
                        intent.putExtra("section_id", Integer.valueOf(sectionId));
                        intent.putExtra("fromAddSound", "n");
                        intent.putExtra("section_title", data.sectionTitle);
                        intent.putExtra("last_key", "");
                        startActivityForResult(intent, 987);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Public no-argument constructor that newInstance and the fragment framework use to create and
     * recreate this fragment.
     */
    public SliderImageView() {
    }
}
