/*
 * Checks the settings loaders against the card: login, disk information, the direct-share name and
 * key, and the saving-mode timeout. Each test runs loaders synchronously through loadInBackground
 * after setUp has connected a fresh activity. Several tests write a value with a set loader and
 * read it back with the matching get loader, so a pair that disagrees on the stored form fails
 * there.
 */
package com.evlatra.sjc.Loader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Enumeration.DeviceInfoType;
import com.evlatra.sjc.HttpTestRunner;
import com.evlatra.sjc.Loader.CardStandInRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.NumberFormat;

@RunWith(HttpTestRunner.class)
public class SettingsLoadersTest {

    @ClassRule
    public static final CardStandInRule card = new CardStandInRule();

    private Activity activity;

    @Before
    public void setUp() {
        activity = CardStandInRule.phoneOnWifi();
        CardStandInRule.connect(activity);
    }

    @Test
    public void loginSucceedsOnlyWithTheRightPassword() {
        assertTrue(new LoginLoader(activity, "admin", "admin").loadInBackground());
        // The same user name with a different password must give false, not an exception.
        assertFalse(new LoginLoader(activity, "admin", "wrong").loadInBackground());
    }

    @Test
    public void informationReportsTheServedDisk() throws Exception {
        GetInformationLoader loader = new GetInformationLoader(activity);
        assertTrue(loader.loadInBackground());

        String total = loader.getInfoMap().get(DeviceInfoType.Total_Size_Format);
        // The size text is expected to end in " GB" and to be written in the default locale's
        // number format. For example, a 64 GiB root is 68719476736 bytes, and dividing by
        // 1073741824 gives 64.0, so a value of "64.00 GB" passes.
        double gb = NumberFormat.getInstance().parse(total.replace(" GB", "")).doubleValue();
        assertEquals(card.folder.getRoot().getTotalSpace() / 1073741824.0, gb, 0.01);
    }

    @Test
    public void directShareReadsWhatWasSet() {
        assertTrue(new SetDirectShareLoader(activity, "MY CARD", "secret99").loadInBackground());
        // Setting also stores the pair in AppPref, and that is checked before any read back from
        // the card.
        assertEquals("secret99", AppPref.getWifiPw(activity));
        assertEquals("MY CARD", AppPref.getWifiSsid(activity));

        GetDirectShareLoader loader = new GetDirectShareLoader(activity);
        assertTrue(loader.loadInBackground());
        assertEquals("MY CARD", loader.getSSID());
        assertEquals("secret99", loader.getKey());
    }

    @Test
    public void savingModeReadsWhatWasSet() {
        // 600 is a number of seconds, as getSeconds is expected to return it unchanged.
        assertTrue(new SetSavingModeLoader(activity, 600).loadInBackground());

        GetSavingModeLoader loader = new GetSavingModeLoader(activity);
        assertTrue(loader.loadInBackground());
        assertEquals(600, loader.getSeconds());
    }

    @Test
    public void aRequestWhileDisconnectedDoesNotStopLaterOnes() {
        // Once disconnected, the request has no address and must return false. After a reconnect
        // the same kind of request must succeed again.
        AppApplication.getInstance().getSrcInfo().disconnect();
        assertFalse(new GetSavingModeLoader(activity).loadInBackground());

        CardStandInRule.connect(activity);
        assertTrue(new GetSavingModeLoader(activity).loadInBackground());
    }

    @Test
    public void connectionsLoginLeavesOpenDoNotBlockLaterRequests() {
        // LoginLoader never releases its connection
        for (int i = 0; i < 12; i++) {
            assertTrue("login " + i, new LoginLoader(activity, "admin", "admin").loadInBackground());
        }
        assertTrue(new GetSavingModeLoader(activity).loadInBackground());
    }
}
