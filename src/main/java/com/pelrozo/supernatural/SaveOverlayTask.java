/*
 * Draws the chosen eye overlay onto the detected image in the background, then shows and shares
 * the result. The constructor converts the overlay bitmap to a BGRA Mat to match OpenCV's channel
 * order. The native overlay call edits the source Mat in place, and only on success is the Mat
 * written to a new path from ImageUtils. Both Mats are released either way. Back on the UI thread
 * the saved file is scanned, stamped in EXIF, offered through the share action, counted in
 * preferences and displayed.
 */
package com.pelrozo.supernatural;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrozo.supernatural.CustomShareWidget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import uk.co.senab.photoview.PhotoView;

final class SaveOverlayTask extends AsyncTask {
    final MakeAndShare activity;
    private Mat sourceMat;
    private Mat overlay = new Mat();
    private String outputPath;
    private double[][] eyePoints;
    private long startTime;

    /**
     * Runs on the calling thread, so the bitmap conversion is done before execute.
     */
    public SaveOverlayTask(MakeAndShare paramMakeAndShare, Mat paramMat, Bitmap paramBitmap, String paramString, double[][] paramArrayOfDouble, long paramLong) {
        this.activity = paramMakeAndShare;
        this.sourceMat = paramMat;
        Utils.bitmapToMat(paramBitmap, this.overlay);
        Imgproc.cvtColor(this.overlay, this.overlay, Imgproc.COLOR_RGBA2BGRA);
        this.outputPath = paramString;
        this.eyePoints = paramArrayOfDouble;
        this.startTime = paramLong;
    }

    private String saveOverlay() {
        // If the native call reports failure, outputPath stays the input path, so the file without
        // the overlay is what gets shown and shared.
        if (this.activity.nativeOverlayEyes(this.sourceMat.getNativeObjAddr(), this.overlay.getNativeObjAddr(), this.eyePoints)) {
            this.outputPath  = ImageUtils.getUniqueSelfiePath(this.outputPath);
            Imgcodecs.imwrite(this.outputPath, this.sourceMat);
        }
        // Released in both branches; the source Mat is the detection task's image, so it must not
        // be used after this.
        this.sourceMat.release();
        this.overlay.release();
        return this.outputPath;
    }

    private void onImageSaved(String paramString) {
        PhotoView localPhotoView = (PhotoView)this.activity.findViewById(R.id.imageResult);
        this.activity.imageLoader = ImageLoader.getInstance();
        File localFile = new File(paramString);
        // A missing file ends the activity through showNoImageAndFinish, and nothing after this
        // runs.
        if (!localFile.exists()) {
            this.activity.showNoImageAndFinish();
            return;
        }
        // Registers the file with the media store so gallery apps can find it.
        MediaScannerConnection.scanFile(this.activity, new String[] { localFile.getAbsolutePath() }, null, null);
        try {
            ExifInterface localExifInterface = new ExifInterface(localFile.getAbsolutePath());
            // EXIF DateTime uses the colon-separated pattern below. An IOException here is only
            // logged, and the remaining steps still run.
            localExifInterface.setAttribute("DateTime", new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date()));
            localExifInterface.saveAttributes();
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        this.activity.shareMenuItem.setVisible(true);
        ShareActionProvider localShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(this.activity.shareMenuItem);
        localShareActionProvider.setShareIntent(this.activity.buildShareIntent(paramString));
        localShareActionProvider.setOnShareTargetSelectedListener(new ShareTargetSelectedListener(this));
        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        // A stored -1 turns counting off. Otherwise the count goes up by one, e.g. 4 becomes 5,
        // and a missing key counts from 0.
        int i = localSharedPreferences.getInt("RECOGNIZED_FACES_COUNT", 0);
        if (i != -1) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            int j = i + 1;
            localEditor.putInt("RECOGNIZED_FACES_COUNT", j).apply();
        }
        // startTime holds the detection task's elapsedMs, as passed in by the done listener.
        this.activity.analyticsTracker.sendLoadTiming(this.startTime);
        this.activity.progressBar.setVisibility(View.GONE);
        localPhotoView.setVisibility(View.VISIBLE);
        this.activity.imageLoader.displayImage("file://" + paramString, localPhotoView, this.activity.displayOptions);
    }

    protected final Object doInBackground(Object[] paramArrayOfObject) {
        return saveOverlay();
    }

    protected final void onPostExecute(Object paramObject) {
        onImageSaved((String)paramObject);
    }
}
