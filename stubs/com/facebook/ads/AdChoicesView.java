/*
 * Stand-in for Facebook Audience Network's AdChoicesView (com.facebook.ads), which no registry
 * serves: a small grey square where the SDK shows its AdChoices icon.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}
