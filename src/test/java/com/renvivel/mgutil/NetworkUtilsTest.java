/*
 * Checks how NetworkUtils classifies the active network under Robolectric. Before each group of
 * asserts, the test swaps the active NetworkInfo on the shadowed ConnectivityManager. The asserts
 * expect NetworkUtils to read whatever info is set at the moment of each call, so setNetwork must
 * come before the calls it should affect.
 */
package com.renvivel.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Replaces the active network seen through the application context. Passing null leaves no
     * active network at all, which is the case the offline test relies on.
     */
    private void setNetwork(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void wifiAndMobileAreToldApart() {
        // A connected WIFI network must count as wifi, not as mobile, and must map to
        // NET_TYPE_WIFI.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isWifiNetwork(context));
        assertFalse(NetworkUtils.isMobileNetwork(context));
        assertEquals(NetworkUtils.NET_TYPE_WIFI, NetworkUtils.getNetType(context));

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isMobileNetwork(context));
        assertTrue(NetworkUtils.isNetworkConnected(context));
    }

    @Test
    public void noOrUnconnectedNetworkIsOffline() {
        setNetwork(null);
        assertTrue(NetworkUtils.isOffline(context));
        assertEquals(NetworkUtils.NET_TYPE_NONE, NetworkUtils.getNetType(context));

        // A WIFI network that is still CONNECTING must count as neither connected nor wifi, so the
        // network type alone doesn't decide the result.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(NetworkUtils.isNetworkConnected(context));
        assertFalse(NetworkUtils.isWifiNetwork(context));
        // A null context is reported as offline rather than causing a failure.
        assertTrue(NetworkUtils.isOffline(null));
    }
}
