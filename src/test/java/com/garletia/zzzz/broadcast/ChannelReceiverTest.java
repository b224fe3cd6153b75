/*
 * Sends the broadcasts the system would send and checks what the app's receivers store. That
 * covers the install referrer and the channel derived from it, the installed launcher apps list,
 * and the charging flag of PowerConnectionReceiver. Each send is followed by running the main
 * looper until idle, so the receivers have run before the assertions.
 */
package com.garletia.zzzz.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.garletia.lockscreen.prefs.InstalledApps;
import com.garletia.lockscreen.prefs.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's receivers, reached through broadcasts as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void sendReferrer(String referrer) {
        // The broadcast is addressed to the app's own package, and the referrer extra carries the
        // raw value.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidUtmPairMakesAFacebookReceiver() {
        // URL-encoded input is stored decoded: %3D becomes =, %26 becomes & and %20 a space.
        sendReferrer("utm_source%3Dfb%26utm_medium%3Dspring%20sale");
        assertEquals("utm_source=fb&utm_medium=spring sale", Preferences.getString("referrer", null));
        // This source and medium pair leads to the channel value asserted here and sets the
        // matching receiver flag.
        assertEquals("facebook", Preferences.getString("channel", null));
        assertTrue(Preferences.isFacebookReceiver());
    }

    @Test
    public void organicPlayInstallIsNot() {
        // An organic store install gets its own channel value and leaves that flag unset.
        sendReferrer("utm_source=google-play&utm_medium=organic");
        assertEquals("gp_new", Preferences.getString("channel", null));
        assertFalse(Preferences.isFacebookReceiver());
    }

    @Test
    public void installedAppsFollowPackageBroadcasts() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.mail");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "com.example.mail.Main";
        info.nonLocalizedLabel = "Mail";
        assertFalse(InstalledApps.getInstalledApps().contains("com.example.mail"));

        // The launcher activity must resolve before the add broadcast, since the label asserted
        // below comes from it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InstalledApps.getInstalledApps().contains("com.example.mail"));
        assertEquals("Mail", InstalledApps.getNameByPackage("com.example.mail"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(InstalledApps.getInstalledApps().contains("com.example.mail"));
        // After removal, the name lookup falls back to the package name itself.
        assertEquals("com.example.mail", InstalledApps.getNameByPackage("com.example.mail"));
    }

    @Test
    public void powerConnectionRecordsCharging() {
        // The receiver takes the charging state from the status extra; the static flag follows
        // connect and then disconnect.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setPackage(app.getPackageName())
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PowerConnectionReceiver.isCharging);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED).setPackage(app.getPackageName())
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PowerConnectionReceiver.isCharging);
    }
}
