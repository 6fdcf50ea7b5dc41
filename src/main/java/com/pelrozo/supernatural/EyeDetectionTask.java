/*
 * Runs eye detection off the UI thread and then builds the correction screen. In the background it
 * reads the image at imagePath, applies its EXIF orientation through ImageUtils, and writes the
 * result back to the same file. It then asks the native detector for eye points using the face and
 * eye cascade paths. The loaded Mat, the points, the path and the elapsed time stay in fields that
 * the click listeners and SaveOverlayTask read later. On the UI thread it wires up the next,
 * previous and done controls. If points were found it opens a CorrectionSession; if not, it shows
 * the plain image with a toast.
 */
package com.pelrozo.supernatural;

import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelrozo.supernatural.Corrector.CorrImageView;
import com.pelrozo.supernatural.Corrector.CorrectionSession;

import java.util.Date;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

import uk.co.senab.photoview.PhotoView;

final class EyeDetectionTask extends AsyncTask {
    final MakeAndShare activity;
    Mat image;
    double[][] eyePoints;
    String imagePath;
    long elapsedMs;

    public EyeDetectionTask(MakeAndShare paramMakeAndShare, String paramString) {
        this.activity = paramMakeAndShare;
        this.imagePath = paramString;
    }

    /**
     * The first execute argument must be a Long start time from Date.getTime; elapsedMs is
     * measured from it. Returns true when the detector returns at least one row of points.
     */
    private Boolean detectEyes(Long[] paramArrayOfLong) {
        // EXIF rotation is ignored on read so that it can be applied once, explicitly, on the next
        // line.
        this.image = Imgcodecs.imread(this.imagePath, Imgcodecs.IMREAD_COLOR | Imgcodecs.IMREAD_IGNORE_ORIENTATION);
        ImageUtils.applyExifOrientation(this.image, this.imagePath);
        // Overwrites the source file with the oriented pixels, so later loads of imagePath,
        // including the session and the fallback display, see the oriented image.
        Imgcodecs.imwrite(this.imagePath, this.image);
        this.eyePoints = this.activity.nativeDetectEyes(this.image.getNativeObjAddr(), MakeAndShare.faceCascadePath, MakeAndShare.eyeCascadePath);
        // For example, a start of 1000 and an end of 1850 gives an elapsedMs of 850.
        this.elapsedMs = (new Date().getTime() - paramArrayOfLong[0].longValue());
        return this.eyePoints.length > 0;
    }

    private void showResult(Boolean paramBoolean) {
        super.onPostExecute(paramBoolean);
        FrameLayout localFrameLayout = (FrameLayout)this.activity.findViewById(R.id.correctionView);
        CorrImageView localCorrImageView = (CorrImageView)this.activity.findViewById(R.id.correctionViewImage);
        ImageView localImageView1 = (ImageView)this.activity.findViewById(R.id.next_button);
        ImageView localImageView2 = (ImageView)this.activity.findViewById(R.id.prev_button);
        // The listeners are attached in both outcomes, but the done item is made visible only when
        // eyes were found.
        localImageView1.setOnClickListener(new NextCorrectionClickListener(this));
        localImageView2.setOnClickListener(new PreviousCorrectionClickListener(this));
        MenuItemCompat.getActionView(this.activity.doneMenuItem).setOnClickListener(new ApplyCorrectionClickListener(this, localFrameLayout));
        if (paramBoolean.booleanValue()) {
            // The session loads the image by file URI and receives the overlay bitmap and the
            // detected points.
            this.activity.correctionSession = new CorrectionSession(this.activity, localCorrImageView, "file://" + this.imagePath, this.activity.eyeBitmap, this.eyePoints);
            localFrameLayout.setVisibility(View.VISIBLE);
            this.activity.doneMenuItem.setVisible(true);
        } else {
            this.activity.showFaceNotDetectedToast();
            this.activity.analyticsTracker.sendProcessingTiming(this.elapsedMs);
            PhotoView localPhotoView = (PhotoView) this.activity.findViewById(R.id.imageResult);
            localPhotoView.setVisibility(View.VISIBLE);
            this.activity.imageLoader.displayImage("file://" + this.imagePath, localPhotoView, this.activity.displayOptions);
        }
        // Progress is hidden in both outcomes.
        this.activity.progressBar.setVisibility(View.GONE);
    }

    protected final Object doInBackground(Object[] paramArrayOfObject) {
        return detectEyes((Long[])paramArrayOfObject);
    }

    protected final void onPostExecute(Object paramObject) {
        showResult((Boolean)paramObject);
    }
}
