/*
 * Builds one selection page per sort entry and exposes the pages to a view pager, then forwards
 * page-level calls to the page at a given index. The constructor creates every page up front and
 * keeps them in a list, so the pager and the forwarding methods work on the same instances. Most
 * forwarding methods check the page index against the list and do nothing, or return null or -1,
 * when it is out of range. The methods from switchPage to loadNextPage give the same calls the
 * names the caption panel uses, and each one delegates to one of the earlier methods.
 */
package com.dordavia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dordavia.fragment.DataSelectionFragment;
import com.dordavia.model.ISortApi;

import java.util.ArrayList;

/**
 * view page  adapter
 */
public class DataPageAdapter extends FragmentPagerAdapter {
    /**
     * Pages in creation order. Index i here is both the pager position and the index passed to
     * that page's setup, and nothing shown here reorders the list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Each entry of the sort list yields one page, so three entries give pages 0, 1 and 2, and an
     * empty list gives a pager with no pages. All pages share the same category, folder and
     * listener.
     */
    public DataPageAdapter(FragmentManager fm, ArrayList<ISortApi> hashMap,
                           String workFolder,
                           String category,
                           DataSelectionFragment.OnItemSelectedListener listener) {
        super(fm);
        for (int i = 0; i < hashMap.size(); i++) {
            DataSelectionFragment fragment = DataSelectionFragment.newInstance();
            fragment.setup(category, workFolder, hashMap.get(i), i);
            fragment.setListener(listener);
            fragments.add(fragment);
        }
    }


    /**
     * Returns null both for an out-of-range page and for whatever the page itself reports, so a
     * null result does not say which case happened.
     */
    public Object getValueAt(int fragmentPosition, int elementPosition) {
        if (!(fragmentPosition < 0 || fragmentPosition >= fragments.size())) {
            return ((DataSelectionFragment) (fragments.get(fragmentPosition))).getItemValue(elementPosition);
        }
        return null;
    }

    /**
     * Returns -1 for a page index outside 0..getCount()-1. Otherwise the page's getItemState
     * result is passed through unchanged.
     */
    public int getValueIndexAt(int fragmentPosition, int elementPosition) {
        if (!(fragmentPosition < 0 || fragmentPosition >= fragments.size())) {
            return ((DataSelectionFragment) (fragments.get(fragmentPosition))).getItemState(elementPosition);
        }
        return -1;
    }

    public void setValueAt(int pagePosition, int elementPosition) {
        if (!(pagePosition < 0 || pagePosition >= fragments.size())) {
            ((DataSelectionFragment) (fragments.get(pagePosition))).refreshItemState(elementPosition);
        }
    }

    public void setValueIndexAt(int fragmentPosition, int elementPosition) {
        if (!(fragmentPosition < 0 || fragmentPosition >= fragments.size())) {
            ((DataSelectionFragment) (fragments.get(fragmentPosition))).scrollToPosition(elementPosition);
        }
    }

    /**
     * Scrolls the page back to its first element. setValueIndexAt ignores pages that are out of
     * range.
     */
    public void resetValueIndexAt(int fragmentPosition) {
        setValueIndexAt(fragmentPosition, 0);
    }

    /**
     * Scrolls the page to its end. switchFragment uses this on the page just before the one being
     * shown.
     */
    public void deactivateAt(int position) {
        if (!(position < 0 || position >= fragments.size())) {
            ((DataSelectionFragment) fragments.get(position)).scrollToEnd();
        }
    }

    /**
     * Both indices must be below getCount(). Only negative values are filtered here, and
     * fragments.get throws for larger ones. The lifecycle callbacks are called directly on the
     * page objects, not through the fragment manager.
     */
    public void switchFragment(int previousFragmentIndex, int nextFragmentIndex) {
        if (previousFragmentIndex >= 0 && nextFragmentIndex >= 0) {
            Fragment previous = fragments.get(previousFragmentIndex);
            if (previous != null) {
                previous.onPause();
            }
            Fragment next = fragments.get(nextFragmentIndex);
            if (next != null) {
                next.onResume();
            }

            // The neighbours may fall outside the list. For example, next = 0 gives
            // deactivateAt(-1), which the bounds check there turns into a no-op. Page next-1 is
            // scrolled to its end and page next+1 back to its start.
            deactivateAt(nextFragmentIndex - 1);
            resetValueIndexAt(nextFragmentIndex + 1);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the prebuilt instance rather than a new one, so the pager shows the same page
        // objects that the forwarding methods address.
        return fragments.get(i);
    }

    public void setStateAt(int pageIndex, int itemIndex) {
        if (!(pageIndex < 0 || pageIndex >= fragments.size())) {
            ((DataSelectionFragment) (fragments.get(pageIndex))).selectItem(itemIndex);
        }
    }

    /**
     * Walks the whole list with no index check, so every page receives the same key and state.
     */
    public void applyFilterToAll(String selectedSortKey, int selectedState) {
        for (Fragment fragment : fragments) {
            ((DataSelectionFragment) fragment).selectBySortKey(selectedSortKey, selectedState);
        }
    }

    /** The caption panel's names for the calls above. */
    public void switchPage(int previousPage, int nextPage) {
        switchFragment(previousPage, nextPage);
    }

    public void setSelection(int page, int position) {
        setValueIndexAt(page, position);
    }

    /** Position of the style with this id on the page, -1 if none. */
    public int findPosition(int page, int styleId) {
        return getValueIndexAt(page, styleId);
    }

    public void selectStyle(int page, int styleId) {
        setStateAt(page, styleId);
    }

    /**
     * This two-int overload is separate from the pager's getItem(int). It returns an element
     * value, not a page.
     */
    public Object getItem(int page, int position) {
        return getValueAt(page, position);
    }

    /** The style at position is picked on the page of sortId; the other pages show none picked. */
    public void onItemChecked(String sortId, int position) {
        applyFilterToAll(sortId, position);
    }

    public void loadPrevPage(int page) {
        deactivateAt(page);
    }

    public void loadNextPage(int page) {
        resetValueIndexAt(page);
    }

    /**
     * Follows the same bounds rule as the other forwarders: an out-of-range page leaves the call
     * without effect.
     */
    public void downloadItem(int page, int position) {
        if (!(page < 0 || page >= fragments.size())) {
            ((DataSelectionFragment) fragments.get(page)).downloadItem(position);
        }
    }
}
