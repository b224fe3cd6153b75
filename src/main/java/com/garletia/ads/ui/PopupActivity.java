package com.garletia.ads.ui;

import android.app.Activity;

/** Plain Activity base of the app's pop-up screens; subclasses register on the bus themselves. */
public class PopupActivity extends Activity {
}
