/*
 * Inflates the subclass's layout in onCreateView and keeps the root, so the findViewById helpers
 * can search it.
 */
package com.garletia.zzzz.viewpage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A page that shows the layout getContentViewId() names. */
public abstract class AbstractFragment extends Fragment {
    private View root;

    public abstract int getContentViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(getContentViewId(), container, false);
        return root;
    }

    /**
     * root is set only in onCreateView, so a call before it throws NullPointerException.
     */
    public View findViewById(int id) {
        return root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T findViewById(int id, Class<T> type) {
        return (T) root.findViewById(id);
    }

    /**
     * Returns this unchanged so calls can be chained; the activity is not kept.
     */
    public AbstractFragment bind(Activity activity) {
        return this;
    }
}
