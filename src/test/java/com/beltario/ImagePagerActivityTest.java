/*
 * Checks ImagePagerActivity under Robolectric against a local HTTP server that serves image files
 * from stubs/wallpapers. launch() turns file names into URLs on that server's port and sets up the
 * activity, so each test sees real downloads, a real 404 and real bitmaps. A test can replace gate
 * with a one-count latch to hold back every response, check the waiting state, and then call
 * countDown to let the responses through. Loads finish on other threads, so await polls the main
 * looper until a condition holds. reset clears the static fills, the recorded wallpaper and the
 * ImageLoader, so one test's state does not reach the next.
 */
package com.beltario;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.base.Appnext;
import com.beltario.extendable.AdConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    /**
     * This is the same extra key that LauncherActivity writes. launch() and the launcher test put
     * the URL array under it.
     */
    static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";

    private HttpServer server;
    /**
     * Every request waits on this latch before it answers. A count of 0 passes requests through at
     * once. The field is volatile so that the server thread sees the new latch a test assigns on
     * its own thread.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void serveWallpapers() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back through getAddress. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // If the wait is interrupted, the handler restores the flag and still answers, so
                // the client is not left hanging.
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The path keeps its leading slash, so a request for /green.png reads
            // stubs/wallpapers/green.png, relative to the working directory.
            File file = new File("stubs/wallpapers" + exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
            // A name with no file behind it, such as missing.png, gets a 404 with a short body.
            // The failure and download-error tests depend on this.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void reset() {
        // Lets the last snackbar time out: the support library's SnackbarManager outlives a test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        // The fills and the wallpaper are static, so they would carry into the next test.
        // Destroying the loader lets the next test's application initialize it afresh.
        AdRequest.fill = false;
        Appnext.fill = false;
        ShadowWallpaperManager.wallpaper = null;
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void launcherOpensTheViewerOnTheWallpaperList() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beltario");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // LauncherActivity calls finish() inside onCreate, so it is already finishing once setup
        // returns.
        assertTrue(launcher.isFinishing());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getSerializableExtra("config") instanceof AdConfig);
        String[] urls = intent.getStringArrayExtra(IMAGES);
        assertArrayEquals(launcher.getResources().getStringArray(R.array.wallpapers), urls);

        // The settings name the start's server; the same files come from this test's own server.
        for (int i = 0; i < urls.length; i++) {
            urls[i] = url(Uri.parse(urls[i]).getLastPathSegment());
        }
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class,
                intent.putExtra(IMAGES, urls)).setup().get();
        // The intent gives position 0, so the page on screen must hold the first list entry, which
        // is the solid red file.
        await(() -> "red".equals(colourOf(shownImage(viewer))));
    }

    @Test
    public void viewerOpensAtThePositionShowsTheSpinnerAndKeepsThePageOnRecreation() {
        // The latch is set before launch, so the first image request blocks and the spinner stays
        // up long enough to be checked.
        gate = new CountDownLatch(1);
        ActivityController<ImagePagerActivity> controller = launch(config(1), 1, "red.png", "green.png", "blue.png");
        ImagePagerActivity activity = controller.get();
        // Position 1 from the intent becomes the current item after setup.
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(View.VISIBLE, spinner(activity).getVisibility());

        gate.countDown();
        // Once the responses are released, the page at position 1 shows green.png and the spinner
        // goes away.
        await(() -> "green".equals(colourOf(shownImage(activity))));
        assertEquals(View.GONE, spinner(activity).getVisibility());

        activity.pager.setCurrentItem(2);
        // recreate() builds a new activity instance. The page chosen before it, 2, must survive
        // instead of falling back to the intent's position 1.
        assertEquals(2, controller.recreate().get().pager.getCurrentItem());
    }

    @Test
    public void aFailingImageToastsItsReasonAndHidesTheSpinner() {
        ImagePagerActivity activity = launch(config(1), 0, "missing.png").get();
        // The server's 404 for missing.png ends up as this toast text. The spinner is hidden on
        // failure as well as on success.
        await(() -> "Input/Output error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, spinner(activity).getVisibility());
    }

    @Test
    public void swipingStaysOffUntilPagingIsEnabled() {
        CustomViewPager pager = launch(config(1), 0, "red.png", "green.png").get().pager;
        // The arguments are downTime 0, eventTime 0, ACTION_DOWN at x 10 and y 10, and no meta
        // keys.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // While paging is off, the pager neither intercepts a touch meant for its child nor
        // consumes one itself, so it cannot scroll.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));

        pager.setPagingEnabled(true);
        // Once paging is enabled, the pager consumes the same down event.
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void setAsWallpaperSetsTheCurrentImageAfterTheDelay() {
        ImagePagerActivity activity = launch(config(1), 1, "red.png", "green.png").get();
        activity.findViewById(R.id.SetAsWall).performClick();
        // Running the posted work shows the progress message on screen.
        idle();
        assertTrue(shows(activity, "Setting as wallpaper..."));
        // Nothing is recorded yet, because the wallpaper is applied only after a delay.
        assertNull(ShadowWallpaperManager.wallpaper);

        // Moving the main looper's clock 400 ms ahead runs the delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        await(() -> shows(activity, activity.getString(R.string.WallpaperSet)));
        // ShadowWallpaperManager keeps the bitmap that was set. Position 1 of this list is
        // green.png.
        assertEquals("green", colourOf(ShadowWallpaperManager.wallpaper));
    }

    @Test
    public void downloadSavesTheCurrentImageAsJpegAndScansIt() throws Exception {
        // Permission is granted before the click, so the download goes ahead instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ImagePagerActivity activity = launch(config(1), 0, "red.png").get();
        // The latch is replaced after launch, so any request made from here on waits. That way
        // "Downloading..." can be checked before the download finishes.
        gate = new CountDownLatch(1);
        activity.findViewById(R.id.DownloadBTN).performClick();
        idle();
        assertTrue(shows(activity, "Downloading..."));

        gate.countDown();
        await(() -> shows(activity, "This wallpaper has been downloaded."));
        File[] files = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        // The name is IMG-, then eight digits or lowercase letters, then .jpg.
        assertTrue(files[0].getName().matches("IMG-[0-9a-z]{8}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        // The bytes FF D8 are the JPEG start-of-image marker, so the PNG from the server was
        // re-encoded rather than copied.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The first insert goes to the shared external images table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scan broadcast names the same file that was saved.
        assertEquals(Uri.fromFile(files[0]), scan.getData());
    }

    @Test
    public void downloadWithoutPermissionOrFromAMissingUrlSavesNothing() {
        ImagePagerActivity activity = launch(config(1), 0, "red.png", "missing.png").get();
        activity.findViewById(R.id.DownloadBTN).performClick();
        // The permission request may be posted rather than made inside the click, so the test
        // polls for it.
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With the request unanswered, nothing has been written.
        assertEquals(0, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Position 1 is missing.png, so the download now runs and fails on the 404.
        activity.pager.setCurrentItem(1);
        activity.findViewById(R.id.DownloadBTN).performClick();
        await(() -> shows(activity, "There was an error downloading this wallpaper."));
        assertEquals(0, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
    }

    @Test
    public void shareAsksForPermissionThenSendsTheSnapshotThroughAChooser() {
        ImagePagerActivity activity = launch(config(1), 0, "red.png").get();
        activity.findViewById(R.id.ShareBTN).performClick();
        // Without the permission, the first click only asks. Asking also records a started
        // activity, which is cleared so the next read returns the chooser.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ShareBTN).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream has the media store's authority, so the snapshot was inserted there
        // before being sent.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), stream.getAuthority());

        // The media store can't take the next snapshot (it numbers its rows in order): the share
        // reports an error and opens nothing.
        Uri next = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(Long.parseLong(stream.getLastPathSegment()) + 1));
        // Any write to the next row's URI throws. For example, if the stream ended in /1, a write
        // to /2 fails, and that is the row the next snapshot would use.
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(next, () -> {
            throw new IllegalStateException("Storage full");
        });
        activity.findViewById(R.id.ShareBTN).performClick();
        idle();
        assertTrue(shows(activity, "There was an error sharing this wallpaper."));
        // When the insert fails, no chooser or send intent is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void favouriteAddsTheCurrentUrlOnce() {
        ImagePagerActivity activity = launch(config(1), 0, "red.png").get();
        // saveFavorites reports success with true. Here it seeds the list with one entry.
        assertTrue(activity.saveFavorites(new String[]{"earlier"}, activity));
        assertArrayEquals(new String[]{"earlier"}, activity.loadFavorites(activity));

        activity.findViewById(R.id.FavoriteBTN).performClick();
        idle();
        assertTrue(shows(activity, "Wallpaper added to favorites."));
        // The current URL is appended after the existing entries, keeping their order.
        assertArrayEquals(new String[]{"earlier", url("red.png")}, activity.loadFavorites(activity));

        activity.findViewById(R.id.FavoriteBTN).performClick();
        idle();
        assertTrue(shows(activity, "This wallpaper is already in your favorites."));
        // favs_size still counts two entries, so the second click stored no duplicate. Mode 0 is
        // MODE_PRIVATE.
        assertEquals(2, activity.getSharedPreferences("favorites", 0).getInt("favs_size", 0));
    }

    @Test
    public void permissionAnswerToastsGrantedOrDenied() {
        ImagePagerActivity activity = launch(config(1), 0, "red.png").get();
        String[] permissions = {WRITE_EXTERNAL_STORAGE};
        // Both answers use request code 1. Only the grant result differs between the two calls.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Awesome, you can now download wallpapers!", ShadowToast.getTextOfLatestToast());

        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied, you cannot download wallpapers until you approve it.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsLoadThroughTheChosenNetwork() {
        // Both networks would fill here, so the checks that follow show which network the config
        // chose.
        AdRequest.fill = true;
        Appnext.fill = true;
        ImagePagerActivity admob = launch(config(2), 0, "red.png").get();
        ViewGroup img = (ViewGroup) admob.findViewById(R.id.img);
        // Under network 2, an AdView is added as the first child of the img container, and the
        // interstitial is loaded in advance.
        assertTrue(((AdView) img.getChildAt(0)).isLoaded());
        assertTrue(admob.interstitialAd.isLoaded());
        // The other network's banner view is hidden.
        assertEquals(View.GONE, admob.findViewById(R.id.banner).getVisibility());

        ImagePagerActivity appnext = launch(config(1), 0, "red.png").get();
        // Under network 1, the img container gets no AdView, and the banner view stays visible.
        assertEquals(0, ((ViewGroup) appnext.findViewById(R.id.img)).getChildCount());
        assertEquals(View.VISIBLE, appnext.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void backFinishesAtOnceOrWhenTheLoadedInterstitialCloses() {
        // No fill is set, so no interstitial is loaded and Back finishes at once.
        ImagePagerActivity noAd = launch(config(0), 0, "red.png").get();
        noAd.onBackPressed();
        assertTrue(noAd.isFinishing());

        for (int network : new int[]{0, 1}) {
            // Only the chosen network fills, so each pass has exactly one loaded interstitial.
            AdRequest.fill = network == 0;
            Appnext.fill = network == 1;
            ImagePagerActivity activity = launch(config(network), 0, "red.png").get();
            activity.onBackPressed();
            // Back shows the ad instead of finishing. The ad's close is posted to the main looper,
            // and running that post finishes the activity.
            assertFalse(activity.isFinishing());
            idle();
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * setup() runs the activity through create, start, resume and becoming visible. The image
     * requests may still be in flight when it returns.
     */
    private ActivityController<ImagePagerActivity> launch(AdConfig config, int position, String... names) {
        String[] urls = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            urls[i] = url(names[i]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra("config", config)
                .putExtra(IMAGES, urls)
                .putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
        return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
    }

    private static AdConfig config(int adNetwork) {
        AdConfig config = new AdConfig();
        config.adNetwork = adNetwork;
        config.bannerEnabled = true;
        config.interstitialEnabled = true;
        config.bannerAdUnitId = "banner";
        config.interstitialAdUnitId = "interstitial";
        return config;
    }

    private String url(String name) {
        // The port is the one the system picked in serveWallpapers, so this works only while the
        // server is running.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This waits on the wall clock because the server and the loader run on other threads. Each
     * round runs the main looper's due work, then sleeps 10 ms. After 10 s the final assertion
     * fails without a message.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            SystemClock.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The page that the pager shows now: the one laid out at its scroll position. */
    static ImageView shownImage(ImagePagerActivity activity) {
        for (int i = 0; i < activity.pager.getChildCount(); i++) {
            View page = activity.pager.getChildAt(i);
            // A page at position p lies at left p × width, and the pager scrolls to currentItem ×
            // width. For example, with width 480 and item 1, scrollX 480 matches the page whose
            // left is 480, whatever its child index.
            if (page.getLeft() == activity.pager.getScrollX()) {
                return page.findViewById(R.id.image);
            }
        }
        // This returns null when no page sits at the scroll position yet, for example before
        // layout.
        return null;
    }

    private static View spinner(ImagePagerActivity activity) {
        // The spinner is a sibling of the image inside the same page. This throws if no page is
        // shown.
        return ((View) shownImage(activity).getParent()).findViewById(R.id.loading);
    }

    static String colourOf(ImageView image) {
        // This returns null while the view holds no bitmap drawable, such as before the download
        // arrives.
        return image != null && image.getDrawable() instanceof BitmapDrawable
                ? colourOf(((BitmapDrawable) image.getDrawable()).getBitmap()) : null;
    }

    /** Names the strongest channel of the centre pixel: each placeholder is one solid colour. */
    static String colourOf(Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int red = Color.red(pixel), green = Color.green(pixel), blue = Color.blue(pixel);
        // A pixel (200, 30, 30) gives red. Ties fall through: (100, 100, 0) gives green, and (0,
        // 0, 0) gives blue.
        return red > green && red > blue ? "red" : green > blue ? "green" : "blue";
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // isShown also requires every ancestor to be visible, so text in a hidden view does not
        // count. The search is depth-first over the whole tree.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
