// Stand-in for the Appnext SDK: the kind of a loaded banner.
package com.appnext.core;

public enum AppnextAdCreativeType {
    STATIC
}
