/*
 * Runs the camera screen. It builds a CameraPreview on a SurfaceView, binds click listeners to the
 * preview and the icons, and resumes or pauses the camera with the activity. It restores the last
 * eye index from default SharedPreferences into the static MakeAndShare.activeEyeIndex and saves
 * it back in onPause. A gallery pick returns to onActivityResult with request code 1. If the
 * chosen path is an image, launchMakeAndShare starts MakeAndShare with that path in the
 * "IMAGE_URL" extra. Once the recognized-faces counter reaches five, onCreate shows RateAppDialog.
 */
package com.pelrozo.supernatural;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;

public class MainActivity extends android.support.v4.app.FragmentActivity {

    private ImageView flashIcon;

    CameraPreview cameraController;

    long lastSwitchTime = 0;
    long lastCaptureTime = 0;
    long lastGalleryTime = 0;
    long lastEyeTime = 0;
    long lastFlashTime = 0;

    /**
     * Created lazily on first use and then reused, so repeated taps show the same dialog instance.
     */
    private EyeChooserDialog eyeChooserDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep the screen on

        // init layout
        setContentView(R.layout.main);

        // initialize camera controller
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.previewSurfaceView);
        // Resumed in onResume and paused in onPause; its flashManager drives the flash icon.
        cameraController = new CameraPreview(this, surfaceView);

        // init buttons
        FrameLayout previewSurfaceHolder = (FrameLayout) findViewById(R.id.previewSurfaceHolder);
        previewSurfaceHolder.setOnClickListener(new CycleNextClickListener(this));

        // switch button
        ImageView buttonSwitchCamera = (ImageView) findViewById(R.id.buttonSwitchCamera);
        buttonSwitchCamera.setOnClickListener(new ThrottledRefreshClickListener(this));

        // picture button
        ImageView buttonTakePicture = (ImageView) findViewById(R.id.buttonTakePicture);
        buttonTakePicture.setOnClickListener(new ThrottledCycleClickListener(this));

        // gallery button
        ImageView buttonGalleryPicture = (ImageView) findViewById(R.id.buttonGalleryPicture);
        buttonGalleryPicture.setOnClickListener(new ThrottledRetakeClickListener(this));

        // next eye button
        ImageView buttonEyeIcon = (ImageView) findViewById(R.id.buttonEyeIcon);
        buttonEyeIcon.setOnClickListener(new ThrottledAnalyzeClickListener(this));

        // flash button
        flashIcon = (ImageView) findViewById(R.id.buttonFlashIcon);
        flashIcon.setOnClickListener(new ThrottledNextEyeClickListener(this));

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // read the number of times a face was recognized
        int recognizedFacesCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("RECOGNIZED_FACES_COUNT", 0);

        // get the last used eye mask
        MakeAndShare.activeEyeIndex = sharedPrefs.getInt("ACTIVE_EYE_INDEX", 4);

        // show the rate dialog once the count reaches five, then stop counting
        if (recognizedFacesCount != -1 && recognizedFacesCount >= 5) {
            new RateAppDialog().show(getSupportFragmentManager(), "RATE_DIALOG");
            // -1 is written as soon as the dialog is shown, so a dialog dismissed without any
            // button is not shown again. RemindLaterListener later overwrites the value with 2.
            sharedPrefs.edit()
                    .putInt("RECOGNIZED_FACES_COUNT", -1)
                    .apply();
        }
    }

    /**
     * Request code 1 matches the only case handled in onActivityResult.
     */
    final void openGalleryPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
    }

    final void showEyeChooser() {
        if (eyeChooserDialog == null) {
            eyeChooserDialog = new EyeChooserDialog(this);
        }
        eyeChooserDialog.show();
    }

    /**
     * Shows the cycler's current drawable resource when it has values. Otherwise it hides the icon
     * with GONE, so the icon takes no layout space when the cycler is null or empty.
     */
    void updateFlashIcon(PersistentCycler cycler) {
        if (cycler != null && !cycler.isEmpty()) {
            flashIcon.setVisibility(View.VISIBLE);
            flashIcon.setImageResource(cycler.currentValue());
        } else {
            flashIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Canceled results and other request codes do nothing. A path that ImageUtils
                    // rejects as an image is ignored silently.
                    String path = ImageUtils.getPathFromUri(this, data.getData());
                    if (ImageUtils.isImageFile(MainActivity.this, path)) {
                        launchMakeAndShare(path);
                    }
                    break;
            }
        }
    }

    public final void launchMakeAndShare(String path) {
        Intent imageIntent = new Intent();
        imageIntent.setClass(MainActivity.this, MakeAndShare.class);
        imageIntent.putExtra("IMAGE_URL", path);
        startActivity(imageIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraController.resume();
        // Runs after cameraController.resume() and reads its flashManager at that point.
        updateFlashIcon(cameraController.flashManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraController.pause();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Saves whatever the static field holds at pause time; onCreate reads it back with a
        // default of 4.
        sharedPrefs.edit().putInt("ACTIVE_EYE_INDEX", MakeAndShare.activeEyeIndex).apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
