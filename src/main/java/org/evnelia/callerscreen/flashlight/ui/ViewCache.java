/*
 * Lets callers look up a child of the same parent by id many times while paying for the tree
 * search only once per id.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {
    // Caches child views found by id in a SparseArray stored as a tag on the parent view
    public static <T extends View> T get(View view, int id) {
        // The array lives under one fixed tag key on the parent, so the cache lasts as long as
        // that view keeps its tag.
        SparseArray<View> cachedIdArray = (SparseArray<View>) view.getTag(2130706432);
        if (cachedIdArray == null) {
            cachedIdArray = new SparseArray<>(5);
            view.setTag(2130706432, cachedIdArray);
        }
        View cachedView = cachedIdArray.get(id);
        if (cachedView != null) {
            return (T) cachedView;
        }
        View foundView = view.findViewById(id);
        // A missing id stores null, which reads back as a miss, so such ids are searched again on
        // every call.
        cachedIdArray.put(id, foundView);
        return (T) foundView;
    }
}
