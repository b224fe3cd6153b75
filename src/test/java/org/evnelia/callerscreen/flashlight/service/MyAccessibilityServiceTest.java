/*
 * Checks that the accessibility service is declared with the bind permission and its config
 * meta-data. It also checks that isAccessibilityEnabled reads true once the component is listed in
 * ENABLED_ACCESSIBILITY_SERVICES and ACCESSIBILITY_ENABLED is 1, but not while that flag is 0.
 */
package org.evnelia.callerscreen.flashlight.service;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.provider.Settings;

import brightest.flashlight.ringtone.theme.alert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {

    @Test
    public void enabledInTheSecureSettingsReadsAsEnabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName(app, MyAccessibilityService.class);
        // GET_META_DATA is needed, or info.metaData is not filled in.
        ServiceInfo info = app.getPackageManager().getServiceInfo(service, PackageManager.GET_META_DATA);
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, info.permission);
        assertEquals(R.xml.accessibility_service_config, info.metaData.getInt("android.accessibilityservice"));

        assertFalse(MyAccessibilityService.isAccessibilityEnabled(app));
        // Listing the component alone is not enough: while the master ACCESSIBILITY_ENABLED flag
        // is 0, the check still returns false.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service.flattenToString());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertFalse(MyAccessibilityService.isAccessibilityEnabled(app));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertTrue(MyAccessibilityService.isAccessibilityEnabled(app));
    }
}
