// Stand-in for the AdMob SDK, which is an ad service and is not rebuilt here. No ad server
// answers: a load fills only while a test has set fill.
package com.google.android.gms.ads;

public class AdRequest {

    /** Set only by a test's own call, to make loads succeed. */
    public static boolean fill;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
