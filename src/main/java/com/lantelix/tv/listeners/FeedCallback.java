package com.lantelix.tv.listeners;

import androidx.fragment.app.Fragment;

/**
 * A feed's pager adapter, told by each page when it resumes, so it knows the page now shown.
 */
public interface FeedCallback {
    void onFragmentResumed(Fragment fragment);
}
