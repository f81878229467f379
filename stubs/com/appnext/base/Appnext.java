// Stand-in for the Appnext SDK, which is an ad service and is not rebuilt here. No ad server
// answers: a load fills only while a test has set fill.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    /** Set only by a test's own call, to make loads succeed. */
    public static boolean fill;

    public static void init(Context context) {
    }
}
