package com.garletia.zzzz.activity;

import android.content.Context;

/** The blank page left of the charging page; swiping to it closes the screen. */
public class EmptyPageView extends BasePage {

    public EmptyPageView(Context context, int layoutResId, boolean lazyInflate) {
        super(context, layoutResId, lazyInflate);
    }
}
