package com.evlatra.sjc.Loader.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.HttpTestRunner;
import com.evlatra.sjc.Information.DeviceInfo;
import com.evlatra.sjc.Loader.CardStandInRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;

@RunWith(HttpTestRunner.class)
public class LaunchLoaderTest {

    @ClassRule
    public static final CardStandInRule card = new CardStandInRule();

    @Test
    public void findsTheCardByBroadcastAndKeepsItsAddress() throws Exception {
        DeviceInfo device = CardStandInRule.connect(CardStandInRule.phoneOnWifi());

        assertEquals("server", device.mode);
        String ip = AppApplication.getInstance().getSrcInfo().getIp();
        assertEquals(device.ip, ip);
        assertTrue(ip, InetAddress.getByName(ip).isLoopbackAddress());
    }
}
