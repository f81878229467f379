// Stand-in for the Appnext SDK: hears an interstitial close.
package com.appnext.core.callbacks;

public interface OnAdClosed {

    void onAdClosed();
}
