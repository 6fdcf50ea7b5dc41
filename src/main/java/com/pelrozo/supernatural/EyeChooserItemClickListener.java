/*
 * On a grid tap, saves the position as the shared active eye index, moves the highlight there,
 * refreshes the grid and dismisses the dialog.
 */
package com.pelrozo.supernatural;

import android.view.View;
import android.widget.AdapterView;

final class EyeChooserItemClickListener implements AdapterView.OnItemClickListener {
    final EyeChooserDialog dialog;

    EyeChooserItemClickListener(EyeChooserDialog paramEyeChooserDialog) {
        this.dialog = paramEyeChooserDialog;
    }

    public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
        // The static field outlives the dialog, so the next dialog opens with this choice marked.
        MakeAndShare.activeEyeIndex = paramInt;
        this.dialog.adapter.selectedIndex = paramInt;
        this.dialog.adapter.notifyDataSetChanged();
        this.dialog.dismiss();
    }
}
