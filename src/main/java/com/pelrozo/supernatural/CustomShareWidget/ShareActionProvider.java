/*
 * The view's click queries the package manager each time and keeps the matches in targets, and the
 * dialog's click reads that same list by position, so labels and launches stay in step.
 * setShareIntent must be called before the first click.
 */
package com.pelrozo.supernatural.CustomShareWidget;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ActionProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelrozo.supernatural.R;

import java.util.List;

/**
 * The Share action: its view lists the apps that take the share intent, and a pick starts the chosen app
 * with the intent, unless the listener handles it.
 */
public class ShareActionProvider extends ActionProvider implements View.OnClickListener, DialogInterface.OnClickListener {

    public interface OnShareTargetSelectedListener {
        /** Returns true when it has handled the pick itself. */
        boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
    }

    private final Context context;
    private Intent shareIntent;
    private OnShareTargetSelectedListener listener;
    /**
     * Filled by each view click and read by the dialog's click; dialog item positions equal its
     * indices.
     */
    private List<ResolveInfo> targets;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    public void setOnShareTargetSelectedListener(OnShareTargetSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateActionView() {
        TextView button = new TextView(context);
        button.setText(R.string.share);
        // Opaque white; the padding is in raw pixels, not dp.
        button.setTextColor(0xFFFFFFFF);
        button.setGravity(Gravity.CENTER);
        button.setPadding(24, 0, 24, 0);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        PackageManager packageManager = context.getPackageManager();
        // Queried on every click, so the current share intent is used and apps installed or
        // removed since the last click are reflected.
        targets = packageManager.queryIntentActivities(shareIntent, 0);
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = targets.get(i).loadLabel(packageManager);
        }
        new AlertDialog.Builder(context).setItems(labels, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityInfo target = targets.get(which).activityInfo;
        // A copy, so the component is set only on the launched intent and the stored share intent
        // still matches every app next time.
        Intent intent = new Intent(shareIntent);
        intent.setComponent(new ComponentName(target.packageName, target.name));
        // The app is started only when no listener is set or the listener returns false.
        if (listener == null || !listener.onShareTargetSelected(this, intent)) {
            context.startActivity(intent);
        }
    }
}
