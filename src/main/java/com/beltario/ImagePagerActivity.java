/*
 * Shows a pager of image URLs passed in the launching intent and lets the user set the visible
 * image as wallpaper, download it, share it or add it to a favorites list. onCreate reads the URL
 * array, the start position and an AdConfig from the intent. It wires the four buttons, attaches
 * ImageAdapter to the CustomViewPager, and sets up banner and interstitial ads according to
 * adConfig.adNetwork. Downloads go through DownloadTask, which fetches the bitmap off the main
 * thread and hands it to saveBitmap, while sharing renders the pager itself into a bitmap.
 * Favorites persist as an indexed list in a private SharedPreferences file, and the storage
 * permission is requested with code 1, which onRequestPermissionsResult answers with a toast.
 */
package com.beltario;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.base.Appnext;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClosed;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.beltario.extendable.AdConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Fields are filled in onCreate. pager, adConfig and downloadButton must be set before any button
 * handler or saveBitmap runs.
 */
public class ImagePagerActivity extends AppCompatActivity {

    /**
     * Overwritten by each instantiateItem call, so it holds the image view of the most recently
     * created page. Because ViewPager also creates neighbouring pages, that need not be the page
     * on screen.
     */
    ImageView currentImage;
    DisplayImageOptions displayOptions;
    /**
     * Created and loaded in onCreate. onBackPressed falls back to it whenever the Google
     * interstitial is not in use or not ready.
     */
    com.appnext.ads.interstitial.Interstitial appnextInterstitial;
    String[] imageUrls;
    /**
     * Page to open on: the intent's position, or the saved STATE_POSITION after the activity is
     * recreated.
     */
    int initialPosition;
    CustomViewPager pager;
    /**
     * Created only when adNetwork is 0 or 2 and interstitials are enabled; otherwise it stays
     * null.
     */
    InterstitialAd interstitialAd;
    AdConfig adConfig;
    Button downloadButton;

    /**
     * Renders a laid-out view into a new ARGB_8888 bitmap of the view's current size. The
     * background is painted first, or plain white when there is none, so transparent areas come
     * out white. A view with zero width or height makes createBitmap throw.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth()
                , view.getHeight()
                , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    private void saveBitmap(Bitmap bitmap, String imgName) {

        // This only asks for the permission; the save below goes ahead at once, whatever the user
        // answers.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }

        OutputStream imageOutStream;
        boolean error = false;
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(fullPath + "/" + getString(R.string.app_name));
        dir.mkdirs();
        // For example, imgName "k3x9a0qz" gives IMG-k3x9a0qz.jpg in the app-specific Pictures
        // directory. An existing file of that name is deleted first, so the write starts fresh.
        String fileName = "IMG-" + imgName + ".jpg";
        File outFile = new File(getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), fileName);
        if (outFile.exists()) {
            outFile.delete();
        }
        try {
            // If the file cannot be opened, the stream stays null, so the compress and close calls
            // below throw and the outer catch marks the save as failed.
            imageOutStream = null;
            try {
                imageOutStream = new FileOutputStream(outFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The file gets JPEG at quality 90. The MediaStore insert below stores a second copy
            // of the same bitmap in the shared image collection.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageOutStream);
            imageOutStream.close();
            MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getPackageName(), null);
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
        // On success the file is handed to the media scanner, and a snackbar anchored on the
        // download button's root view reports the result.
        if (!error) {
            scanMediaFile(outFile.getAbsolutePath(), getApplicationContext());
            Snackbar.make(downloadButton.getRootView(), "This wallpaper has been downloaded.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            if (adConfig.interstitialEnabled && interstitialAd != null && interstitialAd.isLoaded()) {

            }
        } else {
            Snackbar.make(downloadButton.getRootView(), "There was an error downloading this wallpaper.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Fetches one image URL off the main thread and passes the decoded bitmap back on the main
     * thread. As an inner class, it calls the activity's permission helpers, saveBitmap and views
     * directly.
     */
    private class DownloadTask extends AsyncTask {
        Context context;
        String imageUrl;

        public DownloadTask(String imageUrl, Context context) {
            this.imageUrl = imageUrl;
            this.context = context;
        }

        /**
         * Opens the URL given to the constructor and decodes the stream. A network or stream
         * failure is logged and yields null, and a stream that is not a decodable image also
         * yields null from decodeStream.
         */
        protected Bitmap loadBitmap(String... url) {
            Bitmap bitmap = null;
            try {
                InputStream imageInStream = new URL(imageUrl).openStream();
                bitmap = BitmapFactory.decodeStream(imageInStream);
                imageInStream.close();
            } catch (Exception e) {
                Log.e("Error", "Exceptioon : " + e.getMessage());
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * Runs on the main thread through onPostExecute. A null bitmap shows the error snackbar.
         * Otherwise the image is saved under a random 8-character name, but on Android 6.0 and
         * later only when the storage permission is already held.
         */
        protected void showResult(Bitmap result) {
            if (result == null) {
                Log.e("Effectivement", "NULL BMP");
                Snackbar.make(findViewById(R.id.DownloadBTN), "There was an error downloading this wallpaper.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        saveBitmap(result, randomString(8));
                    } else {
                        // Without the permission the bitmap is dropped after asking, so the user
                        // has to tap download again once it is granted.
                        requestStoragePermission();

                    }

                } else {
                    saveBitmap(result, randomString(8));
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The task is declared with raw types, so the parameters and the result travel as
            // Objects and are cast back here and in onPostExecute.
            return loadBitmap((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object s) {
            showResult((Bitmap) s);
        }
    }

    /**
     * Broadcasts a media-scanner request for the saved file so that gallery apps can list it.
     */
    private static void scanMediaFile(String path, Context context) {
        Uri uri = Uri.fromFile(new File(path));
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * Builds n characters drawn uniformly from 36 digits and lowercase letters, with nextInt(36)
     * picking an index from 0 to 35 each time. With n = 8, as both callers pass, there are 36^8
     * (about 2.8 trillion) possible names; n = 0 returns an empty string.
     */
    private static String randomString(int n) {
        char[] chars =
                "0123456789qwertyuiopasdfghjklzxcvbnm".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is currently granted.
     */
    private boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this,
                WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows an explanatory toast first when the system says a rationale is due, then always issues
     * the request with code 1, which onRequestPermissionsResult matches. The request is
     * asynchronous, so callers carry on before the user answers.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this,
                new String[]{WRITE_EXTERNAL_STORAGE},
                1);
    }

    /**
     * Supplies one inflated page per URL. Each page's view doubles as the key object that
     * ViewPager tracks, which is why isViewFromObject compares the two directly.
     */
    private class ImageAdapter extends PagerAdapter {

        private String[] urls;
        private LayoutInflater inflater;

        ImageAdapter(String[] urls) {
            this.urls = urls;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, so the view can be inserted explicitly further down.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
            assert imageLayout != null;
            currentImage = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // The loader fetches asynchronously with displayOptions, which onCreate must build
            // before the adapter is attached. The listener shows and hides the page's own spinner.
            ImageLoader.getInstance()
                    .displayImage(urls[position], currentImage, displayOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Maps the failure type to a short toast message, then hides the
                            // spinner.
                            String message = null;
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();

                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                        }
                    });

            // The same view that is added here is returned as the page key, which destroyItem
            // later removes.
            container.addView(imageLayout, 0);
            return imageLayout;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the view returned by instantiateItem, so removing it releases the page.
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable object, ClassLoader loader) {
        }
    }

    /**
     * Requests a fresh interstitial. interstitialAd must already exist with its ad unit id set, as
     * onCreate does before calling this.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Inserts the bitmap into MediaStore and returns its content URI for sharing. insertImage
     * returns null when the insert fails, and so does this method.
     */
    public Uri bitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Wallpaper from " + getString(R.string.app_name), null);
        return path == null ? null : Uri.parse(path);
    }


    /**
     * Loads the full image for the given position through the shared image loader, then installs
     * it as the system wallpaper when loading completes. Success and IOException are both reported
     * with snackbars anchored on anchorView.
     */
    public void setAsWallpaper(final View anchorView, int position) {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        ImageLoader.getInstance().loadImage(
                imageUrls[position],
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            wallpaperManager.setBitmap(loadedImage);
                            Snackbar.make(anchorView, getString(R.string.WallpaperSet), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Snackbar.make(anchorView, "There was an error setting this wallpaper.", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    }
                });
    }

    /**
     * Stores the list as favs_size plus one favs_i entry per index, then commits synchronously and
     * returns whether the write succeeded. For example, three URLs write favs_size = 3 and favs_0
     * to favs_2. Entries above the new size left from an earlier, longer list stay in the file but
     * are never read, because loadFavorites stops at favs_size.
     */
    public boolean saveFavorites(String[] urls, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("favs_size", urls.length);
        for (int i = 0; i < urls.length; i++) {
            editor.putString("favs_" + i, urls[i]);
        }

        return editor.commit();
    }

    /**
     * Rebuilds the array from favs_size and favs_0 up to favs_(size-1). With nothing stored, the
     * size defaults to 0 and an empty array comes back; an index entry that is missing becomes
     * null.
     */
    public String[] loadFavorites(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        int size = prefs.getInt("favs_size", 0);
        String[] favs = new String[size];
        for (int i = 0; i < size; i++)
            favs[i] = prefs.getString("favs_" + i, null);

        return favs;
    }

    /**
     * Shares whatever the pager currently draws: the pager is rendered to a bitmap, inserted into
     * MediaStore to get a content URI, and sent through a chooser. A failed insert stops with an
     * error snackbar, and a missing chooser target is only logged.
     */
    public void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        Uri uri = bitmapToUri(this, viewToBitmap(pager));
        if (uri == null) {
            Snackbar.make(pager, "There was an error sharing this wallpaper.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return;
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            startActivity(Intent.createChooser(share, "My Profile ..."));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaving the screen may first show an interstitial. When adNetwork is 0 or 2, interstitials
     * are enabled and one is loaded, it is shown and the activity finishes once it closes.
     * Otherwise appnextInterstitial is tried the same way, and with neither ready the activity
     * finishes at once.
     */
    @Override
    public void onBackPressed() {
        if ((adConfig.adNetwork == 0 || adConfig.adNetwork == 2) && adConfig.interstitialEnabled && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } else {

            if (appnextInterstitial.isAdLoaded()) {
                appnextInterstitial.showAd();
                appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
            } else {
                finish();
            }


        }
    }

    /**
     * Order matters here. adConfig and the URL array come from the intent first because the
     * handlers and ad setup read them, and displayOptions is built before the adapter is attached
     * because instantiateItem uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_pager);

        // The config extra is required, since the ad branches below read adConfig directly.
        adConfig = (AdConfig) getIntent().getSerializableExtra("config");

        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        imageUrls = bundle.getStringArray("com.nostra13.example.universalimageloader.IMAGES");
        initialPosition = bundle.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
        // After recreation, the page saved by onSaveInstanceState overrides the intent's starting
        // position.
        if (savedInstanceState != null) {
            initialPosition = savedInstanceState.getInt("STATE_POSITION");
        }

        Appnext.init(getApplicationContext());
        appnextInterstitial = new com.appnext.ads.interstitial.Interstitial(
                this,
                "YOUR_APPNEXT_PLACEMENT_ID"
        );
        appnextInterstitial.setBackButtonCanClose(true);

        // Interstitial Appnext

        appnextInterstitial.loadAd();

        final Button setAsWallButton = (Button) findViewById(R.id.SetAsWall);
        downloadButton = (Button) findViewById(R.id.DownloadBTN);
        final Button shareButton = (Button) findViewById(R.id.ShareBTN);
        final Button favoriteButton = (Button) findViewById(R.id.FavoriteBTN);
        setAsWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Snackbar.make(view, "Setting as wallpaper...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                // The wallpaper work starts 400 ms after the snackbar is shown and reads
                // pager.getCurrentItem() only at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAsWallpaper(view, pager.getCurrentItem());
                    }
                }, 400);
                if (adConfig.interstitialEnabled && interstitialAd != null && interstitialAd.isLoaded()) {

                }
            }
        });
        // Captured for the anonymous listeners, where this would refer to the listener itself.
        final Context activity = this;
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(v, "Downloading...", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
                // The URL reaches the task through its constructor, not through the argument given
                // to execute.
                new DownloadTask(imageUrls[pager.getCurrentItem()], activity).execute(new String[]{""});
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (hasStoragePermission()) {
                        shareImage();
                    } else requestStoragePermission();
                } else {
                    shareImage();
                }
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the current page's URL only once. The stored list is loaded and checked
                // with an exact string match; if the URL is absent, the list is rewritten in full
                // with the URL appended at the end.
                String newFavoriteUrl = imageUrls[pager.getCurrentItem()];
                String favoritesArray[] = loadFavorites(activity);
                if (Arrays.asList(favoritesArray).contains(newFavoriteUrl)) {
                    Snackbar.make(v, "This wallpaper is already in your favorites.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                } else {
                    List<String> listUrl = new ArrayList<String>(Arrays.asList(favoritesArray));
                    listUrl.add(newFavoriteUrl);
                    favoritesArray = listUrl.toArray(new String[0]);
                    saveFavorites(favoritesArray, activity);
                    Snackbar.make(v, "Wallpaper added to favorites.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        // Empty or failed loads show the launcher icon. Images are cached on disk, decoded as
        // RGB_565, scaled exactly to the view and faded in over 300 ms.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher)
                .resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        pager = (CustomViewPager) findViewById(R.id.pager);


        pager.setAdapter(new ImageAdapter(imageUrls));
        // Called after setAdapter, because the pager needs the adapter's page count to move to the
        // position.
        pager.setCurrentItem(initialPosition);

        // An adNetwork of 0 or 2 selects Google Mobile Ads, whose banner is added to the img
        // layout only when bannerEnabled is set. Any other value loads the Appnext banner, which
        // is made visible in onAdLoaded.
        if (adConfig.adNetwork == 0 || adConfig.adNetwork == 2) {
            if (adConfig.bannerEnabled) {
                AdView mAdView = new AdView(this);
                mAdView.setAdUnitId(adConfig.bannerAdUnitId);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.img);
                relativeLayout.addView(mAdView);

                AdRequest mAdRequest = new AdRequest.Builder().build();
                mAdView.loadAd(mAdRequest);
            }
        } else {
            Appnext.init(this);

            final BannerView bannerView = (BannerView) findViewById(R.id.banner);
            bannerView.loadAd(new BannerAdRequest());
            bannerView.setBannerListener(new BannerListener() {

                @Override
                public void onAdLoaded(String bannerID, AppnextAdCreativeType creativeType) {
                    super.onAdLoaded(bannerID, creativeType);
                    bannerView.setVisibility(View.VISIBLE);
                }

            });


        }

        // The same split applies to interstitials. On the Google path the ad is created and
        // preloaded here, so onBackPressed can show it.
        if (adConfig.adNetwork == 0 || adConfig.adNetwork == 2) {
            if (adConfig.interstitialEnabled) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(adConfig.interstitialAdUnitId);
                loadInterstitialAd();
            }


        } else {

            Appnext.init(getApplicationContext());
            com.appnext.ads.interstitial.Interstitial interstitial = new com.appnext.ads.interstitial.Interstitial(
                    this,
                    "YOUR_APPNEXT_PLACEMENT_ID"
            );
            interstitial.setBackButtonCanClose(true);

            // Interstitial Appnext
            interstitial.loadAd();

        }


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int pageIndex = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 is the request code used by requestStoragePermission. The toast only informs the
        // user; no download or share is retried after a grant.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    Toast.makeText(this, "Awesome, you can now download wallpapers!", Toast.LENGTH_LONG).show();
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                    Toast.makeText(this, "Permission denied, you cannot download wallpapers until you approve it.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the visible page so that onCreate can reopen it after the activity is recreated.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }
}
