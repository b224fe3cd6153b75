package com.garletia.app.ads;

import com.duapps.ad.base.DuAdNetwork;
import com.garletia.res.AdPlacementConfig;
import com.garletia.zzzz.ApplicationLike;

/** Starts the ad SDKs once the app is up. */
public class AdController {

    /** The DU SDK fills only the placements its init config lists. */
    public static void initialize() {
        DuAdNetwork.init(ApplicationLike.getInstance(), AdPlacementConfig.placementJson);
    }
}
