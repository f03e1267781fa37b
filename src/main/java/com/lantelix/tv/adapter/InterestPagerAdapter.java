/*
 * Serves a set of UsersToFollow pages, each with a title, to a classic ViewPager, where only the
 * visible page is allowed to resume. addPage fills fragments and titles in step, so index i of one
 * always belongs with index i of the other.
 */
package com.lantelix.tv.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lantelix.tv.fragment.UsersToFollow;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class InterestPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<UsersToFollow> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public InterestPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Intrinsics.checkNotNullParameter(fm, "fm");
    }

    /**
     * Does not notify the pager. Pages added after the adapter is attached need
     * notifyDataSetChanged from the caller.
     */
    public void addPage(UsersToFollow usersToFollow, String title) {
        Intrinsics.checkNotNullParameter(usersToFollow, "fragment");
        Intrinsics.checkNotNullParameter(title, "title");
        this.fragments.add(usersToFollow);
        this.titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int index) {
        Object obj = fragments.get(index);
        Intrinsics.checkNotNullExpressionValue(obj, "fragments[position]");
        return (Fragment) obj;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        return titles.get(index);
    }
}
