/*
 * FragmentPagerAdapter backed by two parallel lists. addFragment appends a page and its title at
 * the same index, and the pager reads them back by position. addFragment does not call
 * notifyDataSetChanged, so pages added after the adapter is attached reach the pager only once the
 * caller notifies it.
 */
package com.britetra.vertex.Utility.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments in the order they are added, each with its tab title.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    /**
     * Adding to both lists together keeps title i matched to page i. For example, the second call
     * creates page 1 and its tab title.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
