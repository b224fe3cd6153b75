package com.garletia.zzzz.view;

/** The right edge's drag handle of a CustomDurationDrawerLayout; callers only keep it. */
public class DrawerDragger {
}
