/*
 * Exposes two layout resource ids taken from R.layout, one for a banner and one for a
 * big-result Facebook ad, as static constants.
 */
package com.garletia.res;

import com.garletia.zzzz.R;

public class FacebookAdLayouts {

    public static final int facebookBannerLayout = R.layout.layout_facebook_ad_banner;
    public static final int facebookBigResultLayout = R.layout.layout_facebook_ad_big_result;
}
