package com.beltario.extendable;

import java.io.Serializable;

/**
 * Which ad network and placements ImagePagerActivity uses. It travels as the "config" extra.
 * adNetwork 0 or 2 selects AdMob; any other value selects Appnext.
 */
public class AdConfig implements Serializable {

    public int adNetwork;
    public boolean bannerEnabled;
    public boolean interstitialEnabled;
    public String bannerAdUnitId;
    public String interstitialAdUnitId;
}
