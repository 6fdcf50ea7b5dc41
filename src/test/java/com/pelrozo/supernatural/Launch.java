/*
 * Starts either MainActivity or MakeAndShare with a shared photo, prints the visible view tree and
 * the latest toast, and draws the decor view into a PNG. The MakeAndShare path goes through
 * Device.openResult, so detection on the photo has already run when the screen is read.
 */
package com.pelrozo.supernatural;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app under Robolectric, its host here, and shows what its screen holds:
 * mvn -B -q test -Dtest=Launch [-Dimage=FILE]. Without an image, Android's start: InitApplication, then
 * MainActivity. With one, a copy of FILE shared to MakeAndShare as another app's ACTION_SEND.
 * The screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        String image = System.getProperty("image");
        Activity activity;
        if (image == null) {
            // setup() takes the activity through create, start and resume and makes it visible.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        } else {
            // a copy, as the app writes the photo back turned by its EXIF orientation
            File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), new File(image).getName());
            copy.getParentFile().mkdirs();
            // Without REPLACE_EXISTING the copy throws if DCIM already holds a file of that name.
            Files.copy(new File(image).toPath(), copy.toPath());
            activity = Device.openResult(new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(copy)));
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Sized to the decor view as laid out, so the shot holds the whole window.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id report View.NO_ID, which is -1, and print no name.
        String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line reads the class, the id's entry name, the text in quotes for text views, then
        // width x height, indented two spaces per level.
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
