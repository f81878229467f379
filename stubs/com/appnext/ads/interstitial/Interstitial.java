// Stand-in for the Appnext SDK: a full-screen ad. It is loaded only when Appnext.fill was set;
// once shown, it reports closed on the main thread, as when its user closes it.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClosed;

public class Interstitial {

    private boolean loaded;
    private OnAdClosed callback;

    public Interstitial(Context context, String placementId) {
    }

    public void setBackButtonCanClose(boolean canClose) {
    }

    public void loadAd() {
        loaded = Appnext.fill;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        this.callback = callback;
    }

    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
        });
    }
}
