/*
 * Adds no members; subclasses get FragmentActivity with support fragments.
 */
package com.garletia.zzzz;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
