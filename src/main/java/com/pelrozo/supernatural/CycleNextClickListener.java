/*
 * Click listener that asks the activity's camera controller to trigger autofocus.
 */
package com.pelrozo.supernatural;

import android.view.View;

final class CycleNextClickListener implements View.OnClickListener{
    final MainActivity activity;

    CycleNextClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    public final void onClick(View paramView) {
        this.activity.cameraController.triggerAutoFocus();
    }
}
