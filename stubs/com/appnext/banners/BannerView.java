// Stand-in for the Appnext SDK: a banner view that shows nothing. A load fills only when
// Appnext.fill was set; then its listener hears onAdLoaded on the main thread.
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.appnext.base.Appnext;
import com.appnext.core.AppnextAdCreativeType;

public class BannerView extends View {

    private BannerListener listener;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shows nothing, so it takes no room from the pager.
        setMeasuredDimension(0, 0);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(BannerAdRequest request) {
        if (!Appnext.fill) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(String.valueOf(getId()), AppnextAdCreativeType.STATIC);
                }
            }
        });
    }
}
