/*
 * Inflates its layout once, in the constructor or on the first getView call, and calls
 * onViewCreated right after. The public Pub methods forward pager visibility, resume and destroy
 * to protected hooks that do nothing by default.
 */
package com.garletia.zzzz.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** One page of the charging screen's pager. */
public abstract class BasePage {

    protected final Context context;
    private final int layoutResId;
    private View view;

    public BasePage(Context context, int layoutResId, boolean lazyInflate) {
        this.context = context;
        this.layoutResId = layoutResId;
        if (!lazyInflate) {
            // Eager inflation runs inside this constructor, before subclass fields are
            // initialized, so an onViewCreated override sees them unset.
            getView();
        }
    }

    public View getView() {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResId, null);
            onViewCreated(view);
        }
        return view;
    }

    protected void onViewCreated(View view) {
    }

    protected void onBecomeVisible() {
    }

    protected void onBecomeInvisible() {
    }

    protected void onResume() {
    }

    protected void onDestroy() {
    }

    public void becomeVisiblePub() {
        onBecomeVisible();
    }

    public void becomeInVisiblePub() {
        onBecomeInvisible();
    }

    public void pageOnResume() {
        onResume();
    }

    public void pageOnDestroyPub() {
        onDestroy();
    }
}
