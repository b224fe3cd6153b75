/*
 * Stand-in for Facebook Audience Network's AdIconView (com.facebook.ads), which no registry serves:
 * an ImageView that registerViewForInteraction fills with the ad's icon colour.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
