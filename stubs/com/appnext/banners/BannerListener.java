// Stand-in for the Appnext SDK: hears a banner's events.
package com.appnext.banners;

import com.appnext.core.AppnextAdCreativeType;

public class BannerListener {

    public void onAdLoaded(String bannerID, AppnextAdCreativeType creativeType) {
    }
}
