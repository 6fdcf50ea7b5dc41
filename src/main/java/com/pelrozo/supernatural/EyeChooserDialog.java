/*
 * Cancelable dialog showing the eye grid. Its adapter's highlight is seeded from the shared
 * MakeAndShare.activeEyeIndex, so the current choice is marked when the dialog opens.
 */
package com.pelrozo.supernatural;

import android.app.Dialog;
import android.content.Context;
import android.widget.GridView;

public final class EyeChooserDialog extends Dialog {
    EyeChooserAdapter adapter;

    public EyeChooserDialog(Context paramContext) {
        super(paramContext, R.style.Widget_Custom_EyeChooser);
        setContentView(R.layout.eyes_chooser);
        setCancelable(true);
        GridView localGridView = (GridView)findViewById(R.id.eyeChooserGrid);
        this.adapter = new EyeChooserAdapter(paramContext);
        this.adapter.selectedIndex = MakeAndShare.activeEyeIndex;
        localGridView.setAdapter(this.adapter);
        // An item click stores the choice and closes the dialog.
        localGridView.setOnItemClickListener(new EyeChooserItemClickListener(this));
    }
}
