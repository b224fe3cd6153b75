/*
 * Activity that finishes as soon as it is created, showing nothing of its own.
 */
package com.garletia.zzzz.activity;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
