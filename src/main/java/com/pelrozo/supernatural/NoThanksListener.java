/*
 * Handles the positive ("no thanks") button of RateAppDialog by writing -1 to
 * RECOGNIZED_FACES_COUNT. MainActivity only shows the dialog when the count is five or more, so it
 * does not reappear.
 */
package com.pelrozo.supernatural;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class NoThanksListener implements DialogInterface.OnClickListener {

    final RateAppDialog owner;

    NoThanksListener(RateAppDialog rateAppDialog) {
        owner = rateAppDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // Uses the same default preferences file that MainActivity reads, reached through the
        // fragment's host activity.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
        sharedPrefs.edit().putInt("RECOGNIZED_FACES_COUNT", -1).apply();
    }
}
