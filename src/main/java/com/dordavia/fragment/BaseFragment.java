package com.dordavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.listener.ActivityListener;
import com.dordavia.listener.ThumbnailPaddingProvider;
import com.dordavia.model.ICommon;
import com.dordavia.model.TimelineClip;
import com.dordavia.utils.TimeUtils;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.ui.TipPopupHelper;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for editor fragments. It tracks an active flag across the lifecycle, reads two layout
 * switches from the arguments and picks up host callbacks on attach.
 */
public class BaseFragment extends Fragment {

    protected String fragmentName = this.toString();
    protected String tag = "baseFragment";
    protected View rootView;

    protected Context context;
    protected ActivityListener hostListener;
    protected boolean active = false;
    protected boolean smallFunction = false;
    protected boolean bottomMenuGone;
    protected boolean dirty = false;


    protected ThumbnailPaddingProvider parentListener;

    /**
     * scroll the list so that the given position is shifted by half the visible item count and clamped to the list bounds
     *
     * @param position the position to be shown
     * @param list     the list to scroll
     */
    public static void scrollToCenter(int position, RecyclerView list) {
        // Shifts the target forward by half the visible span, then clamps it to the list. Example:
        // visible items 10..16 and position 20 give 23. With 20 items this is clamped to 19.
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int firstItem = llm.findFirstVisibleItemPosition();
            int lastItem = llm.findLastVisibleItemPosition();
            position += (lastItem - firstItem) / 2;
        }

        // When the layout manager is not a LinearLayoutManager, the position is only clamped to
        // the range 0 to itemCount - 1.
        lm.scrollToPosition(Math.max(0, Math.min(position, lm.getItemCount() - 1)));
    }

    protected void showToast(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void removeChildFragment(Fragment f) {
        if (f != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(f);
            // Allowing state loss keeps this from throwing after the state is saved, but the
            // removal can be lost if the fragment is restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * replace a child fragment inside this fragment
     */
    protected void replaceChildFragment(int id, Fragment f) {
        // An id of 0 means there is no container, so the call is ignored, just as for a null
        // fragment.
        if (id != 0 && f != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(id, f);
            ft.commitAllowingStateLoss();
        }
    }

    public void onSubclassHook() {
    }

    /**
     * as a callback to handle back pressed,
     *
     * @return 0 means keep processing, -1 means consume the back,
     */
    public int handleBack() {
        // By default the host keeps processing the back press. Subclasses return -1 to consume it.
        return 0;
    }

    /**
     * utility method to find a subview in onCreateView(rootView)
     *
     * @return a view found, or null if rootView is not ready
     */
    public <T extends View> T findView(int id) {

        // rootView is only set by subclasses, usually in onCreateView, so earlier lookups return
        // null.
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    /** A subview of the given view (a list row's). */
    protected <T extends View> T findView(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * @deprecated use findView
     */
    @Deprecated
    public View findViewLegacy(int id) {
        return findView(id);
    }

    /**
     * util method to check items' validity
     *
     * @return true if items is not empty, false otherwise
     */
    /**
     * The activity the fragment is attached to, null when detached. getSafeActivity and
     * getBaseActivity are the same.
     */
    public Activity getHostActivity() {
        return isAdded() ? getActivity() : null;
    }

    public Activity getSafeActivity() {
        return getHostActivity();
    }

    public Activity getBaseActivity() {
        return getHostActivity();
    }

    /**
     * The attached context, null when detached.
     */
    public Context getSafeContext() {
        return isAdded() ? getContext() : null;
    }

    public boolean hasItems(List<?> items, int index) {
        return items.size() > 0;
    }

    /** Whether one of the timed items covers pos (ms). */
    public boolean hasItemAt(ArrayList<?> items, int pos) {
        return TimeUtils.findItemAt(items, pos, -1) != null;
    }

    /** The same rule as resolveStart, for a box on the timeline. */
    public int getItemSeekPosition(int playerTime, ICommon item) {
        if (item != null)
            return item.getStart() + 10;
        return playerTime;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is kept only when the host implements its interface. Otherwise it stays
        // null and callers must check it.
        if (context instanceof ActivityListener) {
            hostListener = (ActivityListener) context;
        }
        if (getActivity() instanceof ThumbnailPaddingProvider) {
            parentListener = (ThumbnailPaddingProvider) getActivity();
        }
    }

    /**
     * set up the thumbnail layout based on padding. those logic is used in multiple ui
     *
     * @param iner scrollbar contains lines
     */
    protected final void setupThumbnailLayout(int padding, ThumbNailLines lines, int duration, TimelineHorizontalScrollView iner) {
        int padTmp[] = null;
        int lineSize[];
        LinearLayout.LayoutParams llpTmp;
        iner.setHalfParentWidth(padding);

        // Without padding from the provider, the lines size themselves. The extra inner padding on
        // both sides is taken back out of the margins, so the outer span stays padding + width +
        // padding.
        if (parentListener == null || (padTmp = parentListener.getPadding()) == null) {
            lineSize = lines.updateLayoutWidth(duration, padding);
            llpTmp = new LinearLayout.LayoutParams(lineSize[0] + lines.getpadding() * 2, lineSize[1]);
            llpTmp.setMargins(padding - lines.getpadding(), 0, padding - lines.getpadding(), 0);
        } else {

            // The provider array is read as total width, height, left margin and right margin.
            // Example: {1000, 90, 100, 150} gives a width of (1000 - 250) / 1.5 = 500 and a height
            // of 60.
            int realWidth = padTmp[0];
            realWidth -= padTmp[2] + padTmp[3];
            // Compound division by a double narrows back to int, so 751 / 1.5 also gives 500.
            realWidth /= 1.5;

            lineSize = new int[]{realWidth, (int) (padTmp[1] / 1.5)};

            lines.setWidthAndBuffer(duration, lineSize);
            llpTmp = new LinearLayout.LayoutParams(realWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            llpTmp.setMargins(padTmp[2], 0, padTmp[3], 0);
        }
        // Both branches end here, so the scroll view always gets the final line width and
        // duration.
        iner.setLineWidth(lineSize[0]);
        iner.setDuration(duration);
        lines.setLayoutParams(llpTmp);
    }


    /**
     * With a clip, 10 is added to its start (a start of 2000 gives 2010). The selected value is
     * used only when there is no clip.
     */
    public int resolveStart(int selected ,  TimelineClip mClip){
        if(mClip != null)
            return (int) mClip.getStart()+ 10;
        return selected;
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        active = true;

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments leave both switches false.
            this.smallFunction = arguments.getBoolean("Small_function", false);
            this.bottomMenuGone = arguments.getBoolean("param_gone_bottom_menu", false);
        } else {
            this.smallFunction = false;
            this.bottomMenuGone = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // active is raised in onCreate, onCreateView, onStart and onResume and cleared in onPause,
        // onStop, onDestroyView and onDestroy, so it reflects only the latest step.
        active = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        active = false;
        // Any tip popup is dismissed with the view so it does not outlive it.
        TipPopupHelper.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public void onResume() {
        active = true;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        active = false;
        super.onStop();
    }

    protected void setVisibilityAnimated(final int id, final int visibility, int show) {
        final View v = findView(id);
        if (v != null) {
            // A running animation is cancelled before the new state is applied. show is an
            // animation resource id, and a value of 0 or less means the change is instant.
            v.clearAnimation();
            // animate only when an animation is given and the visibility actually changes
            if (show > 0 && v.getVisibility() != visibility) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), show);
                v.setAnimation(animation);
            }

            v.setVisibility(visibility);
        }
    }


    public void setViewShown(int id, boolean show) {
        // A hidden view uses GONE, so it also gives up its layout space.
        setVisibilityAnimated(id, show ? View.VISIBLE : View.GONE, 0);


    }

    protected void showToastRes(@StringRes int ids) {
        if (getContext() != null) {
            Toast.makeText(getContext(), getContext().getString(ids), Toast.LENGTH_SHORT).show();
        }
    }
}
