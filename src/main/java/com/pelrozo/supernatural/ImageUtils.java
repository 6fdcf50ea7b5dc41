/*
 * Static helpers for the photo flow: correcting a Mat's orientation from EXIF, preparing OpenCV
 * cascade files, naming output files, checking image extensions, choosing a camera preview size
 * and turning content or document URIs into file paths. getPathFromUri relies on getDataColumn,
 * which reads the _data column through the content resolver, and chooseOptimalPreviewSize gets its
 * target height from getDisplaySize. initCascades loads the native libraries and fills the two
 * cascade path fields of MakeAndShare.
 */
package com.pelrozo.supernatural;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public final class ImageUtils {
    /**
     * Rotates or mirrors mat in place to match the file's EXIF orientation. A transpose followed
     * by a flip around the y-axis (code 1) turns the image a quarter clockwise; with flip code 0
     * it turns counter-clockwise. lastPass is the last loop index, so the loop runs lastPass+1
     * times: tag 3 gives two clockwise turns (180 degrees), tag 6 three counter-clockwise turns
     * (one clockwise), tag 8 three clockwise turns (one counter-clockwise), and tag 2 only a
     * horizontal flip, because lastPass -1 skips the loop.
     */
    public static void applyExifOrientation(Mat mat, String fileName) {
        try {
            int lastPass = 2;
            int index;
            int type = 1;
            ExifInterface exif = new ExifInterface(fileName);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            if (orientString != null) {

                if (orientString.equals("2")) {
                    lastPass = -1;
                    Core.flip(mat, mat, 1);
                } else if (orientString.equals("3")) {
                    lastPass = 1;
                } else if (orientString.equals("6")) {
                    type = 0;
                } else if (!orientString.equals("8")) {
                    return;
                }

                // each pass transposes and then flips the image
                for (index = 0; index <= lastPass; index++) {
                    Core.transpose(mat, mat);
                    Core.flip(mat, mat, type);
                }
            }
        } catch (IOException e) {
            // A file whose EXIF cannot be read leaves mat unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Loads OpenCV and the native module, then copies the two cascade files and stores their paths
     * in MakeAndShare; a failed copy stores an empty path.
     */
    public static void initCascades(Activity activity) {
        org.opencv.android.OpenCVLoader.initDebug();
        System.loadLibrary("selfie_module");
        MakeAndShare.faceCascadePath = copyRawResource(activity, R.raw.haarcascade_frontalface_alt, "haarcascade_frontalface_alt.xml");
        MakeAndShare.eyeCascadePath = copyRawResource(activity, R.raw.haarcascade_eye_tree_eyeglasses, "haarcascade_eye_tree_eyeglasses.xml");
    }

    /**
     * Uses only the file name of str. With a.jpg and 2_a.jpg already present, the result is
     * 3_a.jpg; prefixes stop at 100_, which is returned even if that file exists too.
     */
    public static String getUniqueSelfiePath(String str) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Selfie/";
        File saveFolder = new File(path);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }
        String fileName = new File(str).getName();
        String prepend = "";
        for (int i = 2; i <= 100 && new File(path + prepend + fileName).exists(); i++) {
            prepend = i + "_";
        }
        return path + prepend + fileName;
    }

    /**
     * Compares the lower-cased name against the four suffixes; on null or on no match it also
     * shows a toast asking the user to select a picture before returning false.
     */
    public static boolean isImageFile(Activity activity, String str) {
        String[] imageTypes = {"jpg", "png", "gif", "jpeg"};
        if (str != null) {
            File file = new File(str);
            for (String ext : imageTypes) {
                if (file.getName().toLowerCase().endsWith(ext)) {
                    return true;
                }
            }
        }
        Toast.makeText(activity, R.string.select_picture, Toast.LENGTH_LONG).show();
        return false;
    }


    /**
     * Copies a raw resource into the app's private "cascade" directory.
     * If the file already exists, it is reused without comparing contents. Returns the absolute
     * path, or "" on IOException.
     */
    private static String copyRawResource(Context context, int resourceId, String fileName) {
        String absolutePath = "";
        try {
            InputStream resourceStream = context.getResources().openRawResource(resourceId);
            File resourceDir = context.getDir("cascade", Context.MODE_PRIVATE);
            File resourceFile = new File(resourceDir, fileName);

            if (!resourceFile.exists()) {
                FileOutputStream fos = new FileOutputStream(resourceFile);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = resourceStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                fos.close();
            }
            // Closed whether or not a copy was made.
            resourceStream.close();
            return resourceFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return absolutePath;
        }
    }

    /**
     * Fills point with the default display's size in pixels and returns it, using getSize from API
     * 13 and the older width and height getters before that.
     */
    private static Point getDisplaySize(Activity activity, Point point) {
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            display.getSize(point);
        } else {
            point.set(display.getWidth(), display.getHeight());
        }
        return point;
    }

    /**
     * Among sizes whose width/height is within 0.001 of ratio, picks the one whose height is nearest
     * the display's shorter side. On a tie, the earlier size wins. A null or empty list gives
     * null. Every element must be a Camera.Size.
     */
    public static Camera.Size chooseOptimalPreviewSize(Activity activity, List list, double ratio) {
        Camera.Size result = null;
        if (list == null) {
            return result;
        }
        double minTemp = Double.MAX_VALUE;
        Point displaySize = getDisplaySize(activity, new Point());
        // For example, on a 1080x1920 display with ratio = 4/3, the sizes 1440x1080 and 1280x960 both
        // match the ratio. 1440x1080 is chosen because its height is off by 0, against 120.
        int minDimension = Math.min(displaySize.x, displaySize.y);
        for (Object sizeObj : list) {
            Camera.Size size = (Camera.Size) sizeObj;
            if (Math.abs((double) size.width / size.height - ratio) > 0.001) continue;
            // Strict < keeps the earlier size on equal distance: the else branch sets size back to
            // the current best, so the assignment below keeps it.
            if (Math.abs(size.height - minDimension) < minTemp) {
                minTemp = Math.abs(size.height - minDimension);
            } else {
                size = result;
            }
            result = size;
        }

        // no size matches the aspect ratio, so take the one closest in height
        if (result == null) {
            // Same selection rule without the ratio filter; an empty list leaves result null.
            double minTempTwo = Double.MAX_VALUE;
            for (Object sizeObjTwo : list) {
                Camera.Size size = (Camera.Size) sizeObjTwo;
                if (Math.abs(size.height - minDimension) < minTempTwo) {
                    minTempTwo = Math.abs(size.height - minDimension);
                } else {
                    size = result;
                }
                result = size;
            }
        }

        return result;
    }

    /**
     * Returns a file path for uri, or null when it cannot be resolved. On API 19+, a document URI
     * is handled by its authority: an external storage id such as primary:DCIM/x.jpg becomes the
     * external storage root plus /DCIM/x.jpg, while other volumes give null; a downloads id is
     * parsed as a number and appended to the public downloads URI; a media id such as image:42
     * queries the images table for _id 42. Other document authorities give null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String result = null;
        if (android.os.Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String[] docId = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(docId[0])) {
                    result = Environment.getExternalStorageDirectory() + "/" + docId[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue());
                result = getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                String[] docId = DocumentsContract.getDocumentId(uri).split(":");
                String docType = docId[0];
                Uri contentUri = null;
                if ("image".equals(docType)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(docType)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(docType)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[]{docId[1]};
                result = getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content URI that is not a document is queried for _data directly, a file URI
            // returns its path, and any other scheme gives null.
            result = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            result = uri.getPath();
        }
        return result;
    }

    /**
     * Reads the _data column of the first row; no cursor or no rows gives null, and the finally
     * block closes the cursor on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null) return null;
            if (!cursor.moveToFirst()) return null;
            final int columnIndex = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * These three checks pick the document authorities that getPathFromUri handles: external
     * storage, downloads and media.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
