/*
 * Dialog fragment that asks the user to rate the app; MainActivity shows it. Its message depends
 * on whether a store package is installed. Its three buttons pass control to NoThanksListener,
 * RemindLaterListener and RateListener, each given this fragment to reach the host activity. The
 * AlertDialog is shown inside onCreateDialog so that its message view exists when it is centered
 * and given margins.
 */
package com.pelrozo.supernatural;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class RateAppDialog extends android.support.v4.app.DialogFragment {
    /**
     * Checks the two package names in order and returns true for the first one found, or false
     * when neither exists.
     */
    private boolean isPlayStoreInstalled() {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        if (pm != null) {
            try {
                pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    pm.getPackageInfo("com.android.market", PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e1) {
                    app_installed = false;
                }
            }
        } else {
            // without a package manager the store is assumed to be present
            app_installed = true;
        }

        return app_installed ;
    }

    private int getMarginPx() {
        Resources r = getActivity().getResources();
        float density = r.getDisplayMetrics().density;
        // Converts 30 dp to pixels; for example, a density of 2.0 gives 60 px.
        return (int) (30 * density);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Positive maps to "no thanks", neutral to "remind" and negative to "rate", so each
        // button's role is tied to its listener rather than to its position.
        alertDialogBuilder
                .setMessage(isPlayStoreInstalled() ? R.string.rate_app_play_message : R.string.rate_app_message)
                .setPositiveButton(R.string.no_thanks,new NoThanksListener(this))
                .setNeutralButton(R.string.remind, new RemindLaterListener(this))
                .setNegativeButton(R.string.rate, new RateListener(this));
        // Showing the dialog installs its content view, which the message lookup below depends on.
        AlertDialog alertDialog = alertDialogBuilder.show();
        TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        // Replaces the message view's layout params with wrap-content sizing and equal margins on
        // all four sides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin = getMarginPx();
        params.setMargins(margin, margin, margin, margin);
        messageView.setLayoutParams(params);
        return alertDialog;

    }
}
