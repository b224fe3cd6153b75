/*
 * A DrawerLayout that holds one DrawerDragger for its right edge and adds a closeDrawers overload
 * that takes a CloseReason.
 */
package com.garletia.zzzz.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/** The app's DrawerLayout. */
public class CustomDurationDrawerLayout extends DrawerLayout {
    /**
     * Created once per layout, so getRightDragger returns the same object on every call.
     */
    private final DrawerDragger rightDragger = new DrawerDragger();

    public interface DrawerListener extends DrawerLayout.DrawerListener {
    }

    /** Why the drawers close: NotProcessed, a Back press nothing else took. */
    public enum CloseReason {
        NotProcessed
    }

    public CustomDurationDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The reason is not used; each call closes all drawers, as the plain closeDrawers does.
     */
    public void closeDrawers(CloseReason reason) {
        closeDrawers();
    }

    public DrawerDragger getRightDragger() {
        return rightDragger;
    }
}
