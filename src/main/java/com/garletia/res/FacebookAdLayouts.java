/*
 * Exposes two layout resource ids taken from BasePage.layout, one for a banner and one for a
 * big-result Facebook ad, as static constants.
 */
package com.garletia.res;

import com.garletia.zzzz.BasePage;

public class FacebookAdLayouts {

    public static final int facebookBannerLayout = BasePage.layout.layout_facebook_ad_banner;
    public static final int facebookBigResultLayout = BasePage.layout.layout_facebook_ad_big_result;
}
