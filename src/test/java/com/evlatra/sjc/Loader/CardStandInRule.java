package com.evlatra.sjc.Loader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Common.FirebaseAnalysisFactory;
import com.evlatra.sjc.Information.DeviceInfo;
import com.evlatra.sjc.Loader.connection.LaunchLoader;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Test support (a @ClassRule): runs stubs/CardStandIn.java as a child process on a new folder,
 * which serves as the card's /mnt/sd, and kills it afterwards.
 */
public class CardStandInRule extends ExternalResource {

    public final TemporaryFolder folder = new TemporaryFolder();
    private Process process;

    @Override
    protected void before() throws Throwable {
        folder.create();
        start();
    }

    private void start() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, "stubs/CardStandIn.java", folder.getRoot().getPath())
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.equals("ready")) {
            System.out.println("stand-in: " + line);
        }
        assertTrue("stand-in ended before it was ready", line != null);
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception ignored) { }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /**
     * Runs the steps with no card answering: the stand-in is stopped first and started again on
     * the same folder afterwards.
     */
    public void withoutCard(Runnable steps) throws Exception {
        process.destroyForcibly().waitFor();
        try {
            steps.run();
        } finally {
            start();
        }
    }

    @Override
    protected void after() {
        process.destroyForcibly();
        folder.delete();
    }

    public File file(String cardPath) {
        return new File(folder.getRoot(), cardPath.replaceFirst("^/mnt/sd/?", ""));
    }

    /**
     * What the app has before its first loader runs: a screen (which creates the analytics
     * instance) and a phone on Wi-Fi whose DHCP broadcast address is 127.255.255.255.
     */
    public static Activity phoneOnWifi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FirebaseAnalysisFactory.getInstance(activity);

        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        Network wifi = ShadowNetwork.newInstance(1);
        shadowOf(cm).addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(wifi, caps);

        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;    // 127.0.0.1, lowest byte first as on Android
        dhcp.netmask = 0x000000FF;      // 255.0.0.0
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setDhcpInfo(dhcp);
        return activity;
    }

    /**
     * Finds the card with the app's LaunchLoader and connects as DrawerMenuActivity does.
     */
    public static DeviceInfo connect(Activity activity) {
        LaunchLoader loader = new LaunchLoader(activity);
        assertTrue("no card answered", loader.loadInBackground());
        DeviceInfo device = loader.getDeviceInfo();
        AppApplication.getInstance().getSrcInfo().connectToServer(device.ip);
        return device;
    }
}
