/*
 * Checks connecting to the card: that the connection finds it and records its address, and that an
 * unusable extra network on the phone does not get in the way.
 */
package com.evlatra.sjc.Loader.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.HttpTestRunner;
import com.evlatra.sjc.Information.DeviceInfo;
import com.evlatra.sjc.Loader.CardStandInRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;

@RunWith(HttpTestRunner.class)
public class LaunchLoaderTest {

    @ClassRule
    public static final CardStandInRule card = new CardStandInRule();

    @Test
    public void findsTheCardByBroadcastAndKeepsItsAddress() throws Exception {
        DeviceInfo device = CardStandInRule.connect(CardStandInRule.phoneOnWifi());

        // The address must equal the one the application's source info keeps, and it must be
        // loopback, because the card answers on this machine.
        assertEquals("server", device.mode);
        String ip = AppApplication.getInstance().getSrcInfo().getIp();
        assertEquals(device.ip, ip);
        assertTrue(ip, InetAddress.getByName(ip).isLoopbackAddress());
    }

    @Test
    public void aNetworkGoneBeforeItsCapabilitiesAreReadIsPassedOver() {
        Activity phone = CardStandInRule.phoneOnWifi();
        ConnectivityManager cm = (ConnectivityManager) phone.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ShadowNetwork id 2 is a second network beside the Wi-Fi one, and it is reported as
        // DISCONNECTED on TYPE_MOBILE.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(2), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        CardStandInRule.connect(phone);
    }
}
