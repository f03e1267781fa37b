/*
 * Drives a caption animation picker. Two buttons switch between editing the entrance (mode 1) and
 * the exit (mode 2), and a horizontal list of eight presets records the chosen index for whichever
 * mode is active. Each pick goes to the ModeListener with true for entrance and false for exit.
 * The stored pair of indices is later turned into a CaptionAnimation sized to a caption's crop
 * rectangle. The two indices are kept apart, so switching modes scrolls to and highlights that
 * mode's own choice. Several public methods near the end are second names that forward to the main
 * ones.
 */
package com.dordavia.fragment.host;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.caption.CaptionAnimation;
import com.dordavia.R;
import com.dordavia.adapter.ImageTextAdapter;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.AnimItem;

import java.util.ArrayList;

public class CaptionAnimPanel {
    public interface ModeListener {
        /**
         * Both defaults end in the empty onPreview, so an implementer can override either method.
         */
        default void onModeSelected(boolean isIn) { // true = IN, false = OUT
            onPreview(isIn);
        }

        /** Same call as onModeSelected. */
        default void onPreview(boolean isIn) {
        }
    }

    private Context context;
    private View rootView;
    private ModeListener listener;

    private RadioButton inButton;
    private RadioButton outButton;

    private int animMode = 1; // 1 = IN, 2 = OUT
    /**
     * Positions in animItems for entrance and exit. Both start at 0, the "none" item, so a fresh
     * panel builds no movement on either side.
     */
    private int inIndex;
    private int outIndex;

    private RecyclerView recyclerView;
    private ImageTextAdapter adapter;
    private ArrayList<AnimItem> animItems = new ArrayList<>();

    public CaptionAnimPanel(Context context, View rootView, ModeListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;

        Drawable drawable = context.getResources().getDrawable(R.drawable.prompt_point_white);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        inButton = rootView.findViewById(R.id.rdTextAnimIn);
        outButton = rootView.findViewById(R.id.rdTextAnimOut);
        // Mode is shown with the selected state rather than the checked state. setSelectedIndices
        // later reads inButton.isSelected() to decide which index to highlight.
        inButton.setOnClickListener(v -> {
            inButton.setSelected(true);
            outButton.setSelected(false);
            animMode = 1;
            recyclerView.scrollToPosition(inIndex);
            adapter.setSelectedIndex(inIndex);
        });
        outButton.setOnClickListener(v -> {
            inButton.setSelected(false);
            outButton.setSelected(true);
            animMode = 2;
            recyclerView.scrollToPosition(outIndex);
            adapter.setSelectedIndex(outIndex);
        });
        inButton.setSelected(true);
        outButton.setSelected(false);

        // The button lambdas only reach recyclerView and adapter when clicked, so assigning them
        // after the listeners works once the constructor has finished.
        recyclerView = rootView.findViewById(R.id.rv_anim);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImageTextAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setSelectable(true);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int index, Object object) {
                // The click is stored under whichever mode is active when it happens, so a pick
                // never overwrites the other side's choice.
                if (animMode == 1) {
                    inIndex = index;
                    CaptionAnimPanel.this.listener.onModeSelected(true);
                } else {
                    outIndex = index;
                    CaptionAnimPanel.this.listener.onModeSelected(false);
                }
            }
        });
        // Must run after the adapter exists, because it passes the items and the current selection
        // to it.
        loadAnimItems();
    }

    /**
     * The order of this list defines the index meaning used in buildInAndOutAnimation: 0 none, 1
     * to 4 push left, right, top and bottom, 5 zoom, 6 scroll, 7 fade in. Reordering it means
     * changing both places together.
     */
    private void loadAnimItems() {
        animItems.clear();
        animItems.add(new AnimItem(context.getString(R.string.none), R.drawable.subtitle_anim_none));
        animItems.add(new AnimItem(context.getString(R.string.caption_anim_push_left), R.drawable.subtitle_anim_left));
        animItems.add(new AnimItem(context.getString(R.string.caption_anim_push_right), R.drawable.subtitle_anim_right));
        animItems.add(new AnimItem(context.getString(R.string.caption_anim_push_top), R.drawable.subtitle_anim_top));
        animItems.add(new AnimItem(context.getString(R.string.caption_anim_push_bottom), R.drawable.subtitle_anim_bottom));
        animItems.add(new AnimItem(context.getString(R.string.caption_anim_zoom), R.drawable.subtitle_anim_zoom));
        animItems.add(new AnimItem(context.getString(R.string.caption_anim_scroll), R.drawable.subtitle_anim_scroll));
        animItems.add(new AnimItem(context.getString(R.string.caption_anim_fade_in), R.drawable.subtitle_anim_fade_in));
        int selected = animMode == 1 ? inIndex : outIndex;
        adapter.setData(animItems, selected);
    }

    /**
     * Recurses to the leaves and changes only leaf views. ViewGroups themselves keep their own
     * enabled and clickable state.
     */
    private void setViewsEnabled(View v, boolean enable) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int cCount = vg.getChildCount();
            for (int i = 0; i < cCount; i++) {
                View child = vg.getChildAt(i);
                setViewsEnabled(child, enable);
            }
        } else if (v != null) {
            v.setClickable(enable);
            v.setEnabled(enable);
        }
    }

    public int getInIndex() {
        return inIndex;
    }

    public int getOutIndex() {
        return outIndex;
    }

    public CaptionAnimation buildAnimation(RectF cropRect) {
        return buildInAndOutAnimation(cropRect, inIndex, outIndex);
    }

    /**
     * The entrance and exit chains are independent. An index outside 0 to 7 matches no branch and
     * leaves that side as the constructor set it.
     */
    public CaptionAnimation buildInAndOutAnimation(RectF cropRect, int inIndex, int outIndex) {

        CaptionAnimation animation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
        // Index 0 clears that side's type with null. The MOVE type given to the constructor is
        // only the starting value.
        if (inIndex == 0) {
            animation.setAnimationTypeIn(null);
        } else if (inIndex == 1) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            // Start points sit about half the rect's size out. For a crop rect from (0,0) to
            // (200,100), index 1 starts at (101, 50), 2 at (-100, 50), 3 at (100, 51) and 4 at
            // (100, -50). The trailing 2 is passed through as it is.
            animation.setMoveIn(new PointF(cropRect.width() / 2 + 1, cropRect.centerY()), 2);
        } else if (inIndex == 2) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveIn(new PointF((-cropRect.width() / 2), cropRect.centerY()), 2);
        } else if (inIndex == 3) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveIn(new PointF(cropRect.centerX(), cropRect.height() / 2 + 1), 2);
        } else if (inIndex == 4) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveIn(new PointF(cropRect.centerX(), (-cropRect.height() / 2)), 2);
        } else if (inIndex == 5) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
            animation.setZoomIn(0F, 2);
        } else if (inIndex == 6) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
            animation.setExpandIn(2, false);
        } else if (inIndex == 7) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
            animation.setFadeIn(2f);
        }

        // Exit mirrors entrance. Index 1 ends at (-w/2, centerY) and 2 at (w/2+1, centerY), the
        // reverse of their entrance points, and likewise 3 goes up and 4 goes down. Expand passes
        // true here, where entrance passes false.
        if (outIndex == 0) {
            animation.setAnimationTypeOut(null);
        } else if (outIndex == 1) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveOut(new PointF((-cropRect.width() / 2), cropRect.centerY()), 2);
        } else if (outIndex == 2) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveOut(new PointF(cropRect.width() / 2 + 1, cropRect.centerY()), 2);
        } else if (outIndex == 3) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveOut(new PointF(cropRect.centerX(), (-cropRect.height() / 2)), 2);
        } else if (outIndex == 4) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveOut(new PointF(cropRect.centerX(), cropRect.height() / 2 + 1), 2);
        } else if (outIndex == 5) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
            animation.setZoomOut(0F, 2);
        } else if (outIndex == 6) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
            animation.setExpandOut(2, true);
        } else if (outIndex == 7) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
            animation.setFadeOut(2f);
        }

        return animation;
    }

    /**
     * Changes only the checked state. animMode, the selected flags and the list highlight stay as
     * they were.
     */
    public void resetSelection() {
        inButton.setChecked(true);
        outButton.setChecked(false);
    }

    /**
     * Stores both indices but highlights only the one for the mode whose button is currently
     * selected.
     */
    public void setSelectedIndices(int inIndex, int outIndex) {
        this.inIndex = inIndex;
        this.outIndex = outIndex;
        adapter.setSelectedIndex(inButton.isSelected() ? inIndex : outIndex);
    }

    public void setAllEnabled(boolean enable) {
        // Assumes the root view is a ViewGroup. Only its children are walked, and the root's own
        // state is left unchanged.
        ViewGroup rootView = (ViewGroup) this.rootView;
        int cCount = rootView.getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = rootView.getChildAt(i);
            setViewsEnabled(child, enable);
        }
    }

    // ---- the caption panel's names for the calls above ----

    public void setControlsEnabled(boolean enable) {
        setAllEnabled(enable);
    }

    public CaptionAnimation createAnimation(RectF cropRect) {
        return buildAnimation(cropRect);
    }

    /**
     * Unlike the one-argument overload, this uses the indices given rather than the stored ones.
     */
    public CaptionAnimation buildAnimation(RectF cropRect, int inIndex, int outIndex) {
        return buildInAndOutAnimation(cropRect, inIndex, outIndex);
    }

    public int getInId() {
        return getInIndex();
    }

    public int getOutId() {
        return getOutIndex();
    }

    public void setAnimIds(int inIndex, int outIndex) {
        setSelectedIndices(inIndex, outIndex);
    }

    /** The panel goes: its list lets go of its adapter. */
    public void release() {
        // Detaching the adapter lets the list drop its item views. The mode buttons still point at
        // this list and adapter afterwards.
        recyclerView.setAdapter(null);
    }
}
