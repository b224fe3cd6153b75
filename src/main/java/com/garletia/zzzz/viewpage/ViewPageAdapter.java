/*
 * Gives a FragmentPagerAdapter a list of fragments: position i returns pages.get(i), and the count
 * is the list size.
 */
package com.garletia.zzzz.viewpage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> pages;

    public ViewPageAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
