/*
 * Starts the app through its launcher activity, then builds the viewer from the intent the
 * launcher started. It waits until a page shows a bitmap, then draws the window into a PNG and
 * prints which entry is on screen. Unlike the launcher test, it leaves the URLs pointing at the
 * settings' server.
 */
package com.beltario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start, not a test: it opens the app as its launcher icon would, with the
 * wallpaper server of the settings running, and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beltario");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Robolectric only records the started intent, so the viewer has to be built from it here.
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get();
        ImagePagerActivityTest.await(() -> ImagePagerActivityTest.colourOf(ImagePagerActivityTest.shownImage(viewer)) != null);
        // Any main-thread work due within one more second runs before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = viewer.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The position is printed counting from 1, so item 0 of three URLs reads "Showing
        // wallpaper 1 of 3".
        System.out.println("Showing wallpaper " + (viewer.pager.getCurrentItem() + 1) + " of " + viewer.imageUrls.length
                + ": " + viewer.imageUrls[viewer.pager.getCurrentItem()]
                + " (" + ImagePagerActivityTest.colourOf(ImagePagerActivityTest.shownImage(viewer)) + ")"
                + "; picture in target/screen.png");
    }
}
