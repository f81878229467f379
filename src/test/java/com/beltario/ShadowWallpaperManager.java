package com.beltario;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Robolectric's own WallpaperManager shadow needs an API 36 class, so on SDK 35
 * this one keeps the wallpaper that was set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

    static Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = fullImage;
        return 1;
    }
}
