/*
 * Loads the photo into the correction view and switches the eye style drawn on it. The constructor
 * decodes a down-sampled copy and gives the view its scale, the eye rectangles and the current eye
 * bitmap. next and previous wrap the shared activeEyeIndex, decode that drawable into the activity
 * and redraw; release clears the view.
 */
package com.pelrozo.supernatural.Corrector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pelrozo.supernatural.EyeDrawableIds;
import com.pelrozo.supernatural.MakeAndShare;

/**
 * Shows the photo in the correction view with the active eye style over every detected eye, and steps
 * MakeAndShare.activeEyeIndex through the styles, so that the style shown is the one that is applied.
 */
public final class CorrectionSession {
    private final MakeAndShare activity;
    private final CorrImageView view;

    public CorrectionSession(MakeAndShare activity, CorrImageView view, String imageUri, Bitmap eyeBitmap, double[][] eyePoints) {
        this.activity = activity;
        this.view = view;
        // Decoded here rather than through the image loader, whose caches may still hold the file as it
        // was before EyeDetectionTask turned it.
        String path = Uri.parse(imageUri).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageWidth = options.outWidth;
        options.inJustDecodeBounds = false;
        // Example: a 4000 px wide file on a 1080 px screen gives 3, which BitmapFactory rounds
        // down to 2; a file narrower than the screen gives 0, which it treats as 1.
        options.inSampleSize = imageWidth / activity.getResources().getDisplayMetrics().widthPixels;
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        // Taken from the decoded width rather than from 1 / inSampleSize, because the decoder
        // rounds: in the example 2000 / 4000 gives 0.5.
        view.imageScale = (float) photo.getWidth() / imageWidth;
        view.eyePoints = eyePoints;
        view.eyeBitmap = eyeBitmap;
        view.setImageBitmap(photo);
    }

    public void next() {
        showEye(MakeAndShare.activeEyeIndex + 1);
    }

    public void previous() {
        showEye(MakeAndShare.activeEyeIndex - 1);
    }

    private void showEye(int index) {
        int count = EyeDrawableIds.eyeDrawableIds.length;
        // Adding count first keeps the index non-negative, so previous from 0 lands on count - 1
        // and next from the last style lands on 0.
        MakeAndShare.activeEyeIndex = (index + count) % count;
        activity.eyeBitmap = BitmapFactory.decodeResource(activity.getResources(), EyeDrawableIds.eyeDrawableIds[MakeAndShare.activeEyeIndex]);
        view.eyeBitmap = activity.eyeBitmap;
        view.invalidate();
    }

    public void release() {
        view.eyeBitmap = null;
        view.setImageDrawable(null);
    }
}
