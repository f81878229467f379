// Stand-in for the AdMob SDK: a banner view that shows nothing. It is loaded only when
// AdRequest.fill was set.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shows nothing, so it takes no room from the pager.
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
        loaded = AdRequest.fill;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
