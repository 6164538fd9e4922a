/*
 * Checks DeviceUtil against the launched app, using Robolectric's build and system-property
 * shadows. It covers the device info fields, notch detection by a system property or a package
 * manager feature, and how orientation changes set the requested orientation and the full-screen
 * flag. The tests idle the main looper before asserting, so any work posted there has already run.
 */
package com.gardavio.qizhe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.gardavio.qizhe.AppActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppActivityTest.launch();
    }

    private void declareOppoNotch() {
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
    }

    private int flags() {
        // Masks out every other window flag, so the result is either FLAG_FORCE_NOT_FULLSCREEN or
        // 0.
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
    }

    @Test
    public void deviceInfoGivesBrandModelReleaseOrAll() {
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setModel("MI 9");
        ShadowBuild.setVersionRelease("15");
        assertEquals("Xiaomi", DeviceUtil.getDeviceInfo(1));
        assertEquals("MI 9", DeviceUtil.getDeviceInfo(2));
        assertEquals("15", DeviceUtil.getDeviceInfo(3));
        // Selector 0 joins brand, model and release with commas, while 1, 2 and 3 each give one
        // field alone.
        assertEquals("Xiaomi,MI 9,15", DeviceUtil.getDeviceInfo(0));
    }

    @Test
    public void notchIsFoundByXiaomiPropertyOrOppoFeature() {
        assertFalse(DeviceUtil.hasNotchScreen());

        // The notch property alone does not count. It is honoured only once the manufacturer also
        // matches.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertFalse(DeviceUtil.hasNotchScreen());
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(DeviceUtil.hasNotchScreen());

        // Changing the manufacturer turns the property route off again, so here only the declared
        // system feature can make the result true.
        ShadowBuild.setManufacturer("OPPO");
        assertFalse(DeviceUtil.hasNotchScreen());
        declareOppoNotch();
        assertTrue(DeviceUtil.hasNotchScreen());
    }

    @Test
    public void portraitKeepsANotchedScreenNotFullScreenAndLandscapeClearsIt() {
        declareOppoNotch();
        // With a notch declared, 2 is expected to request sensor portrait and force the window out
        // of full screen. 1 then requests sensor landscape and clears that flag.
        DeviceUtil.setOrientation(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, flags());

        DeviceUtil.setOrientation(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(0, flags());
    }
}
