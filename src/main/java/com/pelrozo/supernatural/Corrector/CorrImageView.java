/*
 * Draws the eye overlay after ImageView's own drawing, in the photo's coordinate space, so it
 * follows every scale and offset the view gives the photo. CorrectionSession fills the three
 * package-visible fields, and onDraw skips the overlay until both an eye bitmap and a photo
 * drawable exist.
 */
package com.pelrozo.supernatural.Corrector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the photo with eyeBitmap drawn over each row {x, y, width, height} of eyePoints. The rows are in
 * pixels of the original image; imageScale turns them into pixels of the bitmap shown.
 */
public class CorrImageView extends ImageView {
    Bitmap eyeBitmap;
    double[][] eyePoints;
    float imageScale;
    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    private final RectF eyeRect = new RectF();

    public CorrImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (eyeBitmap == null || getDrawable() == null) {
            return;
        }
        canvas.save();
        // the same mapping that ImageView draws the photo with
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        for (double[] eye : eyePoints) {
            // Example: eye {100, 200, 40, 20} at imageScale 0.5 gives the rectangle 50,100 to
            // 70,110 in bitmap pixels, which the matrix then maps onto the screen.
            eyeRect.set((float) (eye[0] * imageScale), (float) (eye[1] * imageScale),
                    (float) ((eye[0] + eye[2]) * imageScale), (float) ((eye[1] + eye[3]) * imageScale));
            canvas.drawBitmap(eyeBitmap, null, eyeRect, null);
        }
        canvas.restore();
    }
}
