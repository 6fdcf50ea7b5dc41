package com.pelrozo.supernatural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeAndShareTest {

    @Test
    public void faceShowsCorrectionViewAndDone() throws Exception {
        MakeAndShare activity = Device.openResult(Device.photo("face.jpg"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.correctionView).getVisibility());
        assertTrue(activity.doneMenuItem.isVisible());
    }
}
