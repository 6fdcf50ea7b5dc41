/*
 * JPEG callback that writes the captured bytes to DCIM/Camera/IMG_<date>_<time>.jpg, creating the
 * folder if needed, then hands the path to MainActivity.launchMakeAndShare and asks the media
 * scanner to index the file. Any exception along the way restarts the preview and shows a
 * save-failure toast.
 */
package com.pelrozo.supernatural;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

final class PictureSaver implements Camera.PictureCallback {

    final CameraPreview preview;

    PictureSaver(CameraPreview cameraPreview) {
        preview = cameraPreview;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
            String filename = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
            String filePath = path + filename;
            File saveFolder = new File(path);
            if (!saveFolder.exists()) {
                saveFolder.mkdirs();
            }
            // The finally block closes the stream even when the write fails; the exception then
            // reaches the outer catch.
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            // front camera pictures are stored mirrored
            if (preview.cameraId == 1) {
                // Orientation 2 is the horizontally mirrored value, which applyExifOrientation
                // undoes with a single flip.
                ExifInterface exif = new ExifInterface(filePath);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "2");
                exif.saveAttributes();
            }

            ((MainActivity) preview.activity).launchMakeAndShare(filePath);

            File file = new File(filePath);
            MediaScannerConnection.scanFile(preview.activity,
                    new String[]{file.getAbsolutePath()}, null, null);
        } catch (Exception e) {
            // The camera stops its preview after takePicture, so the failure path restarts it
            // here.
            preview.startPreview();
            Toast.makeText(preview.activity, R.string.failed_save,
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

}
