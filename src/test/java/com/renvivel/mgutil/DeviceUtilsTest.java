/*
 * Robolectric tests of DeviceUtils, ScreenUtils and DimenUtils on a portrait xhdpi screen of 360
 * by 640 dp. setUp clears the cached device id and screen size, so each test works them out again.
 * The device id comes from ANDROID_ID unless that holds the known broken value; in that case a
 * UUID is generated and stored. Screen size, dp conversion and size normalising are checked
 * against the 2x density.
 */
package com.renvivel.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;

/**
 * xhdpi means 2 pixels per dp, so 360 by 640 dp is a 720 by 1280 pixel display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class DeviceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both values are cached statically, so one test's result would otherwise leak into the
        // next.
        DeviceUtils.deviceId = null;
        ScreenUtils.setScreenSize(null);
    }

    @Test
    public void deviceIdIsAndroidIdElseAStoredUuid() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceUtils.getDeviceId(context));

        DeviceUtils.deviceId = null;
        // The broken value must not be used as the id; a UUID is generated instead, and
        // UUID.fromString throws if the result is not one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
                DeviceUtils.BROKEN_ANDROID_ID);
        String generated = DeviceUtils.getDeviceId(context);
        UUID.fromString(generated);
        DeviceUtils.deviceId = null; // as after a restart: read back from the preferences
        assertEquals(generated, DeviceUtils.getDeviceId(context));
        assertNotEquals(DeviceUtils.BROKEN_ANDROID_ID, generated);
    }

    @Test
    public void screenSizesFollowTheDisplay() {
        Point size = ScreenUtils.getScreenSize(context);
        assertEquals(new Point(720, 1280), size);
        assertEquals(720, ScreenUtils.getScreenWidth(context));
        // 36 dp times 2 is 72 px.
        assertEquals(72, DimenUtils.dpToPx(context, 36));
        assertEquals(3, DimenUtils.dpToPx(context, 1.4f)); // 2.8 rounds up

        // Swapping gives 1280 by 720. Normalising puts it back to 720 by 1280, with the shorter
        // side as the width, and a null point passes without error.
        DeviceUtils.swapXY(size);
        ScreenUtils.normalizeScreenSize(size);
        assertEquals(new Point(720, 1280), size);
        ScreenUtils.normalizeScreenSize(null);
        assertEquals(0, ScreenUtils.getSideMargin(context)); // not an Activity: no cutout
    }
}
