/*
 * Answers questions about the device's connectivity through WifiManager and ConnectivityManager,
 * using capability checks on API 29 and later and the older NetworkInfo calls before that. It also
 * works out the Wi-Fi broadcast address, writing a trace of each method tried into a buffer that
 * parseRecord returns. It can bind the whole process to a Wi-Fi or cellular network, and can
 * request a connection to the Wi-Fi network saved in preferences. The retry counter for that
 * request is static, so all instances share it.
 */
package com.evlatra.sjc.Information;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.App.AppTime;
import com.evlatra.sjc.Data.WiFiApControl;
import com.evlatra.sjc.R;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class NwkInfo {

    private static final boolean LOG = false;
    /**
     * With a limit of 1, the first unavailable callback already sends the user to Wi-Fi settings.
     */
    private static int Max_Connect_Retry_Times = 1;
    /**
     * Static and so shared by all instances; connectToWifiSD resets it to 0 at the start of each
     * request.
     */
    private static int mReconnectTime = 0;


    private Context context;
    private ConnectivityManager connectMgr;
    private WifiManager wifiMgr;

    /**
     * Trace text of the latest broadcast lookup: newRecord replaces it, trace appends to it,
     * parseRecord reads it.
     */
    private StringBuffer buf;

    public NwkInfo(final Context context) {
        this.context = context;
        wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        buf = new StringBuffer();
    }

    /**
     * 確認是否有可使用的Wi-Fi
     *
     * @return true:有可使用Wi-Fi，false:未開啟Wi-Fi
     */
    public boolean hasWiFi() {
        return wifiMgr.isWifiEnabled();
    }

    /**
     * 確認現在的Network是否為Wi-Fi
     *
     * @return true:為Wi-Fi連線，false:為Mobile 行動網路連線或未連上網路
     */
    public boolean isWiFi() {
        // On API 29 and later this is true if any network, not only the default one, has Wi-Fi
        // transport, so this and isMobile can both be true at once.
        if (Build.VERSION.SDK_INT >= 29) {
            if (connectMgr == null)
                return false;
            Network[] allNetwork = connectMgr.getAllNetworks();
            for (Network network : allNetwork) {
                if (connectMgr.getNetworkCapabilities(network) != null) {
                    if (connectMgr.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        return true;
                }
            }
            return false;
        } else {
            // Before API 29 only the Wi-Fi entry's connected state counts, and a missing entry
            // gives false.
            NetworkInfo networkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
            return false;
        }
    }

    /**
     * 確認現在的Network是否為Mobile 行動網路
     *
     * @return true:為Mobile 行動網路連線，false:為Wi-Fi連線或未連上網路
     */
    public boolean isMobile() {
        if (Build.VERSION.SDK_INT >= 29) {
            if (connectMgr == null)
                return false;
            Network[] allNetwork = connectMgr.getAllNetworks();
            for (Network network : allNetwork) {
                // Same scan as isWiFi, but for cellular transport.
                if (connectMgr.getNetworkCapabilities(network) != null &&
                        connectMgr.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    return true;
            }
            return false;
        } else {
            NetworkInfo networkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
            return false;
        }
    }

    /**
     * 確認現在的Network是否為Hot Spot 熱點
     *
     * @return true:為Hot Spot 熱點，false:未開啟Hot Spot 熱點
     */
    public boolean isHotSpot() {
        final WiFiApControl wiFiApControl = WiFiApControl.getApControl(wifiMgr);
        // True only when an AP control object is obtained and it reports the hotspot enabled.
        return (wiFiApControl != null && wiFiApControl.isWifiApEnabled());
    }

    /**
     * 確認手機是否有連線到網路Network
     *
     * @return true:有連上網路，false:沒有連上網路
     */
    public boolean isInternet() {
        if (Build.VERSION.SDK_INT >= 29) {
            if (connectMgr == null)
                return false;
            Network[] allNetwork = connectMgr.getAllNetworks();
            for (Network network : allNetwork) {
                // A network with any of these transports counts as internet; actual reachability
                // is not checked.
                if (connectMgr.getNetworkCapabilities(network) != null &&
                        (connectMgr.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        connectMgr.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        connectMgr.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        connectMgr.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)))
                    return true;
            }
            return false;
        } else {
            // Before API 29 any network entry in CONNECTED state is enough, and a null array gives
            // false.
            final NetworkInfo[] networkArr = connectMgr.getAllNetworkInfo();
            if (networkArr != null) {
                for (final NetworkInfo network : networkArr) {
                    if (network.getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * 取得廣播IP位址
     *
     * @return InetAddress：廣播IP位址
     */
    public InetAddress getBroadcast() {
        // Each lookup starts a fresh record headed by manufacturer, model and OS release, so
        // parseRecord only shows the latest attempt.
        newRecord();
        // Called for its trace line, which adds the Wi-Fi IP and SSID to the record; on API 29 and
        // later it adds nothing.
        getIpAddressByWifiInfo();
        InetAddress mDhcpBcast = getBroadcastByDhcpInfo();
        InetAddress mNetBcast = getBroadcastByNetworkInterface();
        // The interface-derived address wins and the DHCP-derived one is the fallback; both can be
        // null.
        return mNetBcast != null ? mNetBcast : mDhcpBcast;
    }

    /**
     * 方法一: 從NetworkInterface取得廣播IP位址
     *
     * @return InetAddress：廣播IP位址
     */
    private InetAddress getBroadcastByNetworkInterface() {
        try {
            // When no matching address was found, getByInetAddress receives null and throws
            // NullPointerException, which the catch turns into a null result after printing the
            // stack trace.
            for (final InterfaceAddress intfAddr : NetworkInterface.getByInetAddress(getIpAddressByNetworkInterface()).getInterfaceAddresses()) {
                // The first interface address that has a broadcast is returned; IPv6 addresses
                // have none and are passed over.
                final InetAddress bcastTmp = intfAddr.getBroadcast();
                if (bcastTmp != null) {
                    trace("<NetworkInterfaceMethod> " + bcastTmp.getHostAddress());
                    return bcastTmp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        trace("<NetworkInterfaceMethod> NULL");
        return null;
    }

    private InetAddress getIpAddressByNetworkInterface() {
        InetAddress ipAddress = null;
        // Only interfaces with one of these display names are considered.
        List inetNameFilter = Arrays.asList("wlan0", "wl0.1", "wlan1", "tiwlan0", "eth0");
        try {
            Enumeration<NetworkInterface> enumNet = NetworkInterface.getNetworkInterfaces();
            while (enumNet.hasMoreElements()) {
                final NetworkInterface networkInterface = enumNet.nextElement();
                trace("<NetworkInterface> " + networkInterface.toString());
                Enumeration<InetAddress> enumAddr = networkInterface.getInetAddresses();
                // The loop does not stop at a match, so the last matching non-loopback address
                // across all listed interfaces wins, and it may be IPv6.
                while (enumAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumAddr.nextElement();
                    final String ifaceName = networkInterface.getDisplayName();
                    if (!inetAddress.isLoopbackAddress() && inetNameFilter.contains(ifaceName)) {        // 只取得指定介面名稱的非Loopback位址
                        trace("<NetworkInterfaceMethod> " + inetAddress.getHostAddress());
                        ipAddress = inetAddress;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipAddress;
    }

    /**
     * 方法二: 從DhcpInfo取得廣播IP位址
     *
     * @return InetAddress：廣播IP位址
     */
    private InetAddress getBroadcastByDhcpInfo() {
        final DhcpInfo dhcp = wifiMgr.getDhcpInfo();
        if (dhcp != null) {
            final InetAddress bcast = convert(dhcp.ipAddress & dhcp.netmask | ~dhcp.netmask);
            trace("<DhcpInfoMethod> " + dhcp.toString());
            trace("<DhcpInfoMethod> " + bcast.getHostAddress());
            return bcast;
        } else {
            trace("<DhcpInfoMethod> NULL");
            return null;
        }
    }

    /**
     * 方法三: 從WifiInfo取得IP位址
     *
     * @return InetAddress：IP位址
     */
    private InetAddress getIpAddressByWifiInfo() {
        // This path runs only before API 29, where a scan is started before reading the connection
        // info; newer versions return null without a trace.
        if (Build.VERSION.SDK_INT < 29) {
            wifiMgr.startScan();
            final WifiInfo info = wifiMgr.getConnectionInfo();
            if (info != null) {
                final InetAddress ipTmp = convert(info.getIpAddress());
                trace("<WifiInfoMethod> " + ipTmp.getHostAddress() + " " + info.getSSID());
                return ipTmp;
            } else {
                trace("<WifiInfoMethod> NULL");
                return null;
            }
        } else
            return null;
    }

    // IP 整數轉換成InetAddress
    private InetAddress convert(int ip) {
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) quads[k] = (byte) (ip >> k * 8 & 0xff);
        try {
            return InetAddress.getByAddress(quads);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取得SSID
     *
     * @return String：SSID
     */
    public String getAccessPoint() {
        // The manager is fetched again from the stored context on every call, replacing the field.
        this.wifiMgr = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifiMgr.getConnectionInfo();
        if (info == null)
            return "-";
        String name = info.getSSID();
        if (name != null) {
            // WifiInfo wraps a readable SSID in double quotes, which are stripped here, so "Cam"
            // in quotes is returned as Cam.
            name = name.replace("\"", "");
        }
        return name == null ? "-" : name;
    }

    @Override
    public String toString() {
        // Each part runs a live query, so the string reflects connectivity at the moment of the
        // call.
        return "isInternet:" + isInternet() + " isMobile:" + isMobile() + " isWiFi:" + isWiFi() + " isHotSpot:" + isHotSpot();
    }

    public void refresh(final Context context) {
        // Drops and then re-establishes the current Wi-Fi association.
        wifiMgr.disconnect();
        wifiMgr.reconnect();
    }

    public String parseRecord() {
        return buf.toString();
    }

    private void newRecord() {
        final String sNewLine = "\n";
        final String sHeader = "[" + Build.MANUFACTURER + "]" + "[" + Build.MODEL + "]" + "[" + Build.VERSION.RELEASE + "]";
        buf = new StringBuffer();
        buf.append(sHeader);
        buf.append(sNewLine);
    }

    private void trace(final String sTrace) {
        final String sNewLine = "\n";
        buf.append(sTrace);
        buf.append(sNewLine);
    }

    public boolean isConnectedBoth() {
        int connectedNum = 0;
        // Below API 21 nothing is counted and the result is false.
        if (Build.VERSION.SDK_INT >= 21) {
            final Network[] networkAll = connectMgr.getAllNetworks();
            for (final Network networkTmp : networkAll) {
                if (Build.VERSION.SDK_INT >= 29) {
                    // Counts networks with Wi-Fi or cellular transport. Exactly two gives true, so
                    // two Wi-Fi networks also pass and three networks do not.
                    if (connectMgr.getNetworkCapabilities(networkTmp) != null &&
                            (connectMgr.getNetworkCapabilities(networkTmp).hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            connectMgr.getNetworkCapabilities(networkTmp).hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)))
                        connectedNum += 1;
                } else {
                    final NetworkInfo mNetwork = connectMgr.getNetworkInfo(networkTmp);
                    // Before API 29, one network without a NetworkInfo ends the whole check with
                    // false.
                    if (mNetwork == null)
                        return false;
                    else if (mNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
                            mNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                        connectedNum += 1;
                }
            }
        }
        return connectedNum == 2;
    }

    /**
     * Binds the process to each matching Wi-Fi network in turn, so when several match the last one
     * stays bound; nothing happens below API 21.
     */
    public void switchToWifiNetwork() {
        if (Build.VERSION.SDK_INT >= 21) {
            final Network[] networkAll = connectMgr.getAllNetworks();
            for (final Network networkTmp : networkAll) {
                if (Build.VERSION.SDK_INT >= 29) {
                    if (connectMgr.getNetworkCapabilities(networkTmp) != null &&
                            connectMgr.getNetworkCapabilities(networkTmp).hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        connectMgr.bindProcessToNetwork(networkTmp);
                    }
                } else {
                    final NetworkInfo mNetwork = connectMgr.getNetworkInfo(networkTmp);
                    if (mNetwork != null && mNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            connectMgr.bindProcessToNetwork(networkTmp);
                        } else {
                            // API 21 and 22 use the older static call, which sets the process
                            // default network.
                            ConnectivityManager.setProcessDefaultNetwork(networkTmp);
                        }
                    }
                }
            }
        }
    }

    /**
     * The cellular counterpart of switchToWifiNetwork, with the same rule that the last match
     * stays bound.
     */
    public void switchToMobileNetwork() {
        if (Build.VERSION.SDK_INT >= 21) {
            final Network[] networkAll = connectMgr.getAllNetworks();
            for (final Network networkTmp : networkAll) {
                if (Build.VERSION.SDK_INT >= 29) {
                    if (connectMgr.getNetworkCapabilities(networkTmp) != null &&
                            connectMgr.getNetworkCapabilities(networkTmp).hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        connectMgr.bindProcessToNetwork(networkTmp);
                    }
                } else {
                    final NetworkInfo mNetwork = connectMgr.getNetworkInfo(networkTmp);
                    if (mNetwork != null && mNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            connectMgr.bindProcessToNetwork(networkTmp);
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(networkTmp);
                        }
                    }
                }
            }
        }
    }

    public boolean connectToWifiSD(final Context context) {
        final String sSSID = AppPref.getWifiSsid(context);
        final String sPW = AppPref.getWifiPw(context);
        // An empty saved SSID returns false without issuing any request.
        if (sSSID.equals("")) return false;

        // The request asks for exactly the saved SSID as a WPA2 network with the saved passphrase.
        final WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();
        specifierBuilder.setSsid(sSSID).setWpa2Passphrase(sPW);
        final NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        requestBuilder.setNetworkSpecifier(specifierBuilder.build());
        mReconnectTime = 0;
        final NetworkRequest request = requestBuilder.build();
        // The field is replaced with the manager from the passed context, and the callbacks read
        // this field when they fire.
        connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectMgr.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Binding the whole process routes its later sockets over this Wi-Fi network.
                connectMgr.bindProcessToNetwork(network);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                // Each unavailable result counts toward the static limit. At the limit, a toast
                // asks the user to connect from system settings and the Wi-Fi settings screen is
                // opened.
                mReconnectTime++;
                if (mReconnectTime >= Max_Connect_Retry_Times) {
                    Toast.makeText(AppApplication.getInstance(), R.string.connect_from_system_wifi_setting, Toast.LENGTH_LONG).show();
                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
            }
        }, 90 * AppTime.SECOND);
        // True means the request was issued, not that the network is connected; the outcome
        // arrives later through the callbacks.
        return true;
    }

}
