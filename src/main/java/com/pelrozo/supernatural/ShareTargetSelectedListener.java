/*
 * Reports the package name of the chosen share target to analytics when the user picks one from
 * the share action.
 */
package com.pelrozo.supernatural;

import android.content.Intent;

import com.pelrozo.supernatural.CustomShareWidget.ShareActionProvider;

final class ShareTargetSelectedListener implements ShareActionProvider.OnShareTargetSelectedListener {
    /**
     * Kept only to reach the activity's analytics tracker.
     */
    final SaveOverlayTask task;

    ShareTargetSelectedListener(SaveOverlayTask paramSaveOverlayTask) {
        this.task = paramSaveOverlayTask;
    }

    public final boolean onShareTargetSelected(ShareActionProvider paramShareActionProvider, Intent paramIntent) {
        this.task.activity.analyticsTracker.sendShareEvent(paramIntent.getComponent().getPackageName());
        return false;
    }
}
