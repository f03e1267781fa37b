/*
 * Lets the user choose an editor background from a photo or video in an embedded gallery, from a
 * file returned by a separate media picker, or from a list of colors, and pushes each choice live
 * to a BackgroundListener. setSelection is meant to run before the view is created, because it
 * supplies the listener, the starting media path, the starting color value and the alpha to
 * restore on exit. The panel switches between a menu mode and a gallery mode by toggling the
 * visibility of menuLayout and the gallery container. Leaving compares the chosen path and color
 * with the starting ones and asks before a change is discarded.
 */
package com.dordavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity2;
import com.dordavia.demo.zishuo.adapter.ColorAdapter;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.MediaItem;
import com.dordavia.ui.ScrollLayout;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.glide.GlideImageLoader;

public class BackgroundZishuoFragment extends BaseFragment {
    protected ScrollLayout scrollLayout;
    private LinearLayout menuLayout;
    private Button addLocalButton;
    private ColorAdapter colorAdapter;
    private RecyclerView colorRecycler;
    private GalleryFragment galleryFragment;
    /**
     * Alpha handed back to the listener on leaving; setSelection overwrites the default of 100.
     */
    private int defaultVolume = 100;
    private RadioGroup mediaTypeGroup;
    private RadioButton videoRadio;
    private RadioButton photoRadio;
    private PlayerController callback;

    private BackgroundListener selectionListener;
    /**
     * Media path currently applied; it starts equal to currentPath, so an untouched panel counts
     * as unchanged.
     */
    private String selectedPath = null;
    /**
     * Color value currently applied, or null while a media path is in use.
     */
    private String selectedColor = null;
    /**
     * Starting media path and starting color value from setSelection; leaving without keeping the
     * changes sends these two back to the listener.
     */
    private String originalPath, currentPath;
    /**
     * Gallery callback for videos: a null item opens the full media picker with request code 400
     * and the flag set to true, and any other item collapses the gallery and applies its file
     * path.
     */
    private GalleryFragment.MediaListener gallerySelectListener = new GalleryFragment.MediaListener() {
        @Override
        public void onMediaSelected(MediaItem item) {
            if (item == null) {
                SelectMediaActivity2.openForResult(getContext(), true, 400);
            } else {
                scrollLayout.setExpanded(false, getContext(), false);
                String path = item.media.getDataPath();
                applyBackgroundPath(path);
            }
        }
    };
    /**
     * Same as the video callback, but opens the picker with the flag set to false.
     */
    private GalleryFragment.MediaListener photoSelectListener = new GalleryFragment.MediaListener() {
        @Override
        public void onMediaSelected(MediaItem item) {
            if (item == null) {
                SelectMediaActivity2.openForResult(getContext(), false, 400);
            } else {
                scrollLayout.setExpanded(false, getContext(), false);
                String path = item.media.getDataPath();
                applyBackgroundPath(path);
            }
        }
    };
    /**
     * Enabled flag sent through onEnabledChanged; tapping the current color again, or tapping the
     * preview, flips it.
     */
    private boolean toggleState = true;
    private ImageView backgroundImage;
    /**
     * Pixel height used to size the collapsed gallery in onCreateView; setPreviewHeight must run
     * before then to take effect.
     */
    private int defaultHeight = 500;

    /**
     * In gallery mode this returns to the menu, restores the starting source on the listener and
     * clears selectedPath. In menu mode it exits directly when neither path nor color differs from
     * the start, and shows the discard dialog otherwise. Example: with start path A and start
     * color null, choosing color C makes selectedColor C, which fails the null and equals checks,
     * so the dialog appears. The menu branch calls the listener directly, so setSelection must
     * have set one.
     */
    private void handleLeftButton() {
        if (menuLayout.getVisibility() == View.GONE) {
            findView(R.id.fragmentParent).setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            scrollLayout.setExpanded(false, getContext(), false);
            mediaTypeGroup.setVisibility(View.GONE);
            if (selectionListener != null) {
                selectionListener.onSourceChanged(currentPath, originalPath);
                selectedPath = null;
            }
        } else {
            if ((selectedPath == null || selectedPath.equals(currentPath)) && (selectedColor == null || selectedColor.equals(originalPath))) {
                selectionListener.onAlphaChanged(defaultVolume);
                callback.onBack();
            } else {
                showDiscardDialog();
            }
        }
    }

    /**
     * Runs from onViewCreated, after initViews has found the radio buttons and the color list used
     * here.
     */
    private void initGalleryAndColors() {
        galleryFragment = GalleryFragment.newInstance();
        videoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryFragment != null) galleryFragment.showVideos();
            }
        });
        photoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryFragment != null) galleryFragment.showPhotos();
            }
        });
        if (galleryFragment == null) galleryFragment = GalleryFragment.newInstance();
        // The gallery opens on videos when the video radio button is checked at this point.
        galleryFragment.setVideoFirst(mediaTypeGroup.getCheckedRadioButtonId() == R.id.rbVideo);
        galleryFragment.setActionListener(new GalleryFragment.ActionListener() {
            @Override
            public void onChangeSizeClick() {
                scrollLayout.setExpanded(!scrollLayout.isExpanded(), getContext(), false);
            }

            @Override
            public void onVideoTabSelected() {

            }

            @Override
            public void onPhotoTabSelected() {

            }
        });
        galleryFragment.setMediaCallback(new GalleryFragment.MediaCallback() {
            @Override
            public void onVideoSelected(MediaItem item) {
                gallerySelectListener.onMediaSelected(item);
            }

            @Override
            public void onPhotoSelected(MediaItem item) {
                photoSelectListener.onMediaSelected(item);
            }

            @Override
            public void onTabChanged(boolean isVideo) {
                // Keeps the radio group in step when the gallery switches tabs itself.
                mediaTypeGroup.check(isVideo ? R.id.rbVideo : R.id.rbPhoto);
            }
        });
        // Places the gallery in the fragmentParent container, which stays hidden until the
        // add-local button shows it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentParent, galleryFragment);
        transaction.commit();
        colorAdapter = new ColorAdapter(getContext(), 1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // A position of -1 is ignored.
                if (position != -1) {
                    colorAdapter.setSelectedPosition(position);
                    if (selectionListener != null) {
                        // Clicking the selected color again toggles it
                        if (!TextUtils.isEmpty(selectedColor) && selectedColor.equals((String) item)) {
                            toggleState = !toggleState;
                        } else {
                            // A different color resets alpha to 100, sends the color with a null
                            // path, and re-enables the background.
                            selectionListener.onAlphaChanged(100);
                            selectedColor = (String) item;
                            selectionListener.onSourceChanged(null, selectedColor);
                            toggleState = true;
                        }
                        // Sent after both branches, so each tap reports the resulting state:
                        // tapping the same color three times sends true, false, true.
                        selectionListener.onEnabledChanged(toggleState);
                    }
                }
            }
        });
    }


    /**
     * Must run before initGalleryAndColors, which uses the views found here; the preview starts on
     * currentPath.
     */
    private void initViews() {
        scrollLayout = findView(R.id.collageScrollLayout);
        mediaTypeGroup = findView(R.id.rgFormat);
        videoRadio = findView(R.id.rbVideo);
        photoRadio = findView(R.id.rbPhoto);
        menuLayout = findView(R.id.ll_menu);
        addLocalButton = findView(R.id.btn_add_local);
        colorRecycler = findView(R.id.rv_color);
        backgroundImage = findView(R.id.iv_bg);
        updatePreview(currentPath);
        mediaTypeGroup.setVisibility(View.GONE);
        findView(R.id.recycleParent).setVisibility(View.GONE);
        findView(R.id.tvTitle).setVisibility(View.GONE);
        findView(R.id.mediaTypeLayout).setVisibility(View.VISIBLE);
        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLeftButton();
            }
        });
        // Unlike the left button, leaving gallery mode here keeps the gallery choice on the
        // listener; in menu mode it confirms through callback.onSure.
        findView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() == View.GONE) {
                    findView(R.id.fragmentParent).setVisibility(View.GONE);
                    menuLayout.setVisibility(View.VISIBLE);
                    scrollLayout.setExpanded(false, getContext(), false);
                    mediaTypeGroup.setVisibility(View.GONE);
                } else {
                    callback.onSure();
                }
            }
        });
        addLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to gallery mode and clears the color highlight, but keeps selectedColor
                // itself.
                findView(R.id.fragmentParent).setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                mediaTypeGroup.setVisibility(View.VISIBLE);
                colorAdapter.setSelectedPosition(-1);
            }
        });
        // With a selected path and no highlighted color, a tap toggles the background on or off.
        // With a highlighted color, it switches back to selectedPath at full alpha and clears the
        // color. With no selected path, it only clears the highlight.
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPath != null) {
                    if (colorAdapter.getSelectedPosition() == -1) {
                        toggleState = !toggleState;
                        selectionListener.onEnabledChanged(toggleState);
                    } else {
                        toggleState = true;
                        selectionListener.onAlphaChanged(100);
                        selectionListener.onEnabledChanged(toggleState);
                        colorAdapter.setSelectedPosition(-1);
                        selectedColor = null;
                        selectionListener.onSourceChanged(selectedPath, null);
                    }
                } else colorAdapter.setSelectedPosition(-1);
            }
        });
    }

    public static BackgroundZishuoFragment newInstance() {
        return new BackgroundZishuoFragment();
    }

    /**
     * selectedPath is recorded only when a listener exists, so without one the preview changes but
     * the exit check still sees no change.
     */
    private void applyBackgroundPath(String path) {
        updatePreview(path);
        if (selectionListener != null) {
            selectionListener.onSourceChanged(path, null);
            selectedPath = path;
        }
    }

    /**
     * Confirming restores the starting alpha and source and then leaves; the cancel button only
     * closes the dialog.
     */
    private void showDiscardDialog() {
        DialogHelper.createDialog(getContext(), getString(R.string.dialog_tips), getString(R.string.cancel_all_changed), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                selectionListener.onAlphaChanged(defaultVolume);
                if (selectionListener != null) selectionListener.onSourceChanged(currentPath, originalPath);
                callback.onBack();
            }
        }, false, null).show();
    }

    /**
     * An empty or null path hides the preview instead of loading an image.
     */
    private void updatePreview(String path) {
        if (TextUtils.isEmpty(path)) {
            backgroundImage.setVisibility(View.GONE);
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
            GlideImageLoader.loadImage(backgroundImage, path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 400 matches the one the gallery listeners pass to the media picker; the
        // chosen path arrives as a String extra, and an empty result is dropped.
        if (resultCode == Activity.RESULT_OK && requestCode == 400) {
            String path = data.getStringExtra("extra_media_list");
            if (!TextUtils.isEmpty(path)) {
                applyBackgroundPath(path);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement PlayerController; it receives onSure and onBack when
        // the panel closes.
        callback = (PlayerController) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zishuo_background, container, false);
        initViews();
        Rect rect = new Rect();
        container.getGlobalVisibleRect(rect);
        rect = new Rect();
        ((ViewGroup) container.getParent()).getGlobalVisibleRect(rect);
        // Gives the scroll layout its collapsed height as a fraction of the container's parent: a
        // defaultHeight of 500 in a 2000-pixel parent yields 0.25. Adding 0.0f makes the division
        // floating-point. The container must be non-null and have a ViewGroup parent.
        scrollLayout.setDefaultHeight(defaultHeight / (rect.height() + 0.0f));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGalleryAndColors();
    }

    /**
     * Supplies the listener, the starting media path, the starting color value and the alpha to
     * restore; selectedPath begins equal to path, so the panel starts out unchanged.
     */
    public void setSelection(BackgroundListener listener, String path, String originalPath, int volume) {
        this.selectionListener = listener;
        this.currentPath = path;
        this.originalPath = originalPath;
        this.selectedPath = path;
        this.defaultVolume = volume;
    }

    public void setPreviewHeight(int height) {
        this.defaultHeight = height;
    }

    @Override
    public int handleBack() {
        // A back press runs the same logic as the left button, then returns whatever
        // BaseFragment.handleBack returns.
        handleLeftButton();
        return super.handleBack();
    }

    /**
     * onSourceChanged receives a media path or a color value, with null in the unused slot except
     * when the starting pair is restored; onEnabledChanged shows or hides the background;
     * onAlphaChanged receives the alpha, which is 100 for each new pick.
     */
    public interface BackgroundListener {
        void onSourceChanged(String mediaPath, String colorValue);

        void onEnabledChanged(boolean enabled);

        void onAlphaChanged(int volume);
    }
}
