// Stand-in for the Appnext SDK: a banner's ad request.
package com.appnext.banners;

public class BannerAdRequest {
}
