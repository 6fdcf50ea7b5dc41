/*
 * Builds the editing screen for one image. The file path comes from a shared ACTION_SEND stream or
 * from the "IMAGE_URL" extra. If the path is absent, is not an image or does not exist on disk,
 * the activity shows a toast and finishes. Otherwise it displays the image with Universal Image
 * Loader, loads a banner ad and decodes the eye overlay picked by the static activeEyeIndex. It
 * then initializes the cascades and starts an EyeDetectionTask with the current time. The native
 * methods take image addresses and the static cascade paths for detection and overlay.
 */
package com.pelrozo.supernatural;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.pelrozo.supernatural.Corrector.CorrectionSession;
import com.pelrozo.supernatural.Corrector.CorrectorActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.util.Date;

public class MakeAndShare extends CorrectorActivity {

    /**
     * Static and process-wide, so every instance and the native detection calls share these paths.
     */
    public static String faceCascadePath = "";
    public static String eyeCascadePath = "";
    /**
     * Indexes EyeDrawableIds.eyeDrawableIds and must stay within that array, or the decodeResource
     * call in onCreate throws. MainActivity overwrites this value from preferences.
     */
    public static int activeEyeIndex = 4;

    ImageLoader imageLoader;
    CorrectionSession correctionSession;
    public Bitmap eyeBitmap;
    MenuItem shareMenuItem;
    MenuItem doneMenuItem;
    ProgressBar progressBar;
    AnalyticsTracker analyticsTracker;
    /**
     * This field holds a plainer option set: a simple displayer with no bitmap config or scale
     * type. The local variable of the same name in onCreate is the one used for the first image.
     */
    DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange_base)));

        // disable share option
        if (shareMenuItem != null) shareMenuItem.setEnabled(false);

        setContentView(R.layout.make_and_share);

        String imagePath = null;
        Intent intent = getIntent();
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // If a shared intent has no EXTRA_STREAM, imagePath stays null and the check below
        // finishes the activity.
        if (Intent.ACTION_SEND.equals(action)) {
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                String sharePath = ImageUtils.getPathFromUri(this, (Uri) bundle.getParcelable(Intent.EXTRA_STREAM));
                imagePath = sharePath;
                if (!ImageUtils.isImageFile(MakeAndShare.this, sharePath)) {
                    showNoImageAndFinish();
                    return;
                }
            }
        } else {
            // Other launches expect the path in "IMAGE_URL", as MainActivity.launchMakeAndShare
            // supplies it.
            String inPath = bundle.getString("IMAGE_URL");
            imagePath = inPath;
        }
        // Each failure branch calls showNoImageAndFinish and then returns, because finish() does
        // not stop the rest of onCreate from running.
        if (imagePath != null){
            final File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                showNoImageAndFinish();
                return;
            }
        } else {
            showNoImageAndFinish();
            return;
        }

        String imagePathUri = "file://" + imagePath;

        ImageView imageView = (ImageView) findViewById(R.id.imageOriginal);

        progressBar = (ProgressBar) findViewById(R.id.watingDialog);

        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888. EXACTLY scales the
        // decode to the view size. resetViewBeforeLoading clears the previous image before the new
        // one loads.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(MakeAndShare.this))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();

        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new SimpleBitmapDisplayer())
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imagePathUri, imageView, displayOptions);

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().setGender(2).build());

        // Decodes the overlay chosen by activeEyeIndex before detection starts, so the task can
        // use eyeBitmap.
        eyeBitmap = BitmapFactory.decodeResource(getResources(), EyeDrawableIds.eyeDrawableIds[MakeAndShare.activeEyeIndex]);
        ImageUtils.initCascades(this);
        analyticsTracker = new AnalyticsTracker(this);
        // The start time in milliseconds is the task's only parameter.
        new EyeDetectionTask(this, imagePath).execute(new Long[] {new Date().getTime()});

    }

    Intent buildShareIntent(String imagePath) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.share_url));
        Uri uri = Uri.parse("file://" + imagePath);
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        return sharingIntent;
    }

    final void showNoImageAndFinish() {
        Toast.makeText(MakeAndShare.this, R.string.no_image, Toast.LENGTH_LONG).show();
        finish();
    }

    final void showFaceNotDetectedToast() {
        Toast.makeText(MakeAndShare.this, R.string.face_not_detected, Toast.LENGTH_LONG).show();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Kept as fields so later code can enable or disable these items.
        doneMenuItem = menu.findItem(R.id.menu_done);
        shareMenuItem = menu.findItem(R.id.menu_share);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen; every other item goes to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on each resume, not only in onCreate.
        ImageUtils.initCascades(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Implemented in native code. Images pass as long addresses, and the double[][] from detection
     * has the same type nativeOverlayEyes takes as rects.
     */
    public native double[][] nativeDetectEyes(long imageAddr, String faceCascadePath, String eyeCascadePath);
    public native boolean nativeOverlayEyes(long imageAddr, long eyeAddr, double[][] rects);

}
