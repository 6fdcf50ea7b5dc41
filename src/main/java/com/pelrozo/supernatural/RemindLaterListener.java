/*
 * Handles the neutral ("remind") button by resetting RECOGNIZED_FACES_COUNT to 2. Unlike the -1
 * written elsewhere, counting stays active, so MainActivity shows the dialog again once the count
 * reaches five.
 */
package com.pelrozo.supernatural;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class RemindLaterListener implements DialogInterface.OnClickListener {

    final RateAppDialog owner;

    RemindLaterListener(RateAppDialog rateAppDialog) {
        owner = rateAppDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
		// Uses the same default preferences file that MainActivity checks, reached through the
		// owning fragment's activity.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
		sharedPrefs.edit().putInt("RECOGNIZED_FACES_COUNT", 2).apply();
    }
}
