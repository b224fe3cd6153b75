/*
 * A PagerAdapter whose pages are plain views. The provider returns the view for a position,
 * instantiateItem attaches it to the pager, and the view itself serves as the page key.
 */
package com.garletia.zzzz.viewpage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** A pager over a fixed number of views that a provider hands out. */
public class PageAdapter extends PagerAdapter {

    public interface PageProvider {
        View getViewPage(int position);
    }

    private final int count;
    private final PageProvider provider;

    public PageAdapter(int count, PageProvider provider) {
        this.count = count;
        this.provider = provider;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = provider.getViewPage(position);
        // A provider may return the same view again, so the view is detached from any earlier
        // parent first, because adding a view that still has a parent throws
        // IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The keys are the views themselves, so the match is by identity.
        return view == object;
    }
}
