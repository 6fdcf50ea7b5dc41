package com.pelrozo.supernatural.Corrector;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screen that corrects a photo; an AppCompat activity, so it has the support action bar.
 */
public class CorrectorActivity extends AppCompatActivity {
}
