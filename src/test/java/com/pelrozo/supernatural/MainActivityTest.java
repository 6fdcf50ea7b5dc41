package com.pelrozo.supernatural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsPreviewAndButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[] {R.id.previewSurfaceView, R.id.buttonSwitchCamera, R.id.buttonTakePicture,
                R.id.buttonGalleryPicture, R.id.buttonEyeIcon}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertNotNull(((InitApplication) activity.getApplication()).analyticsTracker);
    }
}
