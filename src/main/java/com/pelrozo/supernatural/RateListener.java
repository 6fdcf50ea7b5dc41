/*
 * Dialog button handler that opens the page named by share_url, using the owning dialog's activity
 * both to read the string and to start the view intent.
 */
package com.pelrozo.supernatural;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateListener implements DialogInterface.OnClickListener {

    final RateAppDialog owner;

    RateListener(RateAppDialog rateAppDialog) {
        owner = rateAppDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Opens the app's page in the store.
        Uri storePage = Uri.parse(owner.getActivity().getString(R.string.share_url));
        owner.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, storePage));
    }
}
