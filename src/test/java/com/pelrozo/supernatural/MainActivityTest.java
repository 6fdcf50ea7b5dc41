/*
 * Drives MainActivity against the simulated cameras, storage and surface from Device. start builds
 * the activity and hands the preview a 320x470 surface; click presses a view and then advances the
 * main looper three seconds, so posted work runs and throttled buttons take the next press.
 * Settings such as camera id, flash modes and the active eye must survive a pause and rebuild,
 * which several tests check by restarting.
 */
package com.pelrozo.supernatural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrozo.supernatural.Device.DeviceCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class MainActivityTest {

    /**
     * Rebuilt by every start(); a test restarts by pausing, stopping and destroying this
     * controller first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Resets DeviceCamera's static fields and registers both cameras before any activity opens
        // one.
        Device.cameras();
    }

    /** Starts the app as Android does; the device then hands the preview its surface. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.cameraController.surfaceChanged(Device.surface(), 0, 320, 470);
        // the device has been up for a while: the throttled buttons take a first click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The three-second idle keeps presses clear of the throttle; the switch-camera test
        // presses twice without it to hit the throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void startShowsPreviewCoveringTheContainerAndButtons() {
        start();
        for (int id : new int[] {R.id.buttonSwitchCamera, R.id.buttonTakePicture, R.id.buttonGalleryPicture,
                R.id.buttonEyeIcon, R.id.buttonFlashIcon}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        // 320x240 preview (4:3, as the 1280x960 picture) turned upright, covering the 320x470 container
        ViewGroup.LayoutParams preview = activity.findViewById(R.id.previewSurfaceView).getLayoutParams();
        assertEquals(470, preview.height);
        // Turned upright the preview is 240x320; scaled to 470 high it is 240 × 470 / 320 = 352.5
        // wide, kept as 352, so it overhangs the 320 px width.
        assertEquals(352, preview.width);
    }

    @Test
    public void cameraThatWontOpenShowsToast() {
        DeviceCamera.broken = true;
        // broken makes every Camera.open throw, so the activity's attempt fails.
        start();
        assertEquals(activity.getString(R.string.failed_to_open_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnPreviewFocusesAndCallbackEndsTheRun() {
        start();
        click(R.id.previewSurfaceHolder);
        assertTrue(shadowOf(DeviceCamera.opened).hasRequestedAutoFocus());
        // focusPending counts focus requests still awaiting their callback; the callback brings it
        // back to 0 and stamps lastAutoFocusTime.
        assertEquals(1, activity.cameraController.focusPending);
        shadowOf(DeviceCamera.opened).invokeAutoFocusCallback(true, DeviceCamera.opened);
        assertEquals(0, activity.cameraController.focusPending);
        assertTrue(System.currentTimeMillis() - activity.cameraController.lastAutoFocusTime < 1000);
    }

    @Test
    public void switchCameraIsThrottledAndSavedWithFlashStatesOnPause() {
        start();
        // The app starts on camera 1, the front one in Device.cameras.
        assertEquals(1, activity.cameraController.cameraId);
        // One flash press leaves the front camera at auto, the first mode in the flash cycle.
        click(R.id.buttonFlashIcon);
        activity.findViewById(R.id.buttonSwitchCamera).performClick();
        // The second press comes without idling, so the throttle ignores it and only one switch
        // happens, from 1 to 0.
        activity.findViewById(R.id.buttonSwitchCamera).performClick();
        assertEquals(0, activity.cameraController.cameraId);
        assertEquals(0, DeviceCamera.getLastOpenedCameraId());
        assertEquals("off", DeviceCamera.opened.getParameters().getFlashMode());
        controller.pause().stop().destroy();
        // The camera id survives destroy and rebuild, so it has to come from what was saved on
        // pause.
        start();
        assertEquals(0, activity.cameraController.cameraId);
        click(R.id.buttonSwitchCamera);
        // the front camera's flash comes back as it was left
        assertEquals("auto", DeviceCamera.opened.getParameters().getFlashMode());
    }

    @Test
    public void flashCyclesModesWithIconAndHidesWithoutFlash() {
        start();
        ImageView flash = activity.findViewById(R.id.buttonFlashIcon);
        int[] icons = {R.drawable.flash_auto, R.drawable.flash_on, R.drawable.flash_off};
        String[] modes = {"auto", "on", "off"};
        for (int i = 0; i < 3; i++) {
            // Three presses visit auto, on and off in that order, and the icon's resource follows
            // the mode.
            click(R.id.buttonFlashIcon);
            assertEquals(modes[i], DeviceCamera.opened.getParameters().getFlashMode());
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
        }
        // Clearing the supported flash modes and switching away and back makes the activity read
        // them again; with none the button is GONE.
        shadowOf(DeviceCamera.opened.getParameters()).setSupportedFlashModes();
        click(R.id.buttonSwitchCamera);
        click(R.id.buttonSwitchCamera);
        assertEquals(View.GONE, flash.getVisibility());
    }

    @Test
    public void takePictureFocusesWhenDueThenSavesJpegAndOpensResult() throws Exception {
        // Every shot returns the bytes of face.jpg, so the saved file can be compared byte for
        // byte.
        DeviceCamera.jpeg = Files.readAllBytes(Device.photo("face.jpg").toPath());
        start();
        click(R.id.buttonSwitchCamera);
        click(R.id.buttonTakePicture);
        // No recent focus yet, so the shot waits for the autofocus callback invoked next.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(DeviceCamera.opened).invokeAutoFocusCallback(true, DeviceCamera.opened);
        String path = shadowOf(activity).getNextStartedActivity().getStringExtra("IMAGE_URL");
        // The name carries the capture time: IMG_, eight date digits, an underscore and six time
        // digits.
        assertTrue(path, path.matches(".*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(Arrays.equals(DeviceCamera.jpeg, Files.readAllBytes(new File(path).toPath())));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        // back camera: no mirror tag; a shot within five seconds of a focus needs no new one
        assertEquals(0, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // 4 s since the last focus is inside the 5 s window, so this shot goes through without
        // waiting; 6 s below is outside, so that shot waits and opens nothing.
        activity.cameraController.lastAutoFocusTime = System.currentTimeMillis() - 4000;
        click(R.id.buttonSwitchCamera);
        click(R.id.buttonTakePicture);
        path = shadowOf(activity).getNextStartedActivity().getStringExtra("IMAGE_URL");
        // Tag 2, the left-right mirror, marks the front camera's picture.
        assertEquals("2", new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION));
        activity.cameraController.lastAutoFocusTime = System.currentTimeMillis() - 6000;
        click(R.id.buttonTakePicture);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedSaveShowsToastAndRestartsPreview() {
        start();
        // Stopped so the test can see that the preview is restarted after the failure.
        DeviceCamera.opened.stopPreview();
        click(R.id.buttonTakePicture);
        shadowOf(DeviceCamera.opened).invokeAutoFocusCallback(true, DeviceCamera.opened);
        // the front camera's empty shot can't carry the mirror tag
        assertEquals(activity.getString(R.string.failed_save), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
    }

    /** The gallery hands back uri; returns the path MakeAndShare was opened with, or null. */
    private String pick(Uri uri) {
        click(R.id.buttonGalleryPicture);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery button starts a chooser, with the GET_CONTENT request wrapped inside it as
        // EXTRA_INTENT.
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        // Delivered as the result for the chooser intent, as the activity would receive it from
        // the gallery.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return opened == null ? null : opened.getStringExtra("IMAGE_URL");
    }

    @Test
    public void galleryPickOfFileContentOrDocumentOpensResult() throws Exception {
        start();
        String path = Device.photo("face.jpg").getAbsolutePath();
        // A file Uri resolves to its own path.
        assertEquals(path, pick(Uri.fromFile(new File(path))));

        // The MediaStore case: a provider that answers any query with the path in its _data
        // column.
        MatrixCursor media = new MatrixCursor(new String[] {"_data"});
        media.addRow(new Object[] {path});
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return media; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        assertEquals(path, pick(Uri.parse("content://media/external/images/media/7")));

        // The documents case: a provider registered for the documents-provider action, whose
        // percent-encoded document id primary:DCIM/face.jpg maps to the external storage root plus
        // DCIM/face.jpg.
        ProviderInfo documents = new ProviderInfo();
        documents.authority = "com.android.externalstorage.documents";
        documents.packageName = "com.android.externalstorage";
        documents.name = "ExternalStorageProvider";
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(documents);
        shadowOf(activity.getPackageManager()).addIntentFilterForProvider(new ComponentName(documents.packageName,
                documents.name), new IntentFilter("android.content.action.DOCUMENTS_PROVIDER"));
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/face.jpg",
                pick(Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADCIM%2Fface.jpg")));
    }

    @Test
    public void galleryPickOfNonImageOpensNothing() {
        start();
        assertNull(pick(Uri.parse("file:///sdcard/Download/notes.txt")));
        assertEquals(activity.getString(R.string.select_picture), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eyeChooserHighlightsActiveEyeAndPickIsSavedOnPause() {
        start();
        click(R.id.buttonEyeIcon);
        EyeChooserDialog dialog = (EyeChooserDialog) ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.eyeChooserGrid);
        // Nine styles; position 4 gets a GradientDrawable highlight and position 3 a fully
        // transparent colour 0.
        assertEquals(9, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getView(4, null, grid).getBackground() instanceof GradientDrawable);
        assertEquals(0, ((ColorDrawable) grid.getAdapter().getView(3, null, grid).getBackground()).getColor());
        grid.performItemClick(null, 7, 0);
        assertEquals(7, MakeAndShare.activeEyeIndex);
        assertFalse(dialog.isShowing());
        controller.pause().stop().destroy();
        // Overwriting the static index before restarting shows that the 7 comes back from what was
        // saved on pause, not from the field.
        MakeAndShare.activeEyeIndex = 4;
        start();
        assertEquals(7, MakeAndShare.activeEyeIndex);
    }

    @Test
    public void rateDialogShowsOnceAtFiveAndItsButtonsSetTheCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Expected count after each button: positive and negative leave -1, neutral sets 2.
        int[] countAfter = {-1, 2, -1};
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        for (int i = 0; i < 3; i++) {
            // Set to five before every round, the value at which start shows the dialog.
            prefs.edit().putInt("RECOGNIZED_FACES_COUNT", 5).commit();
            if (i == 1) {
                // Installed only from the second round on, so round one sees no store app and
                // later rounds do.
                PackageInfo store = new PackageInfo();
                store.packageName = "com.android.vending";
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
            }
            start();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // the message tells whether a store app is installed
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(activity.getString(i == 0 ? R.string.rate_app_message : R.string.rate_app_play_message),
                    message.getText().toString());
            // Showing the dialog sets the count to -1 at once, before any button is pressed.
            assertEquals(-1, prefs.getInt("RECOGNIZED_FACES_COUNT", 0));
            dialog.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(countAfter[i], prefs.getInt("RECOGNIZED_FACES_COUNT", 0));
            controller.pause().stop().destroy();
        }
        // The started intent is a VIEW of share_url, the same one RateListener starts.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.share_url), store.getDataString());
        // Clears the recorded dialogs, so any dialog found afterwards comes from this start; with
        // the count at -1 none appears.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
