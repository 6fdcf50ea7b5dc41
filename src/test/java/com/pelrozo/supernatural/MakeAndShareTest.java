/*
 * Drives the MakeAndShare screen under Robolectric from outside: each test opens it through Device
 * with a photo file or an intent, then checks the views, menu items, toasts, written files and
 * analytics hits it leaves behind. The style tests take the detected eye rectangles from the next
 * button's click listener. They compare the colour drawn at an eye's centre with the centre pixel
 * of the style image at the static MakeAndShare.activeEyeIndex. Because one test moves that index,
 * setUp puts it back to 4 before every test.
 */
package com.pelrozo.supernatural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.ImageView;

import com.pelrozo.supernatural.Corrector.CorrImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MakeAndShareTest {

    @Before
    public void setUp() {
        MakeAndShare.activeEyeIndex = 4;
    }

    private static List<Map<String, String>> hits(MakeAndShare activity) {
        return ((InitApplication) activity.getApplication()).analyticsTracker.hits;
    }

    @Test
    public void openShowsBlurredOriginalAndAdBanner() throws Exception {
        MakeAndShare activity = Device.openResult(Device.photo("face.jpg"));
        ImageView original = activity.findViewById(R.id.imageOriginal);
        // Waits until the view holds a BitmapDrawable, as only then is there a bitmap whose width
        // can be checked.
        Device.await(() -> original.getDrawable() instanceof BitmapDrawable);
        // FastBlur's copy is an eighth of the photo, decoded at the view's 320 px
        assertEquals(40, ((BitmapDrawable) original.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void anotherAppsImageShareOpensThisScreen() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Device.photo("face.jpg")));
        // Resolving through the package manager checks that the manifest's filter picks
        // MakeAndShare for an image/jpeg send.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertEquals(MakeAndShare.class.getName(), target.activityInfo.name);
        MakeAndShare activity = Device.openResult(share);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.correctionView).getVisibility());
    }

    @Test
    public void missingNonImageOrNoPathShowsNoImageAndStartsNoDetection() throws Exception {
        // No usable image, three ways: a file that does not exist, a stream that is a text file,
        // and a send with text but no stream.
        Intent[] intents = {
            new Intent().putExtra("IMAGE_URL", "/sdcard/DCIM/gone.jpg"),
            new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/notes.txt")),
            new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "no stream"),
        };
        for (Intent intent : intents) {
            MakeAndShare activity = Device.openResult(intent);
            assertEquals(activity.getString(R.string.no_image), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            // A null tracker is what the test takes as proof that detection never began.
            assertEquals(null, activity.analyticsTracker);
        }
    }

    @Test
    public void faceShowsCorrectionViewAndDone() throws Exception {
        MakeAndShare activity = Device.openResult(Device.photo("face.jpg"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.correctionView).getVisibility());
        assertTrue(activity.doneMenuItem.isVisible());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void photoStoredOnItsSideWithExifOrientationIsTurnedOnceAndItsEyesFound() throws Exception {
        OpenCVLoader.initDebug();
        File upright = Device.photo("face.jpg");
        Mat pixels = Imgcodecs.imread(upright.getPath());
        // Turned a quarter left, then tagged with orientation 6, which tells viewers to turn it a
        // quarter right, so it still shows upright.
        Core.rotate(pixels, pixels, Core.ROTATE_90_COUNTERCLOCKWISE);
        File sideways = new File(upright.getParent(), "sideways.jpg");
        Imgcodecs.imwrite(sideways.getPath(), pixels);
        ExifInterface exif = new ExifInterface(sideways.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        MakeAndShare activity = Device.openResult(sideways);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.correctionView).getVisibility());
        assertTrue(activity.doneMenuItem.isVisible());
        // written back upright: face.jpg's pixels, give or take two JPEG encodings
        Mat written = Imgcodecs.imread(sideways.getPath());
        Core.absdiff(written, Imgcodecs.imread(upright.getPath()), written);
        // Only channel 0, blue in OpenCV's order, is averaged; a second turn would leave the photo
        // upside down at face.jpg's size, which this difference catches.
        assertEquals(0, Core.mean(written).val[0], 8);
    }

    @Test
    public void noFaceShowsToastPlainPhotoAndTimingHit() throws Exception {
        MakeAndShare activity = Device.openResult(Device.photo("no_face.jpg"));
        assertEquals(activity.getString(R.string.face_not_detected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageResult).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.correctionView).getVisibility());
        assertEquals("1.0", hits(activity).get(0).get("cm6"));
    }

    /**
     * Reads the detected eye rectangles from the task held by the next button's listener; each is
     * used as x, y, width, height in the photo's own pixels.
     */
    private static double[] firstEye(MakeAndShare activity) {
        View next = activity.findViewById(R.id.next_button);
        return ((NextCorrectionClickListener) shadowOf(next).getOnClickListener()).task.eyePoints[0];
    }

    /** The colour the correction view shows at the centre of the first eye. */
    private static int shownAtEye(MakeAndShare activity, File photo) {
        CorrImageView view = activity.findViewById(R.id.correctionViewImage);
        double[] eye = firstEye(activity);
        // Converts photo pixels to drawable pixels, for example 320 / 1280 = 0.25 for a drawable a
        // quarter of the photo's width.
        float scale = (float) view.getDrawable().getIntrinsicWidth() / BitmapFactory.decodeFile(photo.getPath()).getWidth();
        // For an eye at x 400 with width 80, the centre is 440, and a scale of 0.25 makes it 110.
        float[] centre = {(float) (eye[0] + eye[2] / 2) * scale, (float) (eye[1] + eye[3] / 2) * scale};
        view.getImageMatrix().mapPoints(centre);
        // Drawing the whole view captures what is on screen, the style over the eye included, not
        // only the drawable.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel((int) centre[0], (int) centre[1]);
    }

    /**
     * A style's reference colour is its image's centre pixel, compared exactly with what the view
     * shows at the eye's centre.
     */
    private static int styleColour(MakeAndShare activity, int index) {
        Bitmap style = BitmapFactory.decodeResource(activity.getResources(), EyeDrawableIds.eyeDrawableIds[index]);
        return style.getPixel(style.getWidth() / 2, style.getHeight() / 2);
    }

    @Test
    public void nextAndPreviousWrapThroughStylesDrawnOverTheEyes() throws Exception {
        MakeAndShare.activeEyeIndex = 8;
        File photo = Device.photo("face.jpg");
        MakeAndShare activity = Device.openResult(photo);
        assertEquals(styleColour(activity, 8), shownAtEye(activity, photo));
        // From 8, next wraps to 0, then previous wraps back to 8 and steps down to 7, so 8 is the
        // last style index.
        int[] clicks = {R.id.next_button, R.id.prev_button, R.id.prev_button};
        int[] indexes = {0, 8, 7};
        for (int i = 0; i < clicks.length; i++) {
            activity.findViewById(clicks[i]).performClick();
            assertEquals(indexes[i], MakeAndShare.activeEyeIndex);
            assertEquals(styleColour(activity, indexes[i]), shownAtEye(activity, photo));
        }
    }

    @Test
    public void doneSavesStyledPhotoUnderSelfieThenShareSendsItToThePickedApp() throws Exception {
        MakeAndShare activity = Device.openResult(Device.photo("face.jpg"));
        // One next click moves the style from 4, set in setUp, to 5, the colour checked in the
        // saved file below.
        activity.findViewById(R.id.next_button).performClick();
        MenuItemCompat.getActionView(activity.doneMenuItem).performClick();
        // Lets the background work run, so the save has finished before the file is read.
        Device.runBackground();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Selfie/face.jpg");
        double[] eye = firstEye(activity);
        // Eye coordinates are in photo pixels, so they index the full-size saved file directly,
        // with no scaling.
        int pixel = BitmapFactory.decodeFile(saved.getPath()).getPixel((int) (eye[0] + eye[2] / 2), (int) (eye[1] + eye[3] / 2));
        int style = styleColour(activity, 5);
        // Shifts 0, 8 and 16 compare blue, green and red, leaving alpha out; 16 levels of slack
        // per channel absorb JPEG loss.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((style >> shift) & 0xff, (pixel >> shift) & 0xff, 16);
        }
        assertTrue(new ExifInterface(saved.getPath()).getAttribute(ExifInterface.TAG_DATETIME) != null);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        // Robolectric starts each test with empty preferences, so 1 means this one save counted
        // one face.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("RECOGNIZED_FACES_COUNT", 0));
        assertEquals("1.0", hits(activity).get(0).get("cm5"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageResult).getVisibility());
        assertTrue(activity.shareMenuItem.isVisible());

        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Send");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(chat);
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        packages.addIntentFilterForActivity(chat, images);
        MenuItemCompat.getActionView(activity.shareMenuItem).performClick();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picks the entry whose text is the chat activity's class name.
        list.clickOnItem(java.util.Arrays.asList(list.getItems()).indexOf(chat.getClassName()));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.share_url)));
        // The share is the second hit sent, and it carries the picked app's package as custom
        // dimension 3.
        assertEquals("com.example.chat", hits(activity).get(1).get("cd3"));
    }

    @Test
    public void upFinishes() throws Exception {
        MakeAndShare activity = Device.openResult(Device.photo("face.jpg"));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
